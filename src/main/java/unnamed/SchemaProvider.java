package unnamed;

/**
 * Builds the schema of a message class.
 */
public interface SchemaProvider {
    <T> Schema<T> createSchema(Class<T> messageType);
}
