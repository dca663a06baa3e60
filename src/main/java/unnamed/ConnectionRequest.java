/*
 * Built by ConnectionRequestCreator from a package name, a callback binder and two flags.
 */
package unnamed;

import android.os.IBinder;

/**
 * A connection request as ConnectionRequestCreator reads it.
 */
public final class ConnectionRequest {
    public ConnectionRequest(String packageName, IBinder callback, boolean useRealClientApiKey, boolean forceRefresh) {
    }
}
