/*
 * Byte string backed by a byte array. Every read indexes the array at getOffset() plus the
 * position; getOffset() is 0 here, so the content is the whole array. Substrings, decoding, UTF-8
 * checks, hashing and writing pass the array with an offset and length instead of walking it byte
 * by byte. Equality compares arrays directly when both sides are array-backed and otherwise hands
 * the decision to the other string.
 */
package unnamed;

import java.nio.charset.Charset;

public class ArrayByteString extends FlatByteString {
    public final byte[] bytes;

    public ArrayByteString(byte[] bytes) {
        // Forces a NullPointerException here for a null array instead of on first access.
        bytes.getClass();
        this.bytes = bytes;
    }

    @Override
    public byte internalByteAt(int index) {
        return bytes[index];
    }

    @Override
    public byte internalByteAtUnchecked(int index) {
        return bytes[index];
    }

    @Override
    public final AbstractByteString substring(int start, int end) {
        // Validates the bounds against size() and returns the length used for the slice.
        int length = AbstractByteString.checkRange(start, end, size());

        if (length == 0) {
            return AbstractByteString.EMPTY;
        }

        // The slice receives this array and an absolute start, so getOffset() is added to the
        // relative start.
        return new SlicedByteString(bytes, getOffset() + start, length);
    }

    @Override
    public final String toStringWith(Charset charset) {
        return new String(bytes, getOffset(), size(), charset);
    }

    @Override
    public final boolean isUtf8() {
        int offset = getOffset();
        return Utf8Validator.isValid(bytes, offset, offset + size());
    }

    @Override
    public final void writeTo(ByteSink output) throws CodedWriter.WriteException {
        output.write(bytes, getOffset(), size());
    }

    @Override
    public int size() {
        // Depends only on the array length, so the content always runs from offset 0 to the end of
        // the array.
        return bytes.length;
    }

    @Override
    public final int partialHash(int h, int offset, int length) {
        return ByteHashing.partialHash(h, bytes, getOffset() + offset, length);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof AbstractByteString)) {
            return false;
        }

        if (size() != ((AbstractByteString) other).size()) {
            return false;
        }

        if (size() == 0) {
            return true;
        }

        // two array-backed strings can be compared directly
        if (other instanceof ArrayByteString) {
            AbstractByteString otherString = (ArrayByteString) other;
            // A cached hash of 0 is never used to reject; a mismatch rejects only when both hashes
            // are non-zero.
            int thisHash = cachedHash();
            int thatHash = otherString.cachedHash();
            if ((thisHash != 0) && (thatHash != 0) && (thisHash != thatHash)) {
                return false;
            }

            return equalsRange(otherString, 0, size());
        }

        // Other representations decide equality themselves, with this string as the argument.
        return other.equals(this);
    }

    @Override
    public final boolean equalsRange(AbstractByteString other, int offset, int length) {
        // Both checks guard reads from other: offset plus length must fit within its size.
        if (length > other.size()) {
            throw new IllegalArgumentException(new StringBuilder(40)
                    .append("Length too large: ")
                    .append(length)
                    .append(size()).toString());
        }
        if (offset + length > other.size()) {
            throw new IllegalArgumentException(new StringBuilder(59)
                    .append("Ran off end of other: ").append(offset).append(", ")
                    .append(length)
                    .append(", ").append(other.size()).toString());
        }

        if (!(other instanceof ArrayByteString)) {
            // For other kinds, compares the slice of other against this string's first length
            // bytes.
            return other.substring(offset, offset + length).equals(substring(0, length));
        }

        ArrayByteString that = (ArrayByteString) other;
        byte[] thisBytes = bytes;
        byte[] thatBytes = that.bytes;
        // Walks this array from its offset and the other array from its offset plus the requested
        // offset in lockstep, stopping at the first differing byte.
        for (int thisLimit = getOffset() + length,
             thisIndex = getOffset(), thatIndex = that.getOffset() + offset;
             thisIndex < thisLimit;
             thisIndex++, thatIndex++) {
            if (thisBytes[thisIndex] != thatBytes[thatIndex]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Position of the first content byte in bytes; each array access above adds it.
     */
    public int getOffset() {
        return 0;
    }
}
