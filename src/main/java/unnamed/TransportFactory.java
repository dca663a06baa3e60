package unnamed;

/**
 * Makes transports that send events of a given type under a name, in an encoding.
 */
public interface TransportFactory {
    <T> Transport<T> createTransport(String name, Class<T> clazz, TransportEncoding encoding, Transformer<T, byte[]> transformer);
}
