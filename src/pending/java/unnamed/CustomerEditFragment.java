package unnamed;

// Placeholder until issue 6 brings src/main/java/unnamed/CustomerEditFragment.java: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class CustomerEditFragment extends BaseFragment {
    public CustomerEditFragment(Customer customer, boolean gusActive) {
    }

    public void saveCustomerAsync() {
    }

    public void cancelEdit() {
    }
}
