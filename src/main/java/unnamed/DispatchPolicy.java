/*
 * Holds a process-wide flag that tells analytics posts to put themselves off for now.
 */
package unnamed;

/**
 * While defer is set, due analytics posts repost themselves instead of running.
 */
public final class DispatchPolicy {
    /**
     * volatile, so a change made on one thread is seen by posts running on other threads.
     */
    public static volatile boolean defer;

    public static boolean shouldDefer() {
        return defer;
    }
}
