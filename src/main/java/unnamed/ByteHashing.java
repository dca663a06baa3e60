/*
 * Folds byte ranges into a running int hash, so one hash can be carried across several ranges.
 */
package unnamed;

public final class ByteHashing {
    /**
     * Continues hash h over bytes[offset..offset + length), 31 times the hash plus each byte.
     */
    public static int partialHash(int h, byte[] bytes, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            // Int overflow wraps, and bytes add as signed values from -128 to 127; for example h 1
            // over the single byte 2 gives 33.
            h = h * 31 + bytes[i];
        }
        return h;
    }
}
