package unnamed;

// Placeholder until issue 9 brings src/main/java/unnamed/InvoiceEditFragment.java: only what
// the customer list and editor call when they hand a picked customer back. Delete it then.
public class InvoiceEditFragment extends BaseFragment {
    public void loadCustomerData(int type, int customerId) {
    }
}
