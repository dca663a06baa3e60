package unnamed;

// Placeholder until issue 12 brings src/main/java/unnamed/ZusStatusFragment.java: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class ZusStatusFragment extends BaseFragment {
}
