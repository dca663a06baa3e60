/*
 * The base class for typed flags; each instance is known by the name given at construction, which
 * getName returns.
 */
package unnamed;

/**
 * A named configuration flag of a FlagFactory; resolveValue turns a stored value into the flag's
 * type, or null when it cannot.
 */
public abstract class ConfigFlag {
    public final String name;

    public ConfigFlag(FlagFactory factory, String name, Object defaultValue, AccessMarker marker) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Object resolveValue(Object value);
}
