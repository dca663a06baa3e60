package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteVersionedService extends IInterface {
  /**
   * Both calls cross a binder and may throw RemoteException.
   */
  int getVersion() throws RemoteException;

  BinderHelper getCallback() throws RemoteException;
}
