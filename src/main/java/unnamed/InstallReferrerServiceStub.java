/*
 * Turns a binder into a ReferrerService: a null binder gives null, and any other binder yields its
 * in-process implementation or, failing that, a proxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class InstallReferrerServiceStub extends BinderStub implements ReferrerService {

    public static ReferrerService asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }

        final IInterface localInterface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
        // A null result or an unrelated local object fails this check, so the code falls through
        // to the proxy.
        if (localInterface instanceof ReferrerService) {
            return (ReferrerService)localInterface;
        }
        return new ReferrerServiceProxy(binder);
    }

    protected InstallReferrerServiceStub() {
        super(null);
    }
}
