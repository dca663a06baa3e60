package unnamed;

/**
 * The schema of a message class, made from its description and the runtime parts it uses.
 * extensions is null for messages that have none.
 */
public final class SchemaBuilder<T> implements Schema<T> {
    public final Class<T> messageType;
    public final ItemProvider messageInfo;
    public final StructuralStrategies strategy;
    public final ListFieldSchema listFields;
    public final SchemaUtils.UnknownFields unknownFields;
    public final ExtensionHandler<?> extensions;
    public final MapFieldSchema mapFields;

    public SchemaBuilder(Class<T> messageType, ItemProvider messageInfo, StructuralStrategies strategy, ListFieldSchema listFields,
            SchemaUtils.UnknownFields unknownFields, ExtensionHandler<?> extensions, MapFieldSchema mapFields) {
        this.messageType = messageType;
        this.messageInfo = messageInfo;
        this.strategy = strategy;
        this.listFields = listFields;
        this.unknownFields = unknownFields;
        this.extensions = extensions;
        this.mapFields = mapFields;
    }

    public static <T> Schema<T> build(Class<T> messageType, ItemProvider messageInfo, StructuralStrategies strategy, ListFieldSchema listFields,
            SchemaUtils.UnknownFields unknownFields, ExtensionHandler<?> extensions, MapFieldSchema mapFields) {
        return new SchemaBuilder<>(messageType, messageInfo, strategy, listFields, unknownFields, extensions, mapFields);
    }
}
