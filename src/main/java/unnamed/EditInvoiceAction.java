package unnamed;

/**
 * The document editor (InvoiceEditFragment) of a cost document (buy 1 or more), under the name the
 * main screen knows it by.
 */
public class EditInvoiceAction extends InvoiceEditFragment {
    public EditInvoiceAction(InvoiceItem2 invoice, int customer1Id, int customer2Id, int productId) {
        super(invoice, customer1Id, customer2Id, productId);
    }
}
