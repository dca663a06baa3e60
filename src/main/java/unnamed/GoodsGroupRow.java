/*
 * Holds one goods group row from groupgs_ as public fields.
 */
package unnamed;

/**
 * A goods group (groupgs_).
 */
public class GoodsGroupRow {
    public int id;
    public int deleted;
    public String code = "";
    public String name = "";
    public String description = "";
}
