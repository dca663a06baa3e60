package unnamed;

/**
 * A region (regions_).
 */
public class LanguageRow {
    public int id;
    public int state;
    public String name = "";
    public String code = "";
}
