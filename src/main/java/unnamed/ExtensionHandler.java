package unnamed;

/**
 * Reads and writes the extension fields of messages of type T.
 */
public interface ExtensionHandler<T> {
}
