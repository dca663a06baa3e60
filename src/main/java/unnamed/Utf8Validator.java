/*
 * Checks whether a byte range decodes as UTF-8, using a fresh JDK decoder on each call. The
 * decoder's default action reports malformed input as an exception, which becomes false. An empty
 * range (limit equal to index) returns true.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

public final class Utf8Validator {
    /**
     * True when bytes[index..limit) is well-formed UTF-8.
     */
    public static boolean isValid(byte[] bytes, int index, int limit) {
        try {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes, index, limit - index));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }
}
