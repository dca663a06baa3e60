/*
 * Lists products in an AdapterView, one row per list entry, and uses the position as the row id.
 * getView reuses a recycled row when it gets one, or inflates a new one, then fills it from the
 * product at that position. A product with an id of -1 or less shows only its id and a not-found
 * message; any other product shows name, optional description, price, currency, tax and unit
 * lines.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradavex.pl.R;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {
    /**
     * <summary> Context used to inflate the item views </summary>
     */
    public Context context;

    /**
     * <summary> List of products </summary>
     */
    public ArrayList<Product> products;

    public ProductListAdapter(Context passed, ArrayList<Product> list) {
        context = passed;
        products = list;
    }

    @Override
    public int getCount() {
        // The row count follows the list passed to the constructor, which is held by reference.
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not product ids, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View componentView = convertView;

        // A recycled row keeps the previous row's texts and visibility, which is why both branches
        // below set the visibility of every view they use.
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            componentView = inflater.inflate(R.layout.fx_item4_product_, null);
        }

        TextView idTextView = (TextView) componentView.findViewById(R.id.text_id);
        TextView name_textView = (TextView) componentView.findViewById(R.id.text_name);
        TextView desc_textView = (TextView) componentView.findViewById(R.id.text_desc);
        TextView price_textView = (TextView) componentView.findViewById(R.id.text_price);
        TextView curr_textView = (TextView) componentView.findViewById(R.id.text_curr);
        TextView vat_textView = (TextView) componentView.findViewById(R.id.text_vatsm);
        TextView unit_textView = (TextView) componentView.findViewById(R.id.text_unitsm);
        TextView errorView = (TextView) componentView.findViewById(R.id.not_found_);
        double price, alt_price;
        int id;

        id = products.get(position).getId();
        String tmp = "";
        String rateText = "";
        String unitText = "";

        // The id is shown in both branches, including for ids of -1 or less.
        idTextView.setText(Integer.toString(id));

        if (id > -1) {
            name_textView.setText(
                    StringUtil.shared.collapseWhitespace(products.get(position).getName(0)));
            // Set explicitly because a recycled not-found row has it hidden.
            name_textView.setVisibility(View.VISIBLE);

            tmp = StringUtil.shared.collapseWhitespace(products.get(position).getDescription(0));
            if (tmp.length() >= 1) {
                desc_textView.setText(tmp);
                desc_textView.setVisibility(View.VISIBLE);
            } else {
                desc_textView.setVisibility(View.GONE);
            }

            price = products.get(position).getNetPrice();
            alt_price = products.get(position).getGrossPrice();
            String currency = products.get(position).getCurrency();

            // When net and gross differ both are shown, net first and gross in parentheses: net
            // 100.0 and gross 123.0 give the formatted 100 followed by the formatted 123 in
            // brackets. Equal prices show one value.
            if (price != alt_price) {
                tmp = StringUtil.shared.formatPrice(price) +
                        " (" + StringUtil.shared.formatPrice(alt_price) + ")";
            } else {
                tmp = StringUtil.shared.formatPrice(price);
            }

            price_textView.setText(tmp);
            price_textView.setVisibility(View.VISIBLE);
            curr_textView.setText(StringUtil.shared.collapseWhitespace(currency));
            curr_textView.setVisibility(View.VISIBLE);

            // rateText (the tax rate) feeds vat_textView and unitText feeds unit_textView.
            rateText = StringUtil.shared.collapseWhitespace(products.get(position).getVatSymbol());
            unitText = StringUtil.shared.collapseWhitespace(products.get(position).getUnit());

            // The label goes in front only when a rate exists; a rate of 23 becomes the localized
            // tax-rate label, a space and 23.
            if (rateText.length() >= 1) {
                rateText = componentView.getResources().getString(R.string.product_taxrate) + " " + rateText;
                vat_textView.setVisibility(View.VISIBLE);
            } else {
                vat_textView.setVisibility(View.GONE);
            }

            // The tax note follows the rate in parentheses, or stands alone if there is no rate,
            // and then shows vat_textView too.
            tmp = StringUtil.shared.collapseWhitespace(products.get(position).getGtuCode());

            if (tmp.length() >= 1) {
                if (rateText.length() >= 1) {
                    rateText = rateText + " (" + tmp + ")";
                } else {
                    rateText = tmp;
                    vat_textView.setVisibility(View.VISIBLE);
                }
            }

            // The text is set even when empty, so a recycled row never keeps the previous
            // product's tax line.
            vat_textView.setText(rateText);

            // The unit line follows the same rule: label plus unit when present, otherwise hidden.
            if (unitText.length() >= 1) {
                unitText = componentView.getResources().getString(R.string.product_unit2) + " " + unitText;
                unit_textView.setVisibility(View.VISIBLE);
            } else {
                unit_textView.setVisibility(View.GONE);
            }
            unit_textView.setText(unitText);

            errorView.setVisibility(View.GONE);
        } else {
            // Not-found rows hide every detail view and show only the error view, whatever the
            // recycled row showed before.
            name_textView.setVisibility(View.GONE);
            desc_textView.setVisibility(View.GONE);
            price_textView.setVisibility(View.GONE);
            curr_textView.setVisibility(View.GONE);
            vat_textView.setVisibility(View.GONE);
            unit_textView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }

        return componentView;
    }
}
