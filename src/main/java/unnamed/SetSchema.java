package unnamed;

/**
 * The schema of a message set: its default instance, unknown fields and extensions.
 */
public final class SetSchema<T> implements Schema<T> {
    public final SchemaUtils.UnknownFields unknownFields;
    public final ExtensionHandler<?> extensions;
    public final ProtoMessage defaultInstance;

    public SetSchema(SchemaUtils.UnknownFields unknownFields, ExtensionHandler<?> extensions, ProtoMessage defaultInstance) {
        this.unknownFields = unknownFields;
        this.extensions = extensions;
        this.defaultInstance = defaultInstance;
    }

    public static <T> SetSchema<T> newSchema(SchemaUtils.UnknownFields unknownFields, ExtensionHandler<?> extensions, ProtoMessage defaultInstance) {
        return new SetSchema<>(unknownFields, extensions, defaultInstance);
    }
}
