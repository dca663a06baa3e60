/*
 * Gives delayed analytics work what it needs: a context, a clock, a logger whose error() form
 * takes error messages, a Handler to post work on, and an initialization check.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * The analytics service that delayed posts run for: its context, clock, log and worker.
 */
public interface AnalyticsService {
    Context getContext();

    Clock getClock();

    Logger getLogger();

    Handler getScheduler();

    void checkInitialized();

    interface Clock {
        long now();
    }

    interface Logger {
        /**
         * The logger for error messages.
         */
        Logger error();

        void log(String message, long value);
    }
}
