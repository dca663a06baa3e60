package unnamed;

import android.util.Log;

public final class DoubleFlag extends ConfigFlag {
    public DoubleFlag(FlagFactory factory, String name, Double defaultValue) {
        super(factory, name, defaultValue, null);
    }

    @Override
    public final Object resolveValue(Object obj) {
        return toDouble(obj);
    }

    /**
     * Any other type, such as an Integer, and any string that doesn't parse, such as "1.5x", falls
     * through to the log line and yields null.
     */
    public final Double toDouble(Object obj) {
        if (obj instanceof Double) {
            return (Double) obj;
        }
        if (obj instanceof Float) {
            return Double.valueOf(((Float) obj).doubleValue());
        }
        if (obj instanceof String) {
            try {
                return Double.parseDouble((String) obj);
            } catch (NumberFormatException e) {
            }
        }
        String flagName = super.getName();
        String valueText = String.valueOf(obj);
        Log.e("PhenotypeFlag", new StringBuilder((String.valueOf(flagName).length() + 27) + String.valueOf(valueText).length()).append("Invalid double value for ").append(flagName).append(": ").append(valueText).toString());
        return null;
    }
}
