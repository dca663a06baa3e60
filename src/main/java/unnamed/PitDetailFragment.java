/*
 * Receives a PitDetail through its constructor and passes it to keepRecord. onCreate takes it back
 * with keptRecord before drawing. refreshViews fills in the period label, eleven figure lines and
 * the status block. The two static helpers take the root view as an argument, so they need no
 * fragment instance.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradavex.pl.R;

/**
 * Shows one PIT period: its figures, its status and the tax office the tax is paid to.
 */
public class PitDetailFragment extends BaseFragment {

    public View root;
    public PitDetail data;

    /**
     * Leaves data null; onCreate fills it from keptRecord.
     */
    public PitDetailFragment() {
    }

    public PitDetailFragment(PitDetail data) {

        this.data = data;
        // Handing the record to keepRecord lets onCreate take it back with keptRecord instead of
        // relying on this field.
        keepRecord(data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = keptRecord();

        refreshViews();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fx14_01_pit_v_, container, false);

        return root;
    }

    /**
     * A period of 1 or more labels the screen with the quarter from yq, otherwise with the long
     * month from ym. Example: period 0 shows the month.
     */
    public void refreshViews() {
        ((TextView) root.findViewById(R.id.label_period)).setText(data.period >= 1
                ? FormatUtils.defaultInstance.formatQuarter(data.yq)
                : FormatUtils.defaultInstance.formatMonthLong(data.ym));

        // The three arrays are read in parallel by index, so a figure added here needs its view,
        // its label and its value at the same position in all three. Each holds eleven now.
        showValues(root, new int[] {R.id.text_pit_inc, R.id.text_pit_inc2, R.id.text_pit_cst, R.id.text_pit_cst2,
                        R.id.text_pit_sum, R.id.text_pit_sum2, R.id.text_pit_zuss, R.id.text_pit_zusz, R.id.text_pit_adv,
                        R.id.text_pit_tax, R.id.text_topay},
                new int[] {R.string.pit_inc, R.string.pit_inc2, R.string.pit_cst, R.string.pit_cst2, R.string.pit_sum,
                        R.string.pit_sum2, R.string.pit_zuss, R.string.pit_zusz, R.string.pit_adv, R.string.pit_tax,
                        R.string.books_topay},
                new double[] {data.inc, data.inc2, data.cst, data.cst2, data.sum, data.sum2, data.zuss, data.zusz,
                        data.adv, data.tax, data.topay});

        showStatus(root, data.status, data.pdate, data.txname, data.txaccount);
    }

    /**
     * Each figure in its view as "label: amount".
     */
    static void showValues(View root, int[] viewIds, int[] labelIds, double[] values) {
        // The loop runs over viewIds' length, so labelIds and values must be at least as long.
        for (int i = 0; i < viewIds.length; i++) {
            ((TextView) root.findViewById(viewIds[i])).setText(root.getResources().getString(labelIds[i]) + ": "
                    + FormatUtils.defaultInstance.formatPrice(values[i]));
        }
    }

    /**
     * The status badge (2, 3 and 4 their own, any other value status 0), the status date
     * (hidden when blank), and the tax office's name and account.
     */
    static void showStatus(View root, int status, String pdate, String txname, String txaccount) {
        // Status 1, negatives and anything above 4 all fall to index 0. Example: status 5 shows
        // the same badge as 0.
        int pos = status >= 2 && status <= 4 ? status : 0;
        TextView statusText = root.findViewById(R.id.text_status_);
        statusText.setText(InvoiceAdapter.STATUS_NAMES[pos]);
        statusText.setBackgroundResource(InvoiceAdapter.STATUS_ICONS[pos]);
        // Only the index-0 badge uses app_black2 text; the others use app_white.
        statusText.setTextColor(root.getResources().getColor(pos == 0 ? R.color.app_black2 : R.color.app_white));

        TextView dateText = root.findViewById(R.id.text_pdate_);
        dateText.setText(FormatUtils.defaultInstance.toPolishDate(pdate));
        // Visibility follows the formatted text, so a date that toPolishDate turns into an empty
        // string also hides the line.
        dateText.setVisibility(dateText.getText().length() >= 1 ? View.VISIBLE : View.GONE);

        ((TextView) root.findViewById(R.id.text_txname)).setText(root.getResources().getString(R.string.books_office)
                + ": " + FormatUtils.defaultInstance.trimOrEmpty(txname));
        ((TextView) root.findViewById(R.id.text_txaccount)).setText(root.getResources().getString(R.string.books_account)
                + ": " + FormatUtils.defaultInstance.trimOrEmpty(txaccount));
    }
}
