package unnamed;

/**
 * An extra invoice field (exfields_): columns fcode, fname, fdesc as v1, v2, v3.
 */
public class ExtraFieldRow {
    public int id;
    public int deleted;
    public String v1 = "";
    public String v2 = "";
    public String v3 = "";
    public String description = "";
}
