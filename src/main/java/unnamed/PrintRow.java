/*
 * Plain data holder for one print-type row; the strings start empty, never null.
 */
package unnamed;

/**
 * A print type (print_): code "INV" or "DUP" and its title.
 */
public class PrintRow {
    public int id;
    public String code = "";
    public String title = "";
}
