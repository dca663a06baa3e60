package unnamed;

// Placeholder until issue 6 brings src/main/java/unnamed/CustomerListFragment.java: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class CustomerListFragment extends BaseFragment {
    public void applySearch(String text) {
    }

    public void clearSearch() {
    }
}
