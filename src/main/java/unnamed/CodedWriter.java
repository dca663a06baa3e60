package unnamed;

import java.io.IOException;

/**
 * Writes encoded message data into a buffer.
 */
public abstract class CodedWriter implements ByteSink {
    /**
     * Thrown when the buffer has no room left for a write.
     */
    public static class WriteException extends IOException {
    }
}
