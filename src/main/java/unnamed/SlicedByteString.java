/*
 * Presents a window of a shared byte array as its own byte string, mapping every index through
 * offset and reporting length as its size.
 */
package unnamed;

/**
 * A byte string over length bytes of a shared array, starting at offset.
 */
public final class SlicedByteString extends ArrayByteString {
    public final int offset;
    public final int length;

    public SlicedByteString(byte[] bytes, int offset, int length) {
        super(bytes);
        this.offset = offset;
        this.length = length;
    }

    @Override
    public byte internalByteAt(int index) {
        // Index counts from the slice start: with offset 4, index 2 reads bytes[6].
        return bytes[offset + index];
    }

    @Override
    public byte internalByteAtUnchecked(int index) {
        return bytes[offset + index];
    }

    @Override
    public int size() {
        return length;
    }

    @Override
    public int getOffset() {
        return offset;
    }
}
