/*
 * A single-method contract taking a backend together with its try number.
 */
package unnamed;

/**
 * Sends a backend's items; attempt counts the tries.
 */
public interface ItemSink {
    void submit(TransportFactoryBase backend, int attempt);
}
