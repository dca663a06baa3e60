package unnamed;

// Placeholder until issue 12 brings src/main/java/unnamed/ZusFragment.java: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class ZusFragment extends BaseFragment {
}
