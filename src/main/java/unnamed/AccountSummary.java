/*
 * One shared instance; the monthly arrays stay null until filled, while the currency texts start
 * empty.
 */
package unnamed;

import org.json.JSONArray;

/**
 * The logged-in account's income and cost figures, as the account info gives them: the totals
 * of the year and the sums per month ([["y2024m03", 1234.5], …]).
 */
public class AccountSummary {
    public static AccountSummary defaultInstance = new AccountSummary();

    public String currency = "";
    public String defaultCurrency = "";
    public double incomeTotal;
    public double costTotal;
    public JSONArray monthlyIncome;
    public JSONArray monthlyCost;
}
