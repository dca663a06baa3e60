/*
 * Binder interface reporting a version number and a wrapped callback object; either remote call
 * may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface RemoteVersionedService extends IInterface {
  int getVersion() throws RemoteException;

  IObjectWrapper getCallback() throws RemoteException;
}
