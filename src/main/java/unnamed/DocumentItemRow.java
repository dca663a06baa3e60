/*
 * Holds one display row of a document's item list, built once from already computed values. The
 * constructor trims every text argument. The text getters trim again, so values assigned straight
 * to the public fields still come out trimmed. Prices and values are stored as given, and this
 * class does no tax or total arithmetic.
 */
package unnamed;

/**
 * A row of a document's item list (InvoiceItemsAdapter): the item's number on the list, its name,
 * CN code, quantity and unit, tax rate, net and gross price and value, and the document's
 * currency; grossPrices when the document's prices are gross, costDocument on a cost document.
 */
public class DocumentItemRow {

    public int id;
    public int groupId;
    public int number;
    public String title = "";
    public String cnCode = "";
    public double quantity = 0.0;
    public String unit = "";
    public String taxRateText = "";
    public String taxName = "";
    public double netPrice = 0.0;
    public double grossPrice = 0.0;

    public double netValue = 0.0;
    public double grossValue = 0.0;

    public String currency = "";
    public boolean grossPrices = false;
    public boolean costDocument = false;

    // --------------------------- CONSTRUCTORS ---------------------------

    public DocumentItemRow(int id, int groupId, int number, String title, String cnCode,
                    final double quantity, final String unit, final String taxName,
                    final String taxRateText, final double netPrice, final double grossPrice, final double netValue, final double grossValue,
                    final String currency,
                    final boolean grossPrices, boolean costDocument
                    ) {
        this.id = id;
        this.groupId = groupId;
        this.number = number;
        this.title = StringUtil.instance.trimOrEmpty(title);
        this.cnCode = StringUtil.instance.trimOrEmpty(cnCode);
        this.quantity = quantity;
        this.unit = StringUtil.instance.trimOrEmpty(unit);
        this.taxName = StringUtil.instance.trimOrEmpty(taxName);
        this.taxRateText = StringUtil.instance.trimOrEmpty(taxRateText);
        this.netPrice = netPrice;
        this.grossPrice = grossPrice;
        this.netValue = netValue;
        this.grossValue = grossValue;
        this.currency = StringUtil.instance.trimOrEmpty(currency);
        this.grossPrices = grossPrices;
        this.costDocument = costDocument;
    }

    // ------------------------- GETTERS --------------------------

    public boolean hasGrossPrices(){
        return grossPrices;
    }

    public boolean isCostDocument(){
        return costDocument;
    }

    public double getQuantity() {
        return quantity;
    }

    /**
     * The trimOrEmpty call is repeated in these getters because the public fields can be
     * reassigned directly.
     */
    public String getCurrency(){
        return StringUtil.instance.trimOrEmpty(this.currency);
    }

    public String getTaxName(){
        return StringUtil.instance.trimOrEmpty(this.taxName);
    }

    public int getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getNumber() {
        return number;
    }

    public double getGrossPrice(){
        return this.grossPrice;
    }
    public double getNetPrice(){
        return this.netPrice;
    }

    /**
     * Passing 0 makes getTitleTruncated skip cutting, so this always returns the full trimmed
     * title.
     */
    public String getTitle() {
        return getTitleTruncated(0);
    }

    /**
     * A len below 1 returns the whole trimmed title. Otherwise a longer title is cut to len
     * characters plus "...": "Invoice March" with 7 gives "Invoice...".
     */
    public String getTitleTruncated(int len){
        // The length test uses the trimmed title, but the cut is taken from the raw field.
        String result = StringUtil.instance.trimOrEmpty(title);
        if (len >= 1) { // must truncate
            if (result.length() > len) { // truncate
                // The cut text is trimmed before "..." is added, so a space at the cut point is
                // dropped. For example, "Invoice March" with 8 cuts to "Invoice ", which becomes
                // "Invoice...".
                result = StringUtil.instance.trimOrEmpty(title.substring(0, len)) + "...";
            } else {
                // A title of len characters or fewer comes back trimmed and with no "...",
                // whatever len is.
                result = StringUtil.instance.trimOrEmpty(title);
            }
        }

        return result;
    }

    public String getTaxRateText() {
        return StringUtil.instance.trimOrEmpty(taxRateText);
    }

    public double getGrossValue(){
        return grossValue;
    }

    public double getNetValue(){
        return netValue;
    }

}
