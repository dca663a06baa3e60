/*
 * Holds one row of exfields_: its id, a deleted marker, and code, name, note and description
 * texts.
 */
package unnamed;

/**
 * An extra invoice field (exfields_): columns fcode, fname, fdesc as code, name, note.
 */
public class ExtraFieldRow {
    public int id;
    public int deleted;
    public String code = "";
    public String name = "";
    public String note = "";
    public String description = "";
}
