/*
 * Two lifecycle callbacks for an object held in a registry.
 */
package unnamed;

/**
 * Something an ObjectRegistry keeps: told when it is released and when another replaces it.
 */
public interface ResourceHolder {
    void clear();

    void onReplaced();
}
