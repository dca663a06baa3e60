package unnamed;

// Placeholder until issue 11 brings src/main/java/unnamed/FileListFragment.java: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class FileListFragment extends BaseFragment {
}
