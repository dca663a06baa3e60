package unnamed;

// Placeholder until issue 6 brings src/main/java/unnamed/CustomerDetailFragment.java: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class CustomerDetailFragment extends BaseFragment {
    public void openEditor() {
    }
}
