package unnamed;

// Placeholder until issue 11 brings the scanned-page preview: only what
// a02_main_ and AccountHomeFragment call. Delete it then.
public class PagePreviewFragment extends BaseFragment {
    public boolean isRotated() {
        return false;
    }

    public boolean isEdited() {
        return false;
    }

    public void saveChanges() {
    }
}
