/*
 * Two operations: the encoded bytes and their size.
 */
package unnamed;

/**
 * A message that can be turned into its encoded bytes.
 */
public interface SerializableMessage extends MessageSource {
    AbstractByteString toBytes();

    int getSerializedSize();
}
