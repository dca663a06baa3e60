/*
 * Callers look up each ApiEntry by its ClientKey through getApiMap, and call release when they are
 * done.
 */
package unnamed;

import java.util.Map;

/**
 * A connected client with options of type O and the API entries registered under their keys.
 */
public interface ClientSession<O> {
    Map<ClientKey<?>, ApiEntry> getApiMap();

    void release();
}
