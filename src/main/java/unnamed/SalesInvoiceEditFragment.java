/*
 * Adds nothing to InvoiceEditFragment; the document and the three preselected ids go straight to
 * the parent constructor.
 */
package unnamed;

/**
 * The document editor (InvoiceEditFragment) of a sales document; the main screen tells it apart by its class.
 */
public class SalesInvoiceEditFragment extends InvoiceEditFragment {
    public SalesInvoiceEditFragment(InvoiceDocument invoice, int customer1Id, int customer2Id, int productId) {
        super(invoice, customer1Id, customer2Id, productId);
    }
}
