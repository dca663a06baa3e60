package unnamed;

/**
 * The logged-in account's settings. current and defaultGroup are one object.
 */
public class AccountState {
    public static AccountState current = new AccountState();
    public static AccountState defaultGroup = current;

    public int vatPayer;
    public int defaultTaxRateId;
    // The GTU id that new products and invoice items get.
    public int defaultValue;
}
