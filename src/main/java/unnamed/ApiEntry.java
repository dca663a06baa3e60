package unnamed;

/**
 * What a client session keeps under one ClientKey.
 */
public interface ApiEntry {
}
