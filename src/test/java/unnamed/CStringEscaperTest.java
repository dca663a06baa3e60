/*
 * Checks that escape writes newline, quote and backslash as C escapes, and bytes 1 and 0xff as
 * three-digit octal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CStringEscaperTest {
    @Test
    public void escapesControlCharactersQuotesAndBytesOutsidePrintableAscii() {
        byte[] bytes = {'a', '\n', '"', '\\', 1, (byte) 0xff};
        assertEquals("a\\n\\\"\\\\\\001\\377", CStringEscaper.escape(new ArrayByteString(bytes)));
    }
}
