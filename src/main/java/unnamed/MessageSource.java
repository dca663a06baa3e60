/*
 * A single-method contract exposing a message type's default instance to callers.
 */
package unnamed;

/**
 * Anything that can name the default instance of its message type.
 */
public interface MessageSource {
    SerializableMessage getDefaultInstance();
}
