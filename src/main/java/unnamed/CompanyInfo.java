/*
 * A mutable holder for the account's company data, kept in the single static current object, which
 * starts with empty text and zero values.
 */
package unnamed;

/**
 * The logged-in account's company and its totals, as the account info gives them.
 */
public class CompanyInfo {
    public static CompanyInfo current = new CompanyInfo();

    public String name = "";
    // JSON text: {"warning":…}
    public String packInfo = "{}";
    public int paymentsEnabled;
    public String currency = "";
    public String currencySymbol = "";
    public double incomeTotal;
    public double costTotal;
    public int accountingModule;
    public int accountingEnabled;
}
