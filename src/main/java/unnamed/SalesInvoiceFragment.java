/*
 * Adds nothing to InvoiceFragment; the document goes straight to the parent constructor.
 */
package unnamed;

/**
 * The document view (InvoiceFragment) of a sales document; the main screen tells it apart by its class.
 */
public class SalesInvoiceFragment extends InvoiceFragment {
    public SalesInvoiceFragment(InvoiceDocument invoice) {
        super(invoice);
    }
}
