/*
 * Shared mutable holder for the account's settings and figures, filled from the login reply and
 * the account info and read directly through its public fields. Text fields start as "" rather
 * than null, and numbers start as 0. Both static fields start as the same object; since neither is
 * final, code that replaces one has to replace the other to keep them pointing at the same state.
 */
package unnamed;

/**
 * The logged-in account's settings and state. current and instance are one object.
 */
public class AccountState {
    public static AccountState current = new AccountState();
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
    // From the account info (acinfo); accountType is the account's type code, such as "+K".
    public String accountType = "";
    public int openCount;
    public int setupDone;
    public String companyName = "";
    public String street = "";
    public String houseNr = "";
    public String flatNr = "";
    public String postCode = "";
    public String city = "";
    public String taxId = "";
    public double pitValue;
    public String pitPaid = "";
    public String pitTotal = "";
    public double vatValue;
    public String vatPaid = "";
    public String vatTotal = "";
    public double zusValue;
    public String zusPaid = "";
    public String zusTotal = "";
    public int licenseCount;
    public int subscriptionDays;
    public int buyStatus;
    public int duplicateWarning;
    public int startupReady;
    public String startupJson = "";
    public int ratingCount;
    public int billingCount;
    public int billingLimit;
    // 1 once a start-up dialog has been offered.
    public int ratingShown;
    // Whether the invoice editor offers gross prices; the bank account a new invoice may take as its VAT account.
    public int showBruttoFlag;
    public int defaultAccountId;
}
