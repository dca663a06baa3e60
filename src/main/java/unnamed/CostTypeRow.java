/*
 * Holds one cost type row from c2types_ as plain public fields with empty-string defaults.
 */
package unnamed;

/**
 * A cost type (c2types_): name and its symbol (c3, note), such as "+KF".
 */
public class CostTypeRow {
    public int id;
    public String name = "";
    public String note = "";
}
