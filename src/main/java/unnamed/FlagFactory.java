package unnamed;

/**
 * Makes the configuration flags of one store.
 */
public interface FlagFactory {
}
