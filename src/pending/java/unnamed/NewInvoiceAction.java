package unnamed;

// Placeholder until issue 9 brings the invoice editor (InvoiceEditFragment): only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class NewInvoiceAction extends BaseFragment {
    public void saveDocument() {
    }

    public void cancelDocument() {
    }
}
