/*
 * Fills the views of the sales, definition and cost lists from a list of InvoiceListRow. It also
 * lets the status and label dialogs read or change a row by its document id. getView reuses a row
 * view when it can and fills number, date, customer, tax id, value, status, payment date and
 * label. A row with an id below 1 shows only the "not found" layout. The changes made through
 * setItemStatus and setItemLabel stay in the rows, so they show after the list is redrawn.
 */
package unnamed;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.pl.DictionaryLoader;
import com.dradavex.pl.R;

import java.util.ArrayList;

/**
 * The rows of the document lists (sales, definitions, costs): number, date, customer, gross
 * value, status and label. Rows are found by document id; a row with an id below 1 is the
 * "nothing found" row.
 */
public class InvoiceAdapter extends BaseAdapter {
    /**
     * These arrays run in parallel, indexed by status 0 to 5. getView clamps the status into that
     * range before using it.
     */
    public static final int[] STATUS_ICONS = {R.drawable.status0x_, R.drawable.status1x_, R.drawable.status2x_,
            R.drawable.status3x_, R.drawable.status4x_, R.drawable.status5x_};
    public static final int[] STATUS_NAMES = {R.string.status_0, R.string.status_1, R.string.status_2,
            R.string.status_3, R.string.status_4, R.string.status_5};

    public Activity context;
    public ArrayList<InvoiceListRow> items;
    // true on the cost list.
    public boolean costs;

    public InvoiceAdapter(Activity context, ArrayList<InvoiceListRow> items, boolean costs) {
        this.context = context;
        this.items = items;
        this.costs = costs;
    }

    /**
     * A linear scan in list order that returns the first row with that id. An id below 1 never
     * matches, so it gives null even for the "not found" row.
     */
    public InvoiceListRow findById(int id) {
        for (InvoiceListRow item : items) {
            if (id >= 1 && item.getId() == id) return item;
        }
        return null;
    }

    /** 1 for a cost document (the status dialog's cost list), else 0. */
    public int getCostFlag(int id) {
        return findById(id) != null && findById(id).isCostDocument() ? 1 : 0;
    }

    /**
     * An id that is not in the list gives 0, the same as a row with status 0.
     */
    public int getPaymentStatus(int id) {
        return findById(id) == null ? 0 : findById(id).getStatus();
    }

    public String getPaymentDate(int id) {
        return findById(id) == null ? "" : findById(id).getPaymentDate();
    }

    public int getLabelId(int id) {
        return findById(id) == null ? 0 : findById(id).getLabel();
    }

    /**
     * Does nothing when the id is not listed. The list only shows the change after
     * notifyDataSetChanged or a redraw.
     */
    public void setItemStatus(int id, int status, String paymentDate) {
        InvoiceListRow item = findById(id);
        if (item != null) {
            item.setStatus(status);
            item.setPaymentDate(paymentDate);
        }
    }

    public void setItemLabel(int id, int label) {
        if (findById(id) != null) findById(id).setLabel(label);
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
        // A recycled view still holds the last row's values. Every field below is set again, and
        // hidden parts are hidden again, for that reason.
        if (v == null) v = context.getLayoutInflater().inflate(R.layout.fx_item1_invoice_, null);
        InvoiceListRow item = items.get(position);
        ((TextView) v.findViewById(R.id.text_id)).setText(Integer.toString(item.getId()));
        // not_found_ and layout_row_ always get opposite visibility, so exactly one of them shows.
        v.findViewById(R.id.not_found_).setVisibility(item.getId() >= 1 ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.layout_row_).setVisibility(item.getId() >= 1 ? View.VISIBLE : View.GONE);
        // The "not found" row stops here, so its empty fields are never formatted.
        if (item.getId() < 1) return v;
        ((TextView) v.findViewById(R.id.text_number)).setText(StringUtil.trimOrEmpty(item.getTitle() + " " + item.getNumber()));
        ((TextView) v.findViewById(R.id.text_date)).setText(StringUtil.toPolishDate(item.getDate()));
        ((TextView) v.findViewById(R.id.text_name)).setText(item.getShortClientName(40));
        ((TextView) v.findViewById(R.id.text_taxid)).setText(item.formatWithTaxId(context.getString(R.string.invoice_cutomer_taxid)));
        // A cost shows its description.
        TextView desc = (TextView) v.findViewById(R.id.text_desc_);
        desc.setText(item.getShortDescription(60));
        // Only the cost list shows the description, and only when there is one.
        desc.setVisibility(costs && item.getShortDescription(60).length() >= 1 ? View.VISIBLE : View.GONE);
        ((TextView) v.findViewById(R.id.text_value)).setText(StringUtil.formatPrice(item.getGrossValue()) + " " + item.getCurrency());
        // Definitions have no status (-1).
        TextView status = (TextView) v.findViewById(R.id.text_status_);
        // A status outside 0 to 5 takes slot 0's name and icon. For example, status 7 shows the
        // status 0 name, and status -1 shows slot 0 but the view is hidden on the next line.
        int s = item.getStatus() >= 0 && item.getStatus() <= 5 ? item.getStatus() : 0;
        status.setVisibility(item.getStatus() >= 0 ? View.VISIBLE : View.GONE);
        status.setText(STATUS_NAMES[s]);
        status.setBackgroundResource(STATUS_ICONS[s]);
        // Statuses 0 and 5 get dark text, and the others get white.
        status.setTextColor(context.getResources().getColor(s == 0 || s == 5 ? R.color.app_black2 : R.color.app_white));
        TextView pdate = (TextView) v.findViewById(R.id.text_pdate_);
        pdate.setText(StringUtil.toPolishDate(item.getPaymentDate()));
        // The payment date shows only on rows that have a status and a non-empty date.
        pdate.setVisibility(item.getStatus() >= 0 && item.getPaymentDate().length() >= 1 ? View.VISIBLE : View.GONE);
        // The label shows in its colour from the labels dictionary.
        String color = item.getLabel() >= 1 ? DictionaryLoader.instance.lookupLabel(DictionaryLoader.DictionaryKind.labels_, item.getLabel()) : null;
        ImageView label = (ImageView) v.findViewById(R.id.label_color_);
        label.setVisibility(color != null && color.length() >= 1 ? View.VISIBLE : View.GONE);
        // The colour is applied only when the view is visible, so parseColor never gets a null or
        // empty value.
        if (label.getVisibility() == View.VISIBLE) label.setColorFilter(StringUtil.parseColor(color), PorterDuff.Mode.SRC_ATOP);
        return v;
    }
}
