/*
 * Runs a scheduled post on the service's scheduler. When DispatchPolicy.shouldDefer() is true it
 * reposts itself; otherwise it clears the poster's schedule time and executes the poster if it was
 * scheduled.
 */
package unnamed;

public final class MainThreadTask implements Runnable {
    public final ScheduledPoster poster;
    public final AnalyticsService service;

    public MainThreadTask(ScheduledPoster poster, AnalyticsService service) {
        this.poster = poster;
        this.service = service;
    }

    @Override
    public final void run() {
        service.checkInitialized();
        if (DispatchPolicy.shouldDefer())
            service.getScheduler().post(this);
        else {
            boolean scheduled = poster.isScheduled();
            poster.scheduledAt = 0L;
            if (scheduled)
                poster.execute();
        }
    }
}
