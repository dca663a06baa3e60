/*
 * Yields the same backend type that ItemSink.submit takes.
 */
package unnamed;

/**
 * Keeps the backends that still have items to send.
 */
public interface ItemStore {
    Iterable<TransportFactoryBase> loadItems();
}
