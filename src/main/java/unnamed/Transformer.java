package unnamed;

/**
 * Turns a T into a U, such as an event into the bytes that are sent.
 */
public interface Transformer<T, U> {
}
