/*
 * An abstract byte string held in one piece. Subclasses must compare a range of themselves with
 * another string.
 */
package unnamed;

/**
 * A byte string held in one piece, which can compare a range of itself with another string.
 */
public abstract class FlatByteString extends AbstractByteString {
    /**
     * Compares length bytes starting at offset in other.
     */
    public abstract boolean equalsRange(AbstractByteString other, int offset, int length);
}
