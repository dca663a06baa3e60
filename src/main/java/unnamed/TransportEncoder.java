package unnamed;

/**
 * A transport bound to its backend, name, encoding, transformer and runtime.
 */
public final class TransportEncoder<T> implements Transport<T> {
    public final TransportFactoryBase backend;
    public final String name;
    public final TransportEncoding encoding;
    public final Transformer<T, byte[]> transformer;
    public final DataEncoderFactory runtime;

    public TransportEncoder(TransportFactoryBase backend, String name, TransportEncoding encoding,
            Transformer<T, byte[]> transformer, DataEncoderFactory runtime) {
        this.backend = backend;
        this.name = name;
        this.encoding = encoding;
        this.transformer = transformer;
        this.runtime = runtime;
    }
}
