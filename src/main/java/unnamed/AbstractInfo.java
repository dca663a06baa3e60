/*
 * Gives its subclasses a text form of a map, "null" for a null map.
 */
package unnamed;

import java.util.Map;

/**
 * Base of the hit data parts, T being the part's own type.
 */
public abstract class AbstractInfo<T> {
    public static String mapToString(Map map) {
        return String.valueOf(map);
    }
}
