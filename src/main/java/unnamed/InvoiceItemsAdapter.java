package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradavex.pl.R;

import java.util.ArrayList;

/**
 * The item rows of the document view (InvoiceFragment.buildItemRows): number and name, CN code,
 * quantity, unit, price and tax rate, and the value; net or gross as the document's prices are
 * (highlighted), the value alone on a cost document (favorite). A row with an id below 1 stands
 * for "no items".
 */
public class InvoiceItemsAdapter extends BaseAdapter {
    public Activity context;
    public ArrayList<CostItem> items;

    public InvoiceItemsAdapter(Activity context, ArrayList<CostItem> items) {
        this.context = context;
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) v = context.getLayoutInflater().inflate(R.layout.fx_item2_doc_item_, null);
        CostItem item = items.get(position);
        v.findViewById(R.id.not_found_).setVisibility(item.getId() >= 1 ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.layout_row_).setVisibility(item.getId() >= 1 ? View.VISIBLE : View.GONE);
        ((TextView) v.findViewById(R.id.text_name)).setText(item.getType() + ". " + item.getTitle());
        TextView cn = (TextView) v.findViewById(R.id.text_cncode);
        cn.setText(item.subtitle);
        cn.setVisibility(item.subtitle.length() >= 1 ? View.VISIBLE : View.GONE);
        String count = AppUtils.instance.formatNumber(item.getAmount(), item.getAmount() != Math.floor(item.getAmount()), false) + " " + item.category;
        String price = item.isFavorite() ? "" : " × " + StringUtil.formatPrice(item.isHighlighted() ? item.getMaxAmount() : item.getMinAmount());
        ((TextView) v.findViewById(R.id.text_detail)).setText(count + price + " · " + item.getCode());
        ((TextView) v.findViewById(R.id.text_value)).setText(StringUtil.formatPrice(item.isHighlighted() ? item.getTotal() : item.getBalance()) + " " + item.getSource());
        return v;
    }
}
