package unnamed;

/**
 * A ResponseHandler under the name a DictionaryLoader piece implements: the same two callbacks.
 */
public interface DictionaryListener extends ResponseHandler {
}
