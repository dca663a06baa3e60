/*
 * Single-method lookup that maps a string key to an object result.
 */
package unnamed;

public interface StringLookup {
    Object lookup(String key);
}
