package unnamed;

/**
 * Identifies an API, with its options of type O, to the API manager.
 */
public interface ApiKey<O> {
}
