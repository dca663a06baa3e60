/*
 * Fragment base that can build a screen's view early and keep it across view rebuilds, with
 * helpers for a saved record and the host activity. earlyView is the state shared by onCreate, the
 * wrapped inflater and onDestroyView. onCreate and onDestroyView fill it, and the first inflate
 * afterwards hands it out and clears it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The base of the program's screens, the fragments the main screen shows.
 *
 * When the views are made: a screen that has an onCreate of its own gets its view before that
 * onCreate's body runs, because several screens fill or look up their views there
 * (InvoiceEditFragment, ProductEditFragment, ZusStatusFragment, and PitListFragment, which finds
 * its list through getActivity().findViewById). So onCreate here calls the screen's onCreateView
 * and puts the view into the container the screen is shown in. When the fragment manager then
 * asks for the view, the layout inflater it gets hands back that same view for the first layout
 * the screen inflates, so the screen's onCreateView binds the views that its onCreate filled.
 * Such a screen gets the same view back when it shows again after a screen opened over it (its
 * onCreate does not run again to fill a new one): the invoice editor after the customer editor.
 * A screen without an onCreate of its own is made the usual way, in one onCreateView call.
 */
public class BaseFragment extends Fragment {
    // The view made in onCreate, until the fragment manager takes it.
    private View earlyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasOwnOnCreate()) {
            // The fragment's id is the id of the container it was added to, so the container is
            // looked up in the activity; a fragment added without a container gets null here.
            ViewGroup container = getActivity().findViewById(getId());
            earlyView = onCreateView(getLayoutInflater(), container, savedInstanceState);
            // Without a container the early view is still kept and handed out by the first
            // inflate.
            if (earlyView != null && container != null) {
                container.addView(earlyView);
            }
        }
    }

    private boolean hasOwnOnCreate() {
        try {
            // getMethod sees only public methods and returns the most specific override, so any
            // subclass onCreate makes this true; the reflection runs again on every call.
            return getClass().getMethod("onCreate", Bundle.class).getDeclaringClass() != BaseFragment.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        final LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Only the three-argument inflate is overridden; LayoutInflater's two-argument inflate
        // calls it, so both forms pick up the early view.
        return new LayoutInflater(inflater, inflater.getContext()) {
            @Override
            public LayoutInflater cloneInContext(Context context) {
                return inflater.cloneInContext(context);
            }

            @Override
            public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
                View view = earlyView;
                if (view == null) {
                    return inflater.inflate(resource, root, attachToRoot);
                }
                // Cleared so only the first inflation returns the early view; later ones go to the
                // real inflater.
                earlyView = null;
                // Detached because the fragment manager attaches the returned view itself and a
                // view can have only one parent.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // root and attachToRoot are ignored for the early view.
                return view;
            }
        };
    }

    /**
     * Keeps a screen's record in its arguments, which the system hands back when it makes the
     * screen again through its empty constructor; keptRecord reads it.
     */
    public void keepRecord(java.io.Serializable record) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("data", record);
        setArguments(arguments);
    }

    @SuppressWarnings("unchecked")
    public <T> T keptRecord() {
        // keepRecord must have run first, or getArguments returns null and this throws.
        return (T) getArguments().getSerializable("data");
    }

    public HostActivity getHostActivity() {
        // The fragment must be shown in a HostActivity, or the cast throws.
        return (HostActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (hasOwnOnCreate()) {
            // Keeps the destroyed view for the next onCreateView, whose first inflate returns it;
            // it is not put back into the container, since onCreate does not run again.
            earlyView = getView();
        }
    }
}
