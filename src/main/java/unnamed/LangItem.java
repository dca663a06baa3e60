/*
 * A plain record whose string fields start empty rather than null.
 */
package unnamed;

/**
 * A document language (langs_): code such as "PL", name and flag icon (description).
 */
public class LangItem {
    public int id;
    public String code = "";
    public String name = "";
    public String description = "";
}
