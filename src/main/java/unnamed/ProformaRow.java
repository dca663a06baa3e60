/*
 * Plain holder for one order row; text fields start empty and numbers at zero, never null.
 */
package unnamed;

/**
 * An order (proforma_): type, number, date, customer id (value), customer name and tax id.
 */
public class ProformaRow {
    public int id;
    public String name = "";
    public String code = "";
    public String text = "";
    public int value;
    public String note = "";
    public String extra = "";
    public String serial = "";
}
