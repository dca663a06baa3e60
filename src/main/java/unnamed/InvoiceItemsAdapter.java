/*
 * Binds each DocumentItemRow to one row layout, reusing the view the list passes back. Every call
 * sets both the placeholder state and the item state, so a reused row never keeps what it showed
 * for another position. Prices and values come from either the gross or the net getters, one check
 * per row.
 */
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
 * (grossPrices), the value alone on a cost document (costDocument). A row with an id below 1 stands
 * for "no items".
 */
public class InvoiceItemsAdapter extends BaseAdapter {
    public Activity context;
    public ArrayList<DocumentItemRow> items;

    public InvoiceItemsAdapter(Activity context, ArrayList<DocumentItemRow> items) {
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
        // The position is the id, so ids belong to places in the list, not to items, and shift
        // whenever the rows change.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A passed-in view is reused as is. Inflating with a null parent drops the layout_*
        // attributes of the layout's root.
        if (v == null) v = context.getLayoutInflater().inflate(R.layout.fx_item2_doc_item_, null);
        DocumentItemRow item = items.get(position);
        // Both visibilities are set on every call because a reused view may still be in the other
        // state.
        v.findViewById(R.id.not_found_).setVisibility(item.getId() >= 1 ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.layout_row_).setVisibility(item.getId() >= 1 ? View.VISIBLE : View.GONE);
        ((TextView) v.findViewById(R.id.text_name)).setText(item.getNumber() + ". " + item.getTitle());
        TextView cn = (TextView) v.findViewById(R.id.text_cncode);
        cn.setText(item.cnCode);
        // An empty CN code hides its line instead of leaving a blank gap; a null code would throw
        // here.
        cn.setVisibility(item.cnCode.length() >= 1 ? View.VISIBLE : View.GONE);
        // The second argument is true only for a fractional quantity: false for 2.0, true for 2.5.
        String count = AppUtils.instance.formatNumber(item.getQuantity(), item.getQuantity() != Math.floor(item.getQuantity()), false) + " " + item.unit;
        // On a cost document the price part is empty, leaving "quantity unit · tax".
        String price = item.isCostDocument() ? "" : " × " + StringUtil.formatPrice(item.hasGrossPrices() ? item.getGrossPrice() : item.getNetPrice());
        ((TextView) v.findViewById(R.id.text_detail)).setText(count + price + " · " + item.getTaxName());
        ((TextView) v.findViewById(R.id.text_value)).setText(StringUtil.formatPrice(item.hasGrossPrices() ? item.getGrossValue() : item.getNetValue()) + " " + item.getCurrency());
        return v;
    }
}
