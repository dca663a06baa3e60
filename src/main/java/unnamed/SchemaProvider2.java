/*
 * Holds two map field schema instances: a lite one always created, and a full one looked up by
 * class name when the class loads, which is null when that class is absent or cannot be
 * constructed.
 */
package unnamed;

public final class SchemaProvider2 {
    public static final MapFieldSchema fullSchema = createFullSchema();
    public static final MapFieldSchema liteSchema = new MapFieldSchemaLite();

    public static MapFieldSchema getFullSchema() {
        return fullSchema;
    }

    public static MapFieldSchema getLiteSchema() {
        return liteSchema;
    }

    public static MapFieldSchema createFullSchema() {
        try {
            // Reflection keeps the full implementation optional at runtime; any exception falls
            // back to null.
            return (MapFieldSchema) Class.forName("com.google.protobuf.MapFieldSchemaFull").getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception unused) {
            return null;
        }
    }
}
