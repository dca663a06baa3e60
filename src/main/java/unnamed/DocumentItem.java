/*
 * Holds one editable document line: product, unit, quantity, tax, prices and totals. GroupId ties
 * the line to its document in the shared item list. clone lets an editor work on a copy.
 */
package unnamed;

/**
 * A line of the document being edited; the lines of every open document share
 * AppController.documentItems, told apart by GroupId.
 */
public class DocumentItem implements Cloneable {
    public int GroupId;
    public int sequence;
    public int status;
    public String name = "";
    public String cnCode = "";
    public int productId;
    public String productCode = "";
    public String extraCode = "";
    public double margin;
    public double discountPercent;
    public int unitId;
    public String unitName = "";
    public double quantity;
    public int gtuId;
    public String gtuName = "";
    public int taxIndex;
    public String taxName = "";
    public String taxRateText = "";
    public double taxRate;
    public double netPrice;
    public double grossPrice;
    public double netTotal;
    public double grossTotal;
    public int taxKind;
    public String taxRef = "";
    public int priceMode;
    public boolean grossPrices;

    /**
     * This is a field-by-field copy. Every field is a primitive or a String, so changing the copy
     * leaves the list entry unchanged until it is written back. The catch cannot be reached,
     * because the class implements Cloneable.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
