package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class InAppBillingStub extends BinderStub implements InAppBillingService {
    public InAppBillingStub() {
        super("com.android.vending.billing.IInAppBillingService");
    }

    /**
     * Returns null for a null binder. A binder whose object lives in this process is returned
     * directly; any other binder is wrapped in a proxy.
     */
    public static InAppBillingService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
        if (queryLocalInterface instanceof InAppBillingService) {
            return (InAppBillingService) queryLocalInterface;
        }
        return new InAppBillingProxy(iBinder);
    }
}
