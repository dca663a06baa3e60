/*
 * Checks that EntrySet and IterableView act as views over one CompactSortedMap. Additions land in
 * the map, which prints in key order, and a removal needs both key and value to match.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EntrySetTest {
    @Test
    public void entryViewsWriteThroughAndIterateInKeyOrder() {
        CompactSortedMap<String, Integer> map = new CompactSortedMap<>();
        EntrySet entries = new EntrySet(map);
        entries.add(new SimpleEntry<>("b", 2));
        entries.add(new SimpleEntry<>("a", 1));
        assertEquals("{a=1, b=2}", map.toString());

        List<Object> descending = new ArrayList<>();
        // IterableView yields entries in descending key order, the reverse of the map's toString.
        new IterableView(map).forEach(descending::add);
        assertEquals("[b=2, a=1]", descending.toString());

        assertFalse(entries.remove(new SimpleEntry<>("a", 9)));
        assertTrue(entries.remove(new SimpleEntry<>("a", 1)));
        assertEquals("{b=2}", map.toString());
    }
}
