/*
 * Plain data holder; name and label start empty, never null.
 */
package unnamed;

/**
 * A document status (status_ 0 to 5).
 */
public class StatusRow {
    public int id;
    public int flag;
    public String name = "";
    public String label = "";
}
