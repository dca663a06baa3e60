/*
 * Static null checks that return their argument, so a check can wrap an expression inline.
 */
package unnamed;

/**
 * Argument checks shared by the library classes.
 */
public final class Checks {
    public static <T> T checkNotNull(T reference) {
        // Without a message, the exception text is "null reference".
        return checkNotNull(reference, "null reference");
    }

    /**
     * Returns the reference, or throws NullPointerException with the message when it is null.
     */
    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
