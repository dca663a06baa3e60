/*
 * defaultFactories returns a new NoOpMessageInfoFactory on each call, so callers never share a
 * factory instance.
 */
package unnamed;

public final class Protobufs {
    /**
     * The factories built into the runtime: none, so only the descriptor factory, when present,
     * describes messages.
     */
    public static MessageInfoFactory defaultFactories() {
        return new NoOpMessageInfoFactory();
    }
}
