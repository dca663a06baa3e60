package unnamed;

import androidx.fragment.app.Fragment;

/**
 * The base of the program's screens.
 */
public class BaseFragment extends Fragment {
}
