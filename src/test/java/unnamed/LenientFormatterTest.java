/*
 * Checks lenientFormat: each %s takes the next argument, leftover arguments are appended in
 * brackets, and missing ones leave %s in place. An argument whose toString throws is shown as a
 * marker naming the exception.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LenientFormatterTest {
    @Test
    public void fillsPlaceholdersInTurnAndAppendsSpareArguments() {
        assertEquals("x 1 [2, 3]", LenientFormatter.lenientFormat("x %s", 1, 2, 3));
        assertEquals("a null b %s", LenientFormatter.lenientFormat("a %s b %s", (Object) null));
    }

    @Test
    public void showsAThrowingArgumentInsteadOfFailing() {
        Object bad = new Object() {
            @Override
            public String toString() {
                throw new IllegalStateException();
            }
        };
        String text = LenientFormatter.lenientFormat("v=%s", bad);
        assertEquals(true, text.startsWith("v=<") && text.endsWith(" threw java.lang.IllegalStateException>"));
    }
}
