/*
 * Holds one product's data as parsed from the server list and shown on screen; the detail view
 * hands its object to the editor, so both work on one instance. The static shared instance is
 * there only to carry the list's search filter between screens. clone gives a field-by-field copy,
 * and because every field is a primitive or an immutable String, the copy can be changed without
 * touching the original.
 */
package unnamed;

/**
 * A product or service (type 0 or 1), as the products_ dictionary lists it.
 */
public class Product implements Cloneable, java.io.Serializable {
    // The product list's search text (filter), kept while the program runs.
    public static Product shared = new Product();
    public String filter = "";

    public int id;
    public int type;
    public String name = "";
    public String symbol = "";
    public String prCode = "";
    public String cnCode = "";
    public String description = "";
    public int gtuId;
    public String gtuCode = "";
    // The GTU as the editor shows it (the gtu_ dictionary's text for gtuId).
    public String gtu = "";
    public String vatSymbol = "";
    public String unitSymbol = "";
    public double netPrice;
    public double grossPrice;
    public String currency = "";

    // What ProductListAdapter shows: the net price with the gross one beside it, the VAT rate
    // with the GTU code after it, the unit. A length of 0 keeps the whole text.
    public int getId() {
        return id;
    }

    /**
     * A length of 1 or more is passed to AppUtils.safeSubstring as the end index from 0; negative
     * lengths also return the whole name, e.g. getName(-5) returns it unchanged.
     */
    public String getName(int length) {
        return length >= 1 ? AppUtils.instance.safeSubstring(name, 0, length) : name;
    }

    public String getDescription(int length) {
        return length >= 1 ? AppUtils.instance.safeSubstring(description, 0, length) : description;
    }

    public double getNetPrice() {
        return netPrice;
    }

    public double getGrossPrice() {
        return grossPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getVatSymbol() {
        return vatSymbol;
    }

    public String getUnit() {
        return unitSymbol;
    }

    public String getGtuCode() {
        return gtuCode;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable: the class implements Cloneable, so Object.clone cannot throw here.
            throw new AssertionError(e);
        }
    }
}
