/*
 * Binds a remote binder to the fixed referrer interface descriptor, which RemoteProxy writes at
 * the head of every call.
 */
package unnamed;

import android.os.IBinder;

/**
 * Client side of a remote install referrer service.
 */
public final class ReferrerServiceProxy extends RemoteProxy implements ReferrerService {
    public ReferrerServiceProxy(IBinder remote) {
        super(remote, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
    }
}
