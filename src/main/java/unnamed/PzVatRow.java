/*
 * Plain holder for one pzvat row; texts start empty, numbers at zero.
 */
package unnamed;

/**
 * A pzvat entry (pzvat_).
 */
public class PzVatRow {
    public int id;
    public int state;
    public String name = "";
    public String code = "";
    public int value;
    public String description = "";
}
