/*
 * Measures every row the adapter produces and fixes the list's height to their total.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list inside a scrolling screen gets the height of all its rows, so none is hidden.
 */
public class ListViewUtil {
    public static void setListViewHeight(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Passing the width as UNSPECIFIED lets each row measure at its natural width rather than
        // being held to the list's width.
        int width = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no reused view, only to be measured.
            View row = adapter.getView(i, null, list);
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // A divider is counted for every row, including the last. Example: 3 rows of 40 px
            // with 1 px dividers give 123.
            height += row.getMeasuredHeight() + list.getDividerHeight();
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = height;
        list.setLayoutParams(params);
    }
}
