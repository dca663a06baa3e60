package unnamed;

/**
 * Work that completes later with a result of type TResult.
 */
public abstract class Task<TResult> {
}
