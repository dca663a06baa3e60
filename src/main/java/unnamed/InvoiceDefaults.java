/*
 * Holds one set of new-document defaults in public fields, reached through the static current
 * instance. reset returns every field to 0 or an empty string, and InvoiceDocument.applyRecord
 * copies the sales or the cost subset onto a document.
 */
package unnamed;

/**
 * The defaults a new document takes, as the invoices "default" reply gives them: VAT payer flag,
 * type codes and titles (…s sales, …c costs), place, number and counter, currency, currency
 * table, rate and date, the default bank accounts and the notices.
 */
public class InvoiceDefaults {
    public static InvoiceDefaults current = new InvoiceDefaults();

    public int pvat;
    public String type2s = "";
    public String title2s = "";
    public String type2c = "";
    public String title2c = "";
    public String place = "";
    public String nrdoc = "";
    public int nrx;
    public String currency = "";
    /**
     * Copied as is into InvoiceDocument.currencyRate for both sales and costs.
     */
    public double currval;
    public String currtab = "";
    public String currdt = "";
    public int bankDefStd;
    public int bankDefVat;
    public String notices = "";

    // Back to the values of a new object, so that a reply without some keys leaves no values of
    // an earlier one.
    public void reset() {
        pvat = nrx = bankDefStd = bankDefVat = 0;
        type2s = title2s = type2c = title2c = place = nrdoc = currency = currtab = currdt = notices = "";
        currval = 0;
    }
}
