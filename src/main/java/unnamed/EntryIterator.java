/*
 * Wraps the iterator of a CompactSortedMap's entry set and passes every call straight through to
 * it. The order of entries and the write-through of remove come from that entry set. As with any
 * Iterator, remove is valid only once after each next.
 */
package unnamed;

import java.util.Iterator;

/**
 * Walks a CompactSortedMap's entries in ascending key order; remove writes through to the map.
 */
public class EntryIterator implements Iterator {
    public final Iterator entries;

    /**
     * Takes a fresh iterator from the map's entrySet when the wrapper is built.
     */
    public EntryIterator(CompactSortedMap map, AccessMarker marker) {
        this(map.entrySet().iterator());
    }

    public EntryIterator(Iterator entries) {
        this.entries = entries;
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public Object next() {
        return entries.next();
    }

    @Override
    public void remove() {
        entries.remove();
    }
}
