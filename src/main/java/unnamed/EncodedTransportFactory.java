/*
 * Creates transports only for encodings in a fixed set. createTransport checks the requested
 * encoding against supportedEncodings and, if it is present, wraps the base factory, name,
 * encoding, transformer and data encoder factory in a new TransportEncoder.
 */
package unnamed;

import java.util.Set;

/**
 * A {@link TransportFactory} which validates that the requested transports may be constructed
 * with the provided encoding.
 */
public final class EncodedTransportFactory implements TransportFactory {

  public final Set<TransportEncoding> supportedEncodings;
  public final TransportFactoryBase transportFactory;
  public final DataEncoderFactory dataFactory;

  public EncodedTransportFactory(
      Set<TransportEncoding> supportedEncodings,
      TransportFactoryBase transportFactory,
      DataEncoderFactory dataFactory) {
    this.supportedEncodings = supportedEncodings;
    this.transportFactory = transportFactory;
    this.dataFactory = dataFactory;
  }

  @Override
  public <T> Transport<T> createTransport(
      String name, Class<T> clazz, TransportEncoding encoding, Transformer<T, byte[]> transformer) {
    // An encoding outside the set fails with IllegalArgumentException, listing the accepted ones,
    // before any transport object is built.
    if (!supportedEncodings.contains(encoding)) {
      throw new IllegalArgumentException(
          String.format(
              "%s is not supported byt this factory. Supported encodings are: %s.",
              encoding, supportedEncodings));
    }

    return new TransportEncoder<>(transportFactory, name, encoding, transformer, dataFactory);
  }
}
