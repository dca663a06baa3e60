/*
 * Binder stub for the billing service, passing the service's descriptor string to its base class.
 * asInterface returns null for a null binder, the local implementation when the binder is in this
 * process, and a new InAppBillingProxy otherwise.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class InAppBillingStub extends BinderStub implements InAppBillingService {
    public InAppBillingStub() {
        super("com.android.vending.billing.IInAppBillingService");
    }

    public static InAppBillingService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
        if (localInterface instanceof InAppBillingService) {
            return (InAppBillingService) localInterface;
        }
        return new InAppBillingProxy(binder);
    }
}
