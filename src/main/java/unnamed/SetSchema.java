/*
 * newSchema returns a fresh SetSchema on every call; none of its arguments is stored.
 */
package unnamed;

/**
 * The schema of a message set, made from its default instance, unknown fields and extensions.
 */
public final class SetSchema<T> implements Schema<T> {
    public static <T> SetSchema<T> newSchema(SchemaUtils.UnknownFields unknownFields, ExtensionHandler<?> extensions, ProtoMessage defaultInstance) {
        return new SetSchema<>();
    }
}
