/*
 * Holds one VAT payer status as plain public fields; `id`, `secondaryCount` and `label` start at
 * zero, zero and empty.
 */
package unnamed;

/**
 * A VAT payer status (pvat_), exempt or active payer: id is its position in pvat_array
 * and label its text.
 */
public class VatPayerRow {
    /**
     * Both fields hold the same object after class init. Reassigning one leaves the other
     * unchanged.
     */
    public static VatPayerRow defaultInstance = current = new VatPayerRow();
    public static VatPayerRow current;

    public int id = 0;

    public int secondaryCount = 0;

    public String label = "";

}
