/*
 * Adds nothing to InvoiceEditFragment; the constructor passes the document, both customer ids and
 * the product id straight through.
 */
package unnamed;

/**
 * The document editor (InvoiceEditFragment) of a cost document (buy 1 or more); the main screen tells
 * it apart by its class.
 */
public class CostInvoiceEditFragment extends InvoiceEditFragment {
    public CostInvoiceEditFragment(InvoiceDocument invoice, int customer1Id, int customer2Id, int productId) {
        super(invoice, customer1Id, customer2Id, productId);
    }
}
