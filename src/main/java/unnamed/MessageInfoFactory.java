/*
 * Callers check isSupported before asking messageInfoFor for a type's description.
 */
package unnamed;

/**
 * Describes message classes for the schema builders.
 */
public interface MessageInfoFactory {
    boolean isSupported(Class<?> messageType);

    ItemProvider messageInfoFor(Class<?> messageType);
}
