/*
 * Plain holder for one series row; texts start empty, numbers at zero.
 */
package unnamed;

/**
 * A numbering series (series_).
 */
public class SeriesRow {
    public int id;
    public int state;
    public String code = "";
    public String name = "";
    public String note = "";
    public int value;
}
