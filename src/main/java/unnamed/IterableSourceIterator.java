/*
 * Wraps the entry iterator of the map's descending view, so entries come in the map's own key
 * order, reversed.
 */
package unnamed;

/**
 * Walks a CompactSortedMap's entries in descending key order.
 */
public final class IterableSourceIterator extends EntryIterator {
    public IterableSourceIterator(CompactSortedMap map, AccessMarker marker) {
        super(map.descendingMap().entrySet().iterator());
    }
}
