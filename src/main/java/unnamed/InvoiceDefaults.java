package unnamed;

/**
 * The defaults a new document takes: type codes (alt* for costs), numbering, place, currency,
 * currency table and rate, and the bank accounts.
 */
public class InvoiceDefaults {
    public String typeCode = "";
    public String typeSubcode = "";
    public String altTypeCode = "";
    public String altTypeSubcode = "";
    public String batchCode = "";
    public int priceFlag;
    public String unitName = "";
    public String currencyCode = "";
    public String currencyName = "";
    public String taxCode = "";
    public double unitPrice;
    public int taxIndex;
    public int taxIndex2;
}
