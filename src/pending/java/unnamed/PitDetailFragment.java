package unnamed;

// Placeholder until issue 12 brings the PIT period view: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class PitDetailFragment extends BaseFragment {
}
