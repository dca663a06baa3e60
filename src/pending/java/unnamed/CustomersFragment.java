package unnamed;

// Placeholder until issue 7 brings the product list: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class CustomersFragment extends BaseFragment {
    public void applySearch(String text) {
    }

    public void clearSearch() {
    }
}
