/*
 * A plain record; name starts empty, and id and state at zero.
 */
package unnamed;

/**
 * A numbering option (nm_), its id being its position in nm_array.
 */
public class NumberingRow {
    public int id;
    public int state;
    public String name = "";
}
