package unnamed;

// Placeholder until issue 12 brings src/main/java/unnamed/VatListFragment.java: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class VatListFragment extends BaseFragment {
}
