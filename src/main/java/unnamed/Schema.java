package unnamed;

/**
 * The layout of one message type, built once per class and shared.
 */
public interface Schema<T> {
}
