/*
 * Plain record of one own bank account with public fields; strings start empty and numbers at 0.
 * One object serves both the accounts_ columns and the invoice editor's bank and flag fields,
 * which are filled separately.
 */
package unnamed;

/**
 * An own bank account (accounts_): c3 bank into code, c4 account number into name, c5 swift into description.
 * The bank* and flag* fields are the same account as the invoice editor fills them to add one.
 */
public class BankAccount {
    public int id;
    public int state;
    public String code = "";
    public String name = "";
    public String description = "";
    public int kind;
    public int sortOrder;
    public int flags;
    public int status;
    public int type;
    public int currencyId;
    public String number = "";
    public String bankName = "";
    public String bankAccount = "";
    public String bankSwift = "";
    public int flagDef;
    public int flagVat;
    public int flagCurr;
}
