/*
 * Fetches a message's default instance by having the ProtoMessage run GET_DEFAULT_INSTANCE with no
 * arguments.
 */
package unnamed;

public final class DefaultValueFetcher implements ValueFetcher {
  @Override
  public final Object fetch(Object message) {
    return ((ProtoMessage<?, ?>) message)
        .invokeMethod(ProtoMessage.MethodToInvoke.GET_DEFAULT_INSTANCE, null, null);
  }
}
