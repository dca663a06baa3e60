package unnamed;

/**
 * A product tax option (ptax_), its id being its position in ptax_array.
 */
public class SaveRow {
    public int id;
    public int deleted;
    public String name = "";
}
