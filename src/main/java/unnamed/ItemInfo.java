/*
 * A plain serializable record of one ZUS period, filled and read field by field; its string fields
 * start empty rather than null.
 */
package unnamed;

/**
 * The ZUS period ZusStatusFragment shows, under ZusItem's names: the month (ym) or quarter (yq),
 * the social, health and FP contributions, their sum, and the status and its date (pdate).
 */
public class ItemInfo implements java.io.Serializable {
    public int id;
    public int type;
    public int period;
    public String ym = "";
    public String yq = "";
    public double social;
    public double health;
    public double fpf;
    public double sum;
    public int status;
    public String pdate = "";
}
