/*
 * One generic entry point, invokeMethod, picks what the runtime wants by its MethodToInvoke value;
 * both extra arguments are untyped.
 */
package unnamed;

/**
 * A message of type M with builder type B. The runtime asks it for shared parts, such as its
 * default instance, through invokeMethod.
 */
public interface ProtoMessage<M, B> extends ProtoMessageBase {
    enum MethodToInvoke {
        GET_DEFAULT_INSTANCE
    }

    Object invokeMethod(MethodToInvoke method, Object arg0, Object arg1);
}
