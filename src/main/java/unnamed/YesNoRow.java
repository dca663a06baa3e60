/*
 * Holds one yes/no option as an id, a group id and an empty-by-default name.
 */
package unnamed;

/**
 * A yes/no option (yn_), its id being its position in yn_array.
 */
public class YesNoRow {
    public int id;
    public int groupId;
    public String name = "";
}
