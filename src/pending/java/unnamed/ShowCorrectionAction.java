package unnamed;

// Placeholder until issue 8 brings the cost document view (InvoiceFragment): only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class ShowCorrectionAction extends BaseFragment {
    public void openEditor() {
    }
}
