package unnamed;

// Placeholder until issue 9 brings the cost document editor (InvoiceEditFragment): only what
// a02_main_, AccountHomeFragment and RecordController call. Delete it then.
public class EditInvoiceAction extends BaseFragment {
    public EditInvoiceAction(InvoiceItem2 invoice, int customer1Id, int customer2Id, int productId) {
    }

    public void saveDocument() {
    }

    public void cancelDocument() {
    }
}
