package unnamed;

// Placeholder until issue 8 brings src/main/java/unnamed/InvoicesFragment.java: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class InvoicesFragment extends BaseFragment {
    public void applySearch(String text) {
    }

    public void clearSearch() {
    }
}
