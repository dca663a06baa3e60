/*
 * Implements Transport for T, taking a backend, a name, an encoding, a byte transformer and a
 * runtime at construction; it adds no methods.
 */
package unnamed;

/**
 * A transport bound to its backend, name, encoding, transformer and runtime.
 */
public final class TransportEncoder<T> implements Transport<T> {
    public TransportEncoder(TransportFactoryBase backend, String name, TransportEncoding encoding,
            Transformer<T, byte[]> transformer, DataEncoderFactory runtime) {
    }
}
