/*
 * Base for binder proxies: keeps the remote binder and its descriptor, builds each call's data
 * parcel and sends it.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a binder interface: each call sends a parcel headed by the interface descriptor
 * and returns the reply, which the caller recycles.
 */
public abstract class RemoteProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public final Parcel obtainData() {
        Parcel data = Parcel.obtain();
        // The descriptor is written first so the service side can check which interface the caller
        // expects.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends the data and recycles it; an exception written by the other side is rethrown here.
     */
    public final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes this a two-way call that blocks until the reply is written.
            remote.transact(code, data, reply, 0);
            // readException rethrows an exception written by the remote as a RuntimeException
            // subtype, and the reply is recycled before it propagates.
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
