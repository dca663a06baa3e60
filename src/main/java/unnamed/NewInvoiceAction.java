package unnamed;

/**
 * The document editor (InvoiceEditFragment) of a sales document, under the name the main screen knows it by.
 */
public class NewInvoiceAction extends InvoiceEditFragment {
    public NewInvoiceAction(InvoiceItem2 invoice, int customer1Id, int customer2Id, int productId) {
        super(invoice, customer1Id, customer2Id, productId);
    }
}
