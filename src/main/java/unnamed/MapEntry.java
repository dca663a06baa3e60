package unnamed;

/**
 * The description of a map field's entries: their key and value types.
 */
public interface MapEntry<K, V> {
}
