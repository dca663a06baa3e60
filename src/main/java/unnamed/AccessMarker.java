/*
 * Has only a private constructor, so null is the only value a parameter of this type can take.
 */
package unnamed;

/**
 * Marks a constructor meant only for this package's own callers; it is always passed as null.
 */
public final class AccessMarker {
    private AccessMarker() {
    }
}
