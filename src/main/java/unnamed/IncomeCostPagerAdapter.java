/*
 * Pager adapter with one page per StatusType constant; each page shows an income amount and a cost
 * amount with their currency. instantiateItem inflates the status's layout, stores its four text
 * views in the adapter's fields, sets the currency and calls updateAmounts, which reads
 * AccountSummary.defaultInstance. Every instantiation overwrites those fields, so updateAmounts
 * writes into the views of the page built most recently, whatever position it is given. Position 0
 * shows last month's figures from the monthly JSON lists, and other positions show the overall
 * totals.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dradavex.pl.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class IncomeCostPagerAdapter extends PagerAdapter {

    public Context context = null;

    public TextView incomeText;
    public TextView incomeCurrencyText;
    public TextView costText;
    public TextView costCurrencyText;

    public IncomeCostPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // Positions index StatusType.values() directly, so the number and order of pages follow
        // the enum's constants.
        return StatusType.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        StatusType status = StatusType.values()[position];

        // The layout is inflated with attachToRoot false and added to the collection by hand
        // below. The returned layout is the page key that isViewFromObject compares by identity.
        ViewGroup layout = (ViewGroup) LayoutInflater.from (context)
                .inflate (status.getLayoutResId(), collection, false );

        incomeText = (TextView) layout.findViewById(R.id.txt_inc_);
        incomeCurrencyText = (TextView) layout.findViewById(R.id.txt_inc_curr_);

        costText = (TextView) layout.findViewById(R.id.txt_cst_);
        costCurrencyText = (TextView) layout.findViewById(R.id.txt_cst_curr_);

        // The trimmed currency is shown when it is non-empty and is not the very same String
        // object as defaultCurrency (!= compares references). Otherwise defaultCurrency is shown.
        String defCurrency = FormatUtils.defaultInstance.trimOrEmpty(AccountSummary.defaultInstance.currency);
        if (defCurrency.length() >= 1 && defCurrency != AccountSummary.defaultInstance.defaultCurrency) {
            incomeCurrencyText.setText (defCurrency);
            costCurrencyText.setText (defCurrency);
        } else {
            incomeCurrencyText.setText (AccountSummary.defaultInstance.defaultCurrency);
            costCurrencyText.setText (AccountSummary.defaultInstance.defaultCurrency);
        }

        updateAmounts(position);

        collection.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Position 1 or more shows the overall totals. Otherwise the amounts are first set to zero,
     * then the previous month's entry in each monthly list replaces them.
     */
    public void updateAmounts(int position) {

        // Returns before the first page exists, when there are no views to fill.
        if (incomeText == null || costText == null) {
            return;
        }

        if (position >= 1) {
            incomeText.setText(
                    FormatUtils.defaultInstance.formatPrice(AccountSummary.defaultInstance.incomeTotal));
            costText.setText(
                    FormatUtils.defaultInstance.formatPrice(AccountSummary.defaultInstance.costTotal));
        } else {
            String text;

            // Zero is written first, so a month with no matching row shows 0 rather than the text
            // shown before.
            incomeText.setText(FormatUtils.defaultInstance.formatPrice(0.0));
            costText.setText(FormatUtils.defaultInstance.formatPrice(0.0));

            // the previous month, 1-based
            int year = Calendar.getInstance().get(Calendar.YEAR);
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1 - 1;

            // Calendar.MONTH counts January as 0, so it already equals the previous month's
            // 1-based number. In March it is 2 (February). In January it is 0, which wraps to 12
            // of the year before.
            if (month <= 0) {
                month = 12;
                year--;
            }

            // Each part is left-padded with zeros and cut to its last digits: four for the year,
            // two for the month. Month 3 becomes "003", then "03", so the key reads "y", the
            // four-digit year, then "m03".
            text = "0000" + Integer.toString(year);
            String yearKey = FormatUtils.defaultInstance
                    .trimOrEmpty(text)
                    .substring(text.length() - 4);

            text = "00" + Integer.toString(month);
            String monthKey = FormatUtils.defaultInstance
                    .trimOrEmpty(text)
                    .substring(text.length() - 2);

            String key = ("y" + yearKey + "m" + monthKey).trim();
            // Always true, since the key starts with "y".
            if (key.length() >= 1) {

                JSONArray array;
                JSONArray row;

                array = null;
                try {
                    array = AccountSummary.defaultInstance.monthlyIncome;
                } catch(Exception exception) {
                    // just leave gracefully..
                    return;
                }

                if (array != null && array.length() >= 1) {

                    // Each row is expected to be a JSON array of key then amount. A row that is
                    // not an array, or whose first item cannot be read as a string, is skipped.
                    // The break makes the first matching row win.
                    for (int index = 0, length = array.length(); index < length; index++) {

                        row = null;

                        try {
                            row = array.getJSONArray(index);
                        } catch (Exception exception) {
                            // just skip..
                            continue;
                        }

                        if (row != null) {

                            text = "";
                            try {
                                text = FormatUtils.defaultInstance
                                        .trimOrEmpty (row.getString (0));
                            } catch (JSONException exception) {
                                // just skip..
                                continue;
                            }

                            if (text.equals (key)) {

                                double x = 0.0;

                                try {
                                    // A missing or non-numeric amount leaves x at 0.0, and that
                                    // zero is displayed.
                                    x = row.getDouble (1);
                                } catch (Exception exception2) {
                                    // just take zero..
                                }

                                text = FormatUtils.defaultInstance.formatPrice (x);
                                incomeText.setText (text);

                                break;

                            }

                        }
                    }

                }


                // Repeats the same lookup against monthlyCost, writing into costText. The income
                // text set above stays as it is.
                array = null;
                try {
                    array = AccountSummary.defaultInstance.monthlyCost;
                } catch(Exception exception) {
                    // just leave gracefully..
                    return;
                }

                if (array != null && array.length() >= 1) {

                    for (int index = 0, length = array.length(); index < length; index++) {

                        row = null;

                        try {
                            row = array.getJSONArray(index);
                        } catch (Exception exception) {
                            // just skip..
                            continue;
                        }

                        if (row != null) {

                            text = "";
                            try {
                                text = FormatUtils.defaultInstance
                                        .trimOrEmpty (row.getString (0));
                            } catch (JSONException exception) {
                                // just skip..
                                continue;
                            }

                            if (text.equals (key)) {

                                double x = 0.0;

                                try {
                                    x = row.getDouble (1);
                                } catch (Exception exception2) {
                                    // just take zero..
                                }

                                text = FormatUtils.defaultInstance.formatPrice (x);
                                costText.setText (text);

                                break;

                            }

                        }
                    }

                }

            }
        }


    }

}
