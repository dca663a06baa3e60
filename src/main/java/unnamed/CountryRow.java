/*
 * Holds one row of the countries_ dictionary, with a shared static instance that callers read and
 * may replace.
 */
package unnamed;

/**
 * A country (countries_).
 */
public class CountryRow {

    /**
     * Starts as the object the static block creates; code that assigns a new row here does not
     * change defaultInstance.
     */
    public static CountryRow instance;

    public static CountryRow defaultInstance;

    static {

        // Both fields start as the same object. Replacing instance leaves defaultInstance on the
        // original.
        defaultInstance = instance = new CountryRow();
    }

    public int count; //0
    public int limit; //0
    public String label; //""
    // As a row of the countries_ dictionary, its id being its position in countries_array from 1.
    public int id;
    public int state;
    public String name = "";

    /**
     * Sets the same values the field comments give, so a new row starts with count and limit at 0
     * and an empty label.
     */
    public CountryRow() {

        this.count = 0;
        this.limit = 0;
        this.label = "";
    }
}
