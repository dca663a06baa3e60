package unnamed;

// Placeholder until issue 8 brings the invoice view (InvoiceFragment): only what
// a02_main_, AccountHomeFragment and RecordController call. Delete it then.
public class ShowInvoiceAction extends BaseFragment {
    public ShowInvoiceAction(InvoiceItem2 invoice) {
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isPreviewShown() {
        return false;
    }

    public void showStandardView() {
    }

    public void openEditor() {
    }

    public void shareDocument() {
    }

    public void sendDocument() {
    }
}
