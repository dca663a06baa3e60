package unnamed;

// Placeholder until issue 7 brings src/main/java/unnamed/ProductEditFragment.java: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class ProductEditFragment extends BaseFragment {
    public ProductEditFragment(Product product) {
    }

    public void saveProduct() {
    }

    public void cancelEdit() {
    }
}
