package unnamed;

/**
 * A named configuration flag of a FlagFactory; resolveValue turns a stored value into the flag's
 * type, or null when it cannot.
 */
public abstract class ConfigFlag {
    public final FlagFactory factory;
    public final String name;
    public final Object defaultValue;

    public ConfigFlag(FlagFactory factory, String name, Object defaultValue, AccessMarker marker) {
        this.factory = factory;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public abstract Object resolveValue(Object value);
}
