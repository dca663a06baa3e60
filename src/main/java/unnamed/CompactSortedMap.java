package unnamed;

import java.util.TreeMap;

/**
 * A map kept in key order, read through its entry views EntrySet and IterableView.
 */
public class CompactSortedMap<K extends Comparable<K>, V> extends TreeMap<K, V> {
}
