/*
 * Extends the view adapter with a swappable row list and a totals pass. The totals read the
 * document's own items, not the adapter's rows, so what the list shows and what is summed come
 * from separate lists. recalculateTotals stores the rounded sums in the document first and then
 * formats those stored values into the two views.
 */
package unnamed;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * The editor's item rows (InvoiceEditFragment.buildItemRows), shown as the document view shows
 * them, and the document's totals: net and gross values of its items (a correction's items before
 * it subtracted) into the sum views and into the document (totalNetValue net, totalGrossValue gross, as
 * the view keeps them).
 */
public class InvoiceItemAdapter extends InvoiceItemsAdapter {
    public InvoiceDocument invoice;
    public TextView sumNet;
    public TextView sumGross;
    public String grossLabel;

    public InvoiceItemAdapter(HostActivity context, ArrayList<DocumentItemRow> items, InvoiceDocument invoice, TextView sumNet,
            TextView sumGross, String grossLabel) {
        super(context, items);
        this.invoice = invoice;
        this.sumNet = sumNet;
        this.sumGross = sumGross;
        this.grossLabel = grossLabel;
    }

    public void replaceItems(ArrayList<DocumentItemRow> items) {
        // Only the reference changes; nothing here calls notifyDataSetChanged, so the list shows
        // the new rows only once something else redraws it.
        this.items = items;
    }

    public int getItemNumber(int position) {
        return items.get(position).getId();
    }

    public void recalculateTotals() {
        double net = 0, gross = 0;
        boolean correction = invoice.documentTypeCode.startsWith("+KOR");
        for (DocumentItem item : invoice.getItems()) {
            // A status of 0 or more always adds. A negative status subtracts on a correction (type
            // code starting "+KOR") and counts as 0 otherwise. Example: items of 100 and 30, the
            // second at status -1, give net 70 on a correction and 100 on any other document.
            int sign = item.status >= 0 ? 1 : correction ? -1 : 0;
            net += sign * item.netTotal;
            gross += sign * item.grossTotal;
        }
        // Rounding to two places happens before storing, so the views always show exactly the
        // stored totals.
        invoice.totalNetValue = StringUtil.roundTo(net, 2);
        invoice.totalGrossValue = StringUtil.roundTo(gross, 2);
        sumNet.setText(StringUtil.formatPrice(invoice.totalNetValue));
        sumGross.setText(StringUtil.formatPrice(invoice.totalGrossValue) + " " + grossLabel);
    }
}
