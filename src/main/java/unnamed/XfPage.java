/*
 * Holds one document page as an id and a name that starts empty.
 */
package unnamed;

/**
 * A page of a document (xfpages_).
 */
public class XfPage {
    public int id;
    public String name = "";
}
