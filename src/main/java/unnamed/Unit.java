/*
 * One unit of measure as plain public fields; each string starts empty, never null, and the three
 * ints start at zero.
 */
package unnamed;

/**
 * A unit of measure (units_).
 */
public class Unit {
    public int id;
    public int deleted;
    public int state;
    public String name = "";
    public String symbol = "";
    public String column5 = "";
    public String format = "";
    public String description = "";
    public String unitName = "";
}
