/*
 * Combines several message-info factories into one by asking each in array order, and the first
 * that supports a type answers for it. Support checks and lookups walk the same array, so an empty
 * array supports nothing and every lookup throws.
 */
package unnamed;

public final class CompositeMessageInfoFactory implements MessageInfoFactory {
  public MessageInfoFactory[] factories;

  public CompositeMessageInfoFactory(MessageInfoFactory... factories) {
    this.factories = factories;
  }

  @Override
  public final boolean isSupported(Class<?> messageType) {
    boolean supported = false;
    MessageInfoFactory[] factoryArray = this.factories;
    int count = factoryArray.length;
    int index = 0;
    // Stops at the first factory that accepts the type, and later ones are not asked.
    while (index < count)
      if (factoryArray[index].isSupported(messageType)) {
        supported = true;
        break;
      } else {
        index += 1;
      }
    return supported;
  }

  @Override
  public final ItemProvider messageInfoFor(Class<?> messageType) {
    int index = 0;
    MessageInfoFactory[] factoryArray = this.factories;
    int count = factoryArray.length;
    for (;;) {
      MessageInfoFactory factory;
      if (index < count) {
        factory = factoryArray[index];
        if (factory.isSupported(messageType)) {
          return(factory.messageInfoFor(messageType));
        }
      } else {
        // Reached once every factory has declined. The type name is appended to the message when
        // it is non-empty.
        String name = messageType.getName();
        String message;
        if (name.length() != 0) {
          message = "No factory is available for message type: ".concat(name);
        } else {
          message = new String("No factory is available for message type: ");
        }
        throw new UnsupportedOperationException(message);
      }
      index += 1;
    }
  }
}
