/*
 * Unchecked exception with a fixed message that does not name the missing fields. Its
 * missingFields list is always null.
 */
package unnamed;

import java.util.List;

public final class MissingFieldsException extends RuntimeException {
    public final List<String> missingFields = null;

    public MissingFieldsException(ProtoMessage message) {
        super("Message was missing required fields.  (Lite runtime could not determine which fields were missing).");
    }

}
