/*
 * Base for lifecycle callbacks attached to a LifecycleFragment. Subclasses are told when a
 * connection attempt fails with a ConnectionResult and request code, and when that error has been
 * resolved.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.LifecycleFragment;

/**
 * A lifecycle callback that is told of connection errors and of their resolution.
 */
public abstract class ErrorResolvingCallback extends LifecycleCallback {
    public ErrorResolvingCallback(LifecycleFragment fragment, GoogleApiAvailabilityLight availability) {
        super(fragment);
    }

    /**
     * requestCode lets the subclass match the error with the resolution result it later receives.
     */
    public abstract void onConnectionError(ConnectionResult status, int requestCode);

    public abstract void onErrorResolved();
}
