/*
 * Checks that makeImmutable turns later add calls into UnsupportedOperationException, while
 * mutableCopyWithCapacity gives a separate list with the same items that can still grow and leaves
 * the original unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ImmutableArrayListTest {
    @Test
    public void refusesChangesOnceImmutableButGivesAMutableCopy() {
        ImmutableArrayList<String> list = new ImmutableArrayList<>();
        list.add("a");
        list.makeImmutable();
        assertThrows(UnsupportedOperationException.class, () -> list.add("b"));
        List<String> copy = list.mutableCopyWithCapacity(4);
        copy.add("b");
        assertEquals(Arrays.asList("a", "b"), copy);
        assertEquals(Arrays.asList("a"), list);
    }
}
