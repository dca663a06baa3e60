package unnamed;

// Placeholder until issue 12 brings src/main/java/unnamed/PitListFragment.java: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class PitListFragment extends BaseFragment {
}
