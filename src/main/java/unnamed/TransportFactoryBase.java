package unnamed;

/**
 * The backend that transports send through, and that the dispatcher drains.
 */
public interface TransportFactoryBase {
}
