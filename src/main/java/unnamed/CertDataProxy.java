package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Client-side proxy for the ICertData binder interface.
 */
public final class CertDataProxy extends RemoteProxy
    implements RemoteVersionedService
{
	/**
     * Creates a proxy that wraps the given binder.
     * 
     * @param wrappedBinder binder of the remote service
     */
	public CertDataProxy(IBinder wrappedBinder) {
		super(wrappedBinder, "com.google.android.gms.common.internal.ICertData");
	}
	
	@Override
	public final int getVersion() throws RemoteException {
		Parcel data = obtainData();
		// Transaction code 2 is answered with one int, which is read before the reply is recycled.
		Parcel reply = transact(
		        2,
		        data
		    );
		int result = reply.readInt();
	    reply.recycle();
	    return result;
	}

	@Override
	public final IObjectWrapper getCallback() throws RemoteException {
		Parcel data = obtainData();
		Parcel reply = transact(
		        1,
		        data
		    );
		// The strong binder must be read before recycle; IObjectWrapper.Stub wraps it.
		IObjectWrapper result = IObjectWrapper.Stub.asInterface( reply.readStrongBinder());
		reply.recycle();
		return result;
	}

	
}
