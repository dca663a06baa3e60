/*
 * Adds no behaviour; the constructor passes the document straight to InvoiceFragment.
 */
package unnamed;

/**
 * The document view (InvoiceFragment) of a cost document (buy 1 or more); the main screen tells
 * it apart by its class.
 */
public class CostInvoiceFragment extends InvoiceFragment {
    public CostInvoiceFragment(InvoiceDocument invoice) {
        super(invoice);
    }
}
