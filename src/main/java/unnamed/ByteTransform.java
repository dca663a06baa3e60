package unnamed;

/**
 * Transforms a range of a byte array into a new byte array.
 */
public interface ByteTransform {
  /**
   * Only input[offset] through input[offset + length - 1] should be read.
   */
  byte[] transform(byte[] input, int offset, int length);
}
