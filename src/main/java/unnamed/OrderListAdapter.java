/*
 * Backs an Android list of orders. Each row shows the order id, a quarter or month period label,
 * the sum and the amount to pay, a coloured status badge, and a pay date that is hidden when
 * empty. The id lookups and updateItem scan the shared items list in order and stop at the first
 * item with a matching id, and only ids of 1 or more can match. updateItem changes an item in
 * place and does not refresh the view itself.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradavex.pl.R;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
	public Context context;
    public ArrayList<OrderItem> items;

	public OrderListAdapter(Context context, ArrayList<OrderItem> items) {
		this.context = context;
        this.items = items;
	}

	/**
	 * Returns the pay date of the first item whose id matches. When nothing matches, or when the
	 * id is 0 or negative, it falls through to StringUtil.trimOrEmpty(null).
	 */
	public String getPayDateById(int id) {
		for (OrderItem i : items) {
			if (id >= 1 && id == i.getId()) {
				return i.getPayDate();
			}
		}
		return StringUtil.trimOrEmpty(null);
	}

    /**
     * Returns 0 when no item matches or the id is below 1, so the caller cannot tell a missing
     * order from one whose status is 0.
     */
    public int getStatusById(int id) {
        int ret = 0;

        for (OrderItem i : items) {
            if (id >= 1 && id == i.getId()) {
                ret = i.getStatus(); break;
            }
        }

        return ret;
    }

    /**
     * Changes only the first matching item. An unknown id, or one below 1, leaves the list
     * untouched.
     */
    public void updateItem(int id, int status, String payDate) {
        OrderItem it = null;

        for (OrderItem i : items) {
            if (id >= 1 && id == i.getId()) {
                it = i; break;
            }
        }

        if (it != null) {
            it.setStatus(status);
            it.setPayDate(payDate);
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
		// The row position serves as the item id, so ids move when the list is reordered or
		// shrinks.
		return position;
	}
 
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
  
		// A recycled row is reused as it is. A new one is inflated without a parent only when
		// convertView is null.
		if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.fx_item5_pit_, null);
		}

		TextView textId = (TextView) v.findViewById(R.id.text_id);
		TextView textSymbol = (TextView) v.findViewById(R.id.text_symbol);
        TextView textTopay = (TextView) v.findViewById(R.id.text_topay);
		TextView textSum = (TextView) v.findViewById(R.id.text_sum);
        TextView textStatus = (TextView) v.findViewById(R.id.text_status_);
        TextView textPayDate = (TextView) v.findViewById(R.id.text_pdate);

		textId.setText(Integer.toString(items.get(position).getId()));
		String constr;

		// A periodType of 1 or more selects the quarter label. Any other value, such as 0, formats
		// the month period instead.
		if (items.get(position).getPeriodType() >= 1) {
            String per = items.get(position).getQuarterPeriod();
            constr = StringUtil.formatQuarter(per);
		}
		else {	
			String am = items.get(position).getMonthPeriod();
			constr = StringUtil.formatMonthLong(am);
		}
		textSymbol.setText(constr);

		double val = items.get(position).getSum();
        double tpay = items.get(position).getToPay();
        textTopay.setText(StringUtil.formatPrice(tpay));
		textSum.setText(StringUtil.formatPrice(val));

        String statusStr = "";
        Drawable dr = null;
        int textColor = 0;
        // Status 0 and every unlisted value, such as 1 or 5, fall to the default branch with the
        // status_0 text and dark text colour. Statuses 2, 3 and 4 each get their own text and
        // drawable, with white text.
        switch (items.get(position).getStatus()) {
            case 0:
            default:
                statusStr = v.getResources().getString(R.string.status_0);
                dr = v.getResources().getDrawable(R.drawable.status0x_);
                textColor = v.getResources().getColor(R.color.app_black2);
            break;

            case 2:
                statusStr = v.getResources().getString(R.string.status_2);
                dr = v.getResources().getDrawable(R.drawable.status2x_);
                textColor = v.getResources().getColor(R.color.app_white);
            break;

            case 3:
                statusStr = v.getResources().getString(R.string.status_3);
                dr = v.getResources().getDrawable(R.drawable.status3x_);
                textColor = v.getResources().getColor(R.color.app_white);
            break;
            case 4:
                statusStr = v.getResources().getString(R.string.status_4);
                dr = v.getResources().getDrawable(R.drawable.status4x_);
                textColor = v.getResources().getColor(R.color.app_white);
                break;
        }

        textStatus.setText(statusStr);
        textStatus.setBackground(dr);
        textStatus.setTextColor(textColor);

        // Visibility is set on every call because rows are recycled, so a row that had hidden its
        // date would otherwise stay hidden for an order that has one. For example, an empty
        // converted date gives GONE.
        String pd = StringUtil.toPolishDate(items.get(position).getPayDate());
        int vis = View.VISIBLE;
        if (pd.length() >= 1) {
            textPayDate.setText(pd); vis = View.VISIBLE;
        }
        else {
            vis = View.GONE;
        }
        textPayDate.setVisibility(vis);

		return v;
	}

}
