package unnamed;

// Placeholder until issue 11 brings src/main/java/unnamed/InvoicesFragment2.java: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class InvoicesFragment2 extends BaseFragment {
    public void applySearch(String text) {
    }

    public void clearSearch() {
    }

    public void refreshWithFilters() {
    }
}
