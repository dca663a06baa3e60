package unnamed;

/**
 * The document view (InvoiceFragment) of a sales document, under the name the main screen knows it by.
 */
public class ShowInvoiceAction extends InvoiceFragment {
    public ShowInvoiceAction(InvoiceItem2 invoice) {
        super(invoice);
    }
}
