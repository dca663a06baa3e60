/*
 * Fragment that fills an inflated layout from one `VatRecord`. The record is handed in through the
 * constructor and kept in `data`. `refreshViews` writes the period heading and then passes eleven
 * amounts to `PitDetailFragment.showValues`. Finally it hands the status, payment date and tax
 * office to `PitDetailFragment.showStatus`. All view lookups go through `root`, so they need
 * `onCreateView` to have run.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradavex.pl.R;

/**
 * Shows one VAT period: sales and purchases by kind, the VAT due, carried or returned, its status
 * and the tax office the tax is paid to.
 */
public class VatDetailFragment extends BaseFragment {

    public View root;
    public VatRecord data;

    public VatDetailFragment(VatRecord data) {

        this.data = data;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshViews();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fx14_02_vat_v_, container, false);

        return root;
    }

    public void refreshViews() {
        VatRecord data = this.data;
        ((TextView) root.findViewById(R.id.label_period)).setText(data.period >= 1
                ? FormatUtils.defaultInstance.formatQuarter(data.yq)
                : FormatUtils.defaultInstance.formatMonthLong(data.ym));

        // The three arrays are paired by index: view id i gets label i and value i. They must keep
        // the same length and order, or amounts land under the wrong labels.
        PitDetailFragment.showValues(root, new int[] {R.id.text_vat_s_pl, R.id.text_vat_s_so, R.id.text_vat_s_ue,
                        R.id.text_vat_s_ex, R.id.text_vat_c_st, R.id.text_vat_c_ot, R.id.text_vat_sum_s, R.id.text_vat_sum_c,
                        R.id.text_vat_ex_pay, R.id.text_topay, R.id.text_toret},
                new int[] {R.string.vat_s_pl, R.string.vat_s_so, R.string.vat_s_ue, R.string.vat_s_ex, R.string.vat_c_st,
                        R.string.vat_c_ot, R.string.vat_sum_s, R.string.vat_sum_c, R.string.vat_ex_pay,
                        R.string.books_topay, R.string.vat_to_ret},
                new double[] {data.sPl, data.sSo, data.sUe, data.sEx, data.cSt, data.cOt, data.sumS, data.sumC,
                        data.exPay, data.toPay, data.toRet});

        // The shared status block shows the status code, payment date, and the tax office's name
        // and account.
        PitDetailFragment.showStatus(root, data.status, data.pdate, data.txName, data.txAccount);
    }
}
