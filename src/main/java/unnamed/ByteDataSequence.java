/*
 * Adapts an AbstractByteString to ByteSequence by holding a reference to it: each index read goes
 * to internalByteAt, and size comes from the byte string.
 */
package unnamed;

/**
 * Reads a byte string through the ByteSequence view.
 */
public final class ByteDataSequence implements ByteSequence {
    public final AbstractByteString bytes;

    public ByteDataSequence(AbstractByteString bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte byteAt(int index) {
        return bytes.internalByteAt(index);
    }

    @Override
    public int size() {
        return bytes.size();
    }
}
