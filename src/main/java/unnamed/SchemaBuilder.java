/*
 * build returns a fresh SchemaBuilder on every call; none of the passed parts is stored in it, and
 * the type parameter comes only from messageType.
 */
package unnamed;

/**
 * The schema of a message class, made from its description and the runtime parts it uses.
 * extensions is null for messages that have none.
 */
public final class SchemaBuilder<T> implements Schema<T> {
    public static <T> Schema<T> build(Class<T> messageType, ItemProvider messageInfo, StructuralStrategies strategy, ListFieldSchema listFields,
            SchemaUtils.UnknownFields unknownFields, ExtensionHandler<?> extensions, MapFieldSchema mapFields) {
        return new SchemaBuilder<>();
    }
}
