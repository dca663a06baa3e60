package unnamed;

import android.os.IBinder;

/**
 * A connection request as ConnectionRequestCreator reads it.
 */
public final class ConnectionRequest {
    public final String packageName;
    public final IBinder callback;
    public final boolean useRealClientApiKey;
    public final boolean forceRefresh;

    public ConnectionRequest(String packageName, IBinder callback, boolean useRealClientApiKey, boolean forceRefresh) {
        this.packageName = packageName;
        this.callback = callback;
        this.useRealClientApiKey = useRealClientApiKey;
        this.forceRefresh = forceRefresh;
    }
}
