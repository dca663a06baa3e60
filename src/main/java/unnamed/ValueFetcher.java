/*
 * A single lookup that derives some value from a given message object.
 */
package unnamed;

/**
 * Fetches a value belonging to a message.
 */
public interface ValueFetcher {
    Object fetch(Object message);
}
