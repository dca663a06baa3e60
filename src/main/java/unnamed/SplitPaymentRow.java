/*
 * Holds one split payment choice as plain public fields, with a shared starting instance that both
 * static fields point to.
 */
package unnamed;

/**
 * A split payment choice (split_p_), no or yes: id is its position in splitp_array and label
 * its text.
 */
public class SplitPaymentRow {

    /**
     * Default instance.
     */
    public static SplitPaymentRow defaultInstance;

    /**
     * Current instance, the same object as the default one.
     */
    public static SplitPaymentRow current = defaultInstance = new SplitPaymentRow();

    public int id;

    public int index;

    public String label;

    /**
     * Instantiates a new split payment row.
     */
    public SplitPaymentRow() {

        this.id = 0;
        this.index = 0;
        // Empty rather than null, so readers can use label without a null check.
        this.label = "";

    }

}
