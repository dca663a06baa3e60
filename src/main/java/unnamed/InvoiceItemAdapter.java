package unnamed;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * The editor's item rows (InvoiceEditFragment.buildItemRows), shown as the document view shows
 * them, and the document's totals: net and gross values of its items (a correction's items before
 * it subtracted) into the sum views and into the document (surchargeRate net, feeRate gross, as
 * the view keeps them).
 */
public class InvoiceItemAdapter extends InvoiceItemsAdapter {
    public InvoiceItem2 invoice;
    public TextView sumNet;
    public TextView sumGross;
    public String grossLabel;

    public InvoiceItemAdapter(HostActivity context, ArrayList<DocumentItemRow> items, InvoiceItem2 invoice, TextView sumNet,
            TextView sumGross, String grossLabel) {
        super(context, items);
        this.invoice = invoice;
        this.sumNet = sumNet;
        this.sumGross = sumGross;
        this.grossLabel = grossLabel;
    }

    public void replaceItems(ArrayList<DocumentItemRow> items) {
        this.items = items;
    }

    public int getItemNumber(int position) {
        return items.get(position).getId();
    }

    public void recalculateTotals() {
        double net = 0, gross = 0;
        boolean correction = invoice.recordType.startsWith("+KOR");
        for (DocumentItem item : invoice.getItems()) {
            int sign = item.status >= 0 ? 1 : correction ? -1 : 0;
            net += sign * item.netTotal;
            gross += sign * item.grossTotal;
        }
        invoice.surchargeRate = StringUtil.roundTo(net, 2);
        invoice.feeRate = StringUtil.roundTo(gross, 2);
        sumNet.setText(StringUtil.formatPrice(invoice.surchargeRate));
        sumGross.setText(StringUtil.formatPrice(invoice.feeRate) + " " + grossLabel);
    }
}
