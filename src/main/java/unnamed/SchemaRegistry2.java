/*
 * Caches one schema per message class in a process-wide registry, creating each schema on demand
 * through a message schema factory.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class SchemaRegistry2 {
  public static final SchemaRegistry2 INSTANCE = new SchemaRegistry2();

  public final ConcurrentMap<Class<?>, Schema<?>> schemaCache = new ConcurrentHashMap<>();

  public final SchemaProvider schemaFactory = new MessageSchemaFactory();

  public static SchemaRegistry2 getInstance() {
    return INSTANCE;
  }

  public final <T> Schema<T> schemaForMessage(T message) {
    // Looks the schema up by the message's runtime class, so a null message throws
    // NullPointerException.
    return (Schema<T>) schemaFor(message.getClass());
  }

  public final <T> Schema<T> schemaFor(Class<T> messageType) {
    Checks.checkNotNull(messageType, "messageType");
    Schema<T> schema = (Schema<T>) this.schemaCache.get(messageType);
    if (schema == null) {
      schema = this.schemaFactory.createSchema(messageType);
      Checks.checkNotNull(messageType, "messageType");
      Checks.checkNotNull(schema, "schema");
      // When two threads miss at once, both create a schema, but putIfAbsent keeps only the first
      // one stored and both callers return that one.
      Schema<T> existing = (Schema<T>) this.schemaCache.putIfAbsent(messageType, schema);
      if (existing != null) {
        schema = existing;
      }
    }
    return(schema);
  }
}
