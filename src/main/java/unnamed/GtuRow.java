/*
 * Holds one GTU code row from gtu_: its id, status, code, name and description.
 */
package unnamed;

/**
 * A GTU code (gtu_).
 */
public class GtuRow {
    public int id;
    public int status;
    public String code = "";
    public String name = "";
    public String description = "";
}
