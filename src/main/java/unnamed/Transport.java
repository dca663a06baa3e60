package unnamed;

/**
 * Sends events of type T.
 */
public interface Transport<T> {
}
