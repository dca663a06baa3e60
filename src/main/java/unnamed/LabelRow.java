/*
 * A plain mutable record; the string fields start empty and the numeric ones at zero.
 */
package unnamed;

/**
 * A label (labels_): name and colour text, as the labels request lists its columns.
 */
public class LabelRow {
    public int id;
    public int status;
    public String code = "";
    public String name = "";
    public String label = "";
    public int value;
    public int color;
    public String text = "";
}
