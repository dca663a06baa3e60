/*
 * A plain mutable record; name starts empty and every number at zero.
 */
package unnamed;

/**
 * A payment type (paytypes_): columns id, del, name, term, percent, transfer, tdays.
 */
public class PayTypeRow {
    public int id;
    public int status;
    public String name = "";
    public int days;
    public int kind;
    public int flags;
    public int position;
    public int deleted;
    public int value;
}
