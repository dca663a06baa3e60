/*
 * Builds a Schema for a message class from the info a MessageInfoFactory returns for it. Info that
 * reports isEnabled leads to a SetSchema. Other info goes through SchemaBuilder. In both paths,
 * the GeneratedMessage subtype check picks lite or full helpers, and in the SchemaBuilder path the
 * proto2 syntax also decides unknown-field and extension support.
 */
package unnamed;

import java.lang.reflect.Method;

public final class MessageSchemaFactory implements SchemaProvider {

  /**
   * Fallback that getDescriptorFactory returns when the reflective lookup fails.
   */
  public static final MessageInfoFactory EMPTY_FACTORY = new NoOpMessageInfoFactory();
  public final MessageInfoFactory messageInfoFactory;

  public MessageSchemaFactory() {
    // Combines the default factories with the descriptor factory, which is EMPTY_FACTORY when that
    // class cannot be loaded.
    this(new CompositeMessageInfoFactory(Protobufs.defaultFactories(), getDescriptorFactory()));
  }

  public MessageSchemaFactory(MessageInfoFactory messageInfoFactory) {
    this.messageInfoFactory = Checks.checkNotNull(messageInfoFactory, "messageInfoFactory");
  }

  @Override
  public final <T> Schema<T> createSchema(Class<T> messageType) {
    SchemaUtils.checkType(messageType);
    ItemProvider messageInfo = messageInfoFactory.messageInfoFor(messageType);

    // Enabled info takes the SetSchema path, built only from the info's source and the lite or
    // full helpers; the syntax is not consulted here.
    if (messageInfo.isEnabled()) {
      if (GeneratedMessage.class.isAssignableFrom(messageType)) {
        return SetSchema.newSchema(SchemaUtils.liteUnknownFields(),
            SchemaRegistry.getLiteSchema(), messageInfo.getSource());
      } else {
        return SetSchema.newSchema(SchemaUtils.fullUnknownFields(),
            SchemaRegistry.getFullSchema(), messageInfo.getSource());
      }
    }

    if (GeneratedMessage.class.isAssignableFrom(messageType)) {
      // Generated classes always keep lite unknown fields; only the extension registry depends on
      // proto2, being null otherwise.
      boolean proto2 = isProto2(messageInfo);
      return SchemaBuilder.build(
          messageType,
          messageInfo,
          StructuralStrategies.generatedStrategy(),
          ExtensionSchemas.generated(),
          SchemaUtils.liteUnknownFields(),
          proto2 ? SchemaRegistry.getLiteSchema() : null,
          SchemaProvider2.getLiteSchema());
    } else {
      // Plain classes that are not proto2 get noUnknownFields and a null registry, so both unknown
      // fields and extensions are left out.
      boolean proto2 = isProto2(messageInfo);
      return SchemaBuilder.build(
          messageType,
          messageInfo,
          StructuralStrategies.plainStrategy(),
          ExtensionSchemas.plain(),
          proto2 ? SchemaUtils.fullUnknownFields() : SchemaUtils.noUnknownFields(),
          proto2 ? SchemaRegistry.getFullSchema() : null,
          SchemaProvider2.getFullSchema());
    }
  }

  public static boolean isProto2(ItemProvider messageInfo) {
    // Compared by reference against the PROTO2 constant.
    return messageInfo.getKey() == GeneratedMessage.Syntax.PROTO2;
  }

  public static MessageInfoFactory getDescriptorFactory() {
    try {
      Class<?> clazz = Class.forName("com.google.protobuf.DescriptorMessageInfoFactory");
      Method method = clazz.getDeclaredMethod("getInstance");
      // The static getInstance is invoked with a null receiver; any exception, such as the class
      // being absent, yields EMPTY_FACTORY.
      return (MessageInfoFactory) method.invoke(null);
    } catch (Exception e) {
      return EMPTY_FACTORY;
    }
  }
}
