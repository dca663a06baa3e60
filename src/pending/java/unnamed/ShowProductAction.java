package unnamed;

// Placeholder until issue 7 brings the product view: only what
// a02_main_, AccountHomeFragment and RecordController call. Delete it then.
public class ShowProductAction extends BaseFragment {
    public ShowProductAction(Product product) {
    }

    public void openEditor() {
    }
}
