package unnamed;

// Placeholder until issue 8 brings the cost document view (InvoiceFragment): only what
// a02_main_, AccountHomeFragment and RecordController call. Delete it then.
public class ShowCorrectionAction extends BaseFragment {
    public ShowCorrectionAction(InvoiceItem2 invoice) {
    }

    public void openEditor() {
    }
}
