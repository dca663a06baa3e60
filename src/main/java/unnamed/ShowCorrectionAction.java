package unnamed;

/**
 * The document view (InvoiceFragment) of a cost document (buy 1 or more), under the name the main
 * screen knows it by.
 */
public class ShowCorrectionAction extends InvoiceFragment {
    public ShowCorrectionAction(InvoiceItem2 invoice) {
        super(invoice);
    }
}
