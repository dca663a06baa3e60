/*
 * Holds two extension handlers built once when the class loads: a lite one that is always
 * constructed, and a full one loaded by reflection that may be absent.
 */
package unnamed;

/**
 * Provides the extension handlers of the protocol buffer runtime.
 */
public final class SchemaRegistry {
    public static final ExtensionHandler<?> liteSchema = new LiteExtensionHandler();
    public static final ExtensionHandler<?> fullSchema = loadFullSchema();

    /**
     * Any failure, such as the class not being on the classpath, returns null instead of throwing,
     * so loading SchemaRegistry itself still succeeds.
     */
    public static ExtensionHandler<?> loadFullSchema() {
        try {
            return (ExtensionHandler) Class.forName("com.google.protobuf.ExtensionSchemaFull")
                    .getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception e) {
            return null;
        }
    }

    public static ExtensionHandler<?> getLiteSchema() {
        return liteSchema;
    }

    public static ExtensionHandler<?> getFullSchema() {
        ExtensionHandler<?> schema = fullSchema;
        if (schema != null) {
            return schema;
        }
        // Callers learn that the full handler is missing only here, when they ask for it.
        throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
    }
}
