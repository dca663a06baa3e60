/*
 * Abstract immutable byte sequence whose subclasses supply storage, slicing, decoding and a hash
 * over a range; hashCode seeds partialHash with the size and caches the result in hash.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * An immutable sequence of bytes. The hash is computed once and kept; 0 means not computed yet.
 */
public abstract class AbstractByteString {
    public static final AbstractByteString EMPTY = new ArrayByteString(new byte[0]);

    public int hash;

    public abstract int size();

    public abstract byte internalByteAt(int index);

    public abstract byte internalByteAtUnchecked(int index);

    public abstract AbstractByteString substring(int start, int end);

    public abstract String toStringWith(Charset charset);

    public abstract boolean isUtf8();

    public abstract void writeTo(ByteSink output) throws IOException;

    public abstract int partialHash(int h, int offset, int length);

    /**
     * Returns the length of start..end, or throws IndexOutOfBoundsException if the range does not
     * lie within 0..size.
     */
    public static int checkRange(int start, int end, int size) {
        int length = end - start;
        // ORing the four values is negative whenever any one is: start below 0, end below 0, end
        // before start, or end past size. Example: start 2, end 5, size 4 gives size - end = -1,
        // so it throws.
        if ((start | end | length | (size - end)) < 0) {
            throw new IndexOutOfBoundsException("Bad range: " + start + ", " + end + " of " + size);
        }
        return length;
    }

    /**
     * Gives 0 until hashCode has run once.
     */
    public final int cachedHash() {
        return hash;
    }

    @Override
    public final int hashCode() {
        int h = hash;
        if (h == 0) {
            int size = size();
            h = partialHash(size, 0, size);
            // A real hash of 0 is stored as 1, so 0 keeps meaning not yet computed and the work is
            // not repeated.
            hash = h == 0 ? 1 : h;
        }
        return hash;
    }
}
