package unnamed;

// Placeholder until issue 11 brings the camera screen: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class CameraFragment extends BaseFragment {
}
