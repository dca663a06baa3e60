/*
 * List adapter over VatItem rows that renders each row's id, period label, amounts to pay and to
 * return, status badge and payment date. It also lets callers look up and change rows by record
 * id. The lookups walk the list in order and match only ids of 1 or more, so an id of 0 or below
 * never finds a row. updateItem changes the item in place; as with any BaseAdapter, the list
 * redraws only after notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradavex.pl.R;

import java.util.ArrayList;

public class TaxItemAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<VatItem> items;

    public TaxItemAdapter(Context context, ArrayList<VatItem> items) {

        this.context = context;
        this.items = items;
    }

    /**
     * Returns the first matching item's date, and falls back to StringUtil's trimOrEmpty(null)
     * when no item matches.
     */
    public String getDateById(int id) {

        for(VatItem it : items) {

            if ((id >= 1) && (id == it.getId())) {

                return it.getDate();
            }
        }
        return StringUtil.instance.trimOrEmpty(null);
    }

    /**
     * Gives 0 when no item matches, a value that getView draws with the default status text and
     * badge.
     */
    public int getStatusById(int id) {

        for(VatItem it : items) {

            if ((id >= 1) && (id == it.getId())) {

                return it.getStatus();
            }
        }
        return 0;
    }

    /**
     * Only the first item with this id is changed; any later item with the same id keeps its old
     * status and date.
     */
    public void updateItem(int id, int status, String date) {

        for(VatItem it : items) {

            if ((id >= 1) && (id == it.getId())) {

                it.setStatus(status);
                it.setDate(date);
                break;
            }
        }
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Row ids here are list positions, not record ids; callers read record ids from the
        // text_id view instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View output = convertView;
        // Recycled rows are reused as they are. A new row is inflated without a parent, so the
        // layout params of its XML root are not applied.
        if (output == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            output = inflater.inflate(R.layout.fx_item6_vat_, null);
        }

        TextView textId = (TextView)output.findViewById(R.id.text_id);
        TextView textSymbol = (TextView)output.findViewById(R.id.text_symbol);
        TextView textTopay = (TextView)output.findViewById(R.id.text_topay);
        TextView textToret = (TextView)output.findViewById(R.id.text_toret);
        TextView textStatus = (TextView)output.findViewById(R.id.text_status_);
        TextView textPdate = (TextView)output.findViewById(R.id.text_pdate);

        textId.setText(Integer.toString(items.get(position).getId()));
        String symbol;
        // A periodType of 1 or more gives a quarter label; 0 or below gives the month name in long
        // form.
        if (items.get(position).getPeriodType() >= 1) {
            String q_symbol = items.get(position).getQuarterName();
            symbol = StringUtil.instance.formatQuarter(q_symbol);
        }
        else {
            symbol = items.get(position).getMonthName();
            symbol = StringUtil.instance.formatMonthLong(symbol);
        }
        textSymbol.setText(symbol);
        double topay = items.get(position).getTopay();
        double toret = items.get(position).getToret();
        textTopay.setText(StringUtil.instance.formatPrice(topay));
        textToret.setText(StringUtil.instance.formatPrice(toret));
        String status = "";
        Drawable drawable = null;
        int color = 0;
        // Statuses 2, 3 and 4 each get their own text and badge with white text. Any other value,
        // including 0, uses the status_0 text and badge with the app_black2 color.
        switch (items.get(position).getStatus()) {
            case 2:
                status = output.getResources().getString(R.string.status_2);
                drawable = output.getResources().getDrawable(R.drawable.status2x_);
                color = output.getResources().getColor(R.color.app_white);
                break;
            case 3:
                status = output.getResources().getString(R.string.status_3);
                drawable = output.getResources().getDrawable(R.drawable.status3x_);
                color = output.getResources().getColor(R.color.app_white);
                break;
            case 4:
                status = output.getResources().getString(R.string.status_4);
                drawable = output.getResources().getDrawable(R.drawable.status4x_);
                color = output.getResources().getColor(R.color.app_white);
                break;
            default:
                status = output.getResources().getString(R.string.status_0);
                drawable = output.getResources().getDrawable(R.drawable.status0x_);
                color = output.getResources().getColor(R.color.app_black2);
                break;
        }
        textStatus.setText(status);
        textStatus.setBackground(drawable);
        textStatus.setTextColor(color);
        // The date line starts hidden and is shown only when the converted date is non-empty.
        // Resetting it each time also hides a date left on a recycled row.
        int isVisible = View.GONE;
        String pdate = StringUtil.instance.toPolishDate(items.get(position).getDate());
        if (pdate.length() >= 1) {
            textPdate.setText(pdate);
            isVisible = View.VISIBLE;
        }
        textPdate.setVisibility(isVisible);

        return output;
    }
}
