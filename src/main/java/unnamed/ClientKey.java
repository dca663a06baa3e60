package unnamed;

/**
 * Identifies a listener of type L registered with a client session.
 */
public interface ClientKey<L> {
}
