/*
 * Binder-side client for the in-app billing service interface.
 */
package unnamed;

import android.os.IBinder;

/**
 * Client side of a remote in-app billing service.
 */
public final class InAppBillingProxy extends RemoteProxy implements InAppBillingService {
    public InAppBillingProxy(IBinder remote) {
        // The interface descriptor given here has to match the one the remote service checks on
        // each call.
        super(remote, "com.android.vending.billing.IInAppBillingService");
    }
}
