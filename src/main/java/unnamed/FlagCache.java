/*
 * Keeps a shared version counter that marks cached flag values as out of date.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Flag values read before the latest invalidate are out of date.
 */
public final class FlagCache {
    public static final AtomicInteger version = new AtomicInteger();

    /**
     * incrementAndGet is atomic, so two threads that invalidate at the same moment add two and
     * neither step is lost.
     */
    public static void invalidate() {
        version.incrementAndGet();
    }
}
