package unnamed;

/**
 * The preference store under the name the dictionary cache uses: ResponseCache.instance is
 * PrefStore.instance.
 */
public class ResponseCache extends PrefStore {
}
