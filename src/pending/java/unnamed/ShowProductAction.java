package unnamed;

// Placeholder until issue 7 brings the product view: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class ShowProductAction extends BaseFragment {
    public void openEditor() {
    }
}
