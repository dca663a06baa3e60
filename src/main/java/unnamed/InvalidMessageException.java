package unnamed;

import java.io.IOException;

/**
 * Thrown when data being parsed is not a valid message.
 */
public class InvalidMessageException extends IOException {
}
