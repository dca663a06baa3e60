/*
 * Posts a per-instance runnable, built from this object and the service, to the main thread after
 * a delay, using one Handler shared by all instances. scheduleDelayed always cancels any pending
 * post first, so rescheduling replaces the post instead of adding another. scheduledAt records the
 * service clock time of the last schedule; cancel resets it to 0, which isScheduled reads as idle.
 * A negative delay only cancels.
 */
package unnamed;

import android.os.Handler;

public abstract class ScheduledPoster {
    public static volatile Handler mainHandler;

    public volatile long scheduledAt;
    public final Runnable runnable;
    public final AnalyticsService service;

    public ScheduledPoster(AnalyticsService service) {
        super();
        Checks.checkNotNull(service);
        this.service = service;
        this.runnable = new MainThreadTask(this, service);
    }

    public final void cancel() {
        this.scheduledAt = 0;
        this.getHandler().removeCallbacks(this.runnable);
    }

    public final Handler getHandler() {
        if(ScheduledPoster.mainHandler != null) {
            return ScheduledPoster.mainHandler;
        }

        // Double-checked locking: the volatile field lets the unsynchronized read above see a
        // fully built Handler, and the lock stops two threads from creating separate ones.
        synchronized(ScheduledPoster.class) {
            if(ScheduledPoster.mainHandler == null) {
                ScheduledPoster.mainHandler = new Handler(this.service.getContext().getMainLooper());
            }

            return ScheduledPoster.mainHandler;
        }
    }

    public abstract void execute();

    public final boolean isScheduled() {
        if(this.scheduledAt != 0) {
            return true;
        }

        return false;
    }

    public final void scheduleDelayed(long delayMillis) {
        this.cancel();
        if(delayMillis >= 0) {
            this.scheduledAt = this.service.getClock().now();
            if(!this.getHandler().postDelayed(this.runnable, delayMillis)) {
                this.service.getLogger().error().log("Failed to schedule delayed post. time", delayMillis);
            }
        }
    }
}
