/*
 * A write target for byte ranges, where any write may fail with CodedWriter.WriteException.
 */
package unnamed;

/**
 * Receives bytes written out by a byte string.
 */
public interface ByteSink {
    void write(byte[] value, int offset, int length) throws CodedWriter.WriteException;
}
