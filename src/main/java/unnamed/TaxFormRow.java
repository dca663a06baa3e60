/*
 * Plain data row; name starts empty, and id and deleted start at zero.
 */
package unnamed;

/**
 * A form of income tax (ptax_): tax scale, flat tax or lump sum; its id is its position in
 * ptax_array.
 */
public class TaxFormRow {
    public int id;
    public int deleted;
    public String name = "";
}
