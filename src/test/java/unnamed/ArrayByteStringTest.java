/*
 * Tests ArrayByteString slicing, equality and hashing across slices, range hashing and comparison
 * at an offset in another string, and range checks.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ArrayByteStringTest {
    @Test
    public void substringTakesTheRangeFromStartToEnd() {
        AbstractByteString whole = new ArrayByteString("xabcx".getBytes(UTF_8));
        assertEquals("abc", whole.substring(1, 4).toStringWith(UTF_8));
        assertSame(AbstractByteString.EMPTY, whole.substring(2, 2));
    }

    @Test
    public void equalContentIsEqualWithTheSameHash() {
        AbstractByteString abc = new ArrayByteString("abc".getBytes(UTF_8));
        // The slice holds the same three bytes as abc, but at offset 1 of a larger array, so
        // equals and hashCode must ignore that offset.
        AbstractByteString slice = new ArrayByteString("xabcx".getBytes(UTF_8)).substring(1, 4);
        assertEquals(abc, slice);
        assertEquals(abc.hashCode(), slice.hashCode());
        AbstractByteString abd = new ArrayByteString("abd".getBytes(UTF_8));
        abd.hashCode();
        assertNotEquals(abc, abd);
    }

    @Test
    public void rangesStartWhereTheyAreGiven() {
        ArrayByteString xabc = new ArrayByteString("xabc".getBytes(UTF_8));
        ArrayByteString abc = new ArrayByteString("abc".getBytes(UTF_8));
        // Start 0 in abc and start 1 in xabc cover the same three bytes, so both must give the
        // same hash.
        assertEquals(abc.partialHash(7, 0, 3), xabc.partialHash(7, 1, 3));
        assertEquals(true, abc.equalsRange(xabc, 1, 3));
        assertEquals(false, abc.equalsRange(xabc, 0, 3));
        // From start 2 only two bytes of xabc remain for the three of abc, which must be refused
        // with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> abc.equalsRange(xabc, 2, 3));
    }

    @Test
    public void refusesARangePastTheEnd() {
        assertThrows(IndexOutOfBoundsException.class, () -> new ArrayByteString(new byte[3]).substring(1, 4));
    }
}
