/*
 * Holds the choice of unknown-field handling as an enum, a factory method for each choice, and the
 * check that a class is a message.
 */
package unnamed;

public final class SchemaUtils {
    /**
     * Which unknown fields a schema keeps: the lite runtime's, the full runtime's, or none.
     */
    public enum UnknownFields {
        LITE, FULL, NONE
    }

    /**
     * Only message classes get a schema; any other class is an IllegalArgumentException.
     */
    public static void checkType(Class<?> messageType) {
        // isAssignableFrom also accepts subclasses and subinterfaces; a class implementing only
        // ProtoMessageBase throws.
        if (!ProtoMessage.class.isAssignableFrom(messageType)) {
            throw new IllegalArgumentException("Message classes must implement ProtoMessage");
        }
    }

    public static UnknownFields liteUnknownFields() {
        return UnknownFields.LITE;
    }

    public static UnknownFields fullUnknownFields() {
        return UnknownFields.FULL;
    }

    public static UnknownFields noUnknownFields() {
        return UnknownFields.NONE;
    }
}
