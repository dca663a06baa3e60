/*
 * Holds one cost import kind row from imports_: its id, status, name and code.
 */
package unnamed;

/**
 * A cost import kind (imports_).
 */
public class ImportItem {
    public int id;
    public int status;
    public String name = "";
    public String code = "";
}
