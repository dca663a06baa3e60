/*
 * Callers wrap work in a CriticalSection and get its result back.
 */
package unnamed;

/**
 * Runs sections of work one at a time.
 */
public interface Synchronizer {
    <T> T runGuarded(CriticalSection<T> section);

    interface CriticalSection<T> {
        T execute();
    }
}
