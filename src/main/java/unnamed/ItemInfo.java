package unnamed;

/**
 * The ZUS period ZusStatusFragment shows, under ZusFragment's names: name the month (ym), unit
 * the quarter, net/gross/tax the social, health and FP contributions, discount their sum,
 * position the status and note its date.
 */
public class ItemInfo implements java.io.Serializable {
    public int id;
    public int type;
    public int taxType;
    public String name = "";
    public String unit = "";
    public double net;
    public double gross;
    public double tax;
    public double discount;
    public int position;
    public String note = "";
}
