package unnamed;

/**
 * Reads and writes the map fields of messages.
 */
public interface MapFieldSchema {
}
