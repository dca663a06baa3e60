/*
 * Plain holder for one procedure-code dictionary row; text fields start empty and numbers at zero,
 * never null.
 */
package unnamed;

/**
 * A JPK procedure code (v7rt_).
 */
public class ProcedureCodeRow {
    public int id;
    public int deleted;
    public String name = "";
    public String shortName = "";
    public String column5 = "";
    public String column6 = "";
    public int column7;
    public String description = "";
    public int count;
    public String label = "";
}
