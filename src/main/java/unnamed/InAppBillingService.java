package unnamed;

import android.os.IInterface;

/**
 * The in-app billing service's binder interface.
 */
public interface InAppBillingService extends IInterface {
}
