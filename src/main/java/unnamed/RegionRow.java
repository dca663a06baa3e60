/*
 * Plain holder for one region row; texts start empty, never null.
 */
package unnamed;

/**
 * A region (regions_).
 */
public class RegionRow {
    public int id;
    public int state;
    public String name = "";
    public String code = "";
}
