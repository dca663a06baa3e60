package unnamed;

/**
 * The logged-in account's settings and state. current, defaultGroup and instance are one object.
 */
public class AccountState {
    public static AccountState current = new AccountState();
    public static AccountState defaultGroup = current;
    public static AccountState instance = current;

    public int vatPayer;
    public int defaultTaxRateId;
    // The GTU id that new products and invoice items get.
    public int defaultValue;
    // From the login reply.
    public String countryCurrencies = "";
    public String countryCurrencySymbols = "";
    public String pack = "";
    public int bookOk;
    public int packF;
    public int packK;
    public int packM;
    // The registration clause (HTML) last shown.
    public String clauseHtml = "";
}
