/*
 * Holds a single shared instance that stands for a lookup knowing no extensions.
 */
package unnamed;

/**
 * The extensions known when parsing; the shared empty one knows none.
 */
public final class ExtensionLookup {
    public static final ExtensionLookup EMPTY = new ExtensionLookup();

    /**
     * Always returns the same EMPTY object, so callers may compare by identity.
     */
    public static ExtensionLookup getEmpty() {
        return EMPTY;
    }
}
