/*
 * Fixes at construction the handler that helpers' messages go to, and leaves helper registration,
 * error handling and resuming to the implementing manager.
 */
package unnamed;

import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;

/**
 * The API manager that connectionless helpers report to; its handler receives their messages.
 */
public abstract class MessengerHost {
    public final Handler handler;

    public MessengerHost(Handler handler) {
        this.handler = handler;
    }

    public abstract void attachHelper(ConnectionlessLifecycleHelper helper);

    public abstract void detachHelper(ConnectionlessLifecycleHelper helper);

    public abstract void handleError(ConnectionResult status, int requestCode);

    public abstract void resumeAll();
}
