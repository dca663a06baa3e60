/*
 * Answers false for every type, so a caller that checks isSupported first never reaches
 * messageInfoFor, which always throws IllegalStateException.
 */
package unnamed;

/**
 * Supports no message type; asking it for one is an error.
 */
public final class NoOpMessageInfoFactory implements MessageInfoFactory {
    @Override
    public boolean isSupported(Class<?> messageType) {
        return false;
    }

    @Override
    public ItemProvider messageInfoFor(Class<?> messageType) {
        throw new IllegalStateException("This should never be called.");
    }
}
