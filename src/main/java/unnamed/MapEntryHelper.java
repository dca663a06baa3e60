/*
 * Declares two static helpers over a MapEntry descriptor plus a key and value: one writes the
 * entry to a CodedWriter, and one returns an int size.
 */
package unnamed;

public final class MapEntryHelper<K, V> {

    public static <K, V> void writeEntry(CodedWriter out, MapEntry<K, V> metadata, K key, V value) {
        throw null;
    }

    public static <K, V> int computeEntrySize(MapEntry<K, V> metadata, K key, V value) {
        throw null;
    }
}
