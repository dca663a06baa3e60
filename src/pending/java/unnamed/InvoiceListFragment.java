package unnamed;

// Placeholder until issue 8 brings src/main/java/unnamed/InvoiceListFragment.java: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class InvoiceListFragment extends BaseFragment {
    public void applySearch(String text) {
    }

    public void clearSearch() {
    }
}
