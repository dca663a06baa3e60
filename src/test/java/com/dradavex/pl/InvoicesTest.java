/*
 * Checks the invoice lists, the invoice view and the actions started from them against the test
 * server. Each test logs in with two customers, only the first with a tax id, and adds documents
 * built by doc(), each with one item at 23%. Assertions compare list rows, read as customer and
 * net value, with the view's texts and the stored row in the invoices table. Definitions are
 * documents with def 1 and are kept out of the income list.
 */
package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.CustomerDetailFragment;
import unnamed.CustomerListFragment;
import unnamed.InvoiceAdapter;
import unnamed.InvoiceFragment;
import unnamed.InvoiceListRow;
import unnamed.InvoiceListFragment;
import unnamed.InvoiceDefinitionsFragment;
import unnamed.SalesInvoiceFragment;

public class InvoicesTest extends ServerTest {
    /** Logs in with two customers and the given documents, put in through the server's own add. */
    private void login(String... docs) throws Exception {
        registerAccount().put("customers", new JSONArray()
                .put(new JSONObject().put("id", 1).put("name", "Alfa Systemy").put("taxid", "5261041271"))
                .put(new JSONObject().put("id", 2).put("name", "Beta Handel")));
        openMain();
        addDocuments(docs);
    }

    /** A sales invoice (def 1: a definition) of one item at 23% VAT. */
    private static String doc(int customer, String mdate, String product, int count, double price, int def) {
        // def 1 makes a definition and 0 an ordinary invoice. The product text goes into the JSON
        // as written, so any quotes in it must already be escaped.
        return "\"type2\":\"+FV\", \"def\":" + def + ", \"c1id\":" + customer + ", \"mdate\":\"" + mdate + "\", \"ptid\":1, \"items\":[{\"product\":\""
                + product + "\", \"count\":" + count + ", \"unitsm\":\"szt.\", \"pnetto\":" + price + ", \"vatsm\":\"23%\"}]";
    }

    /** The customer and net value of each row. */
    private static String rows(InvoiceAdapter adapter) {
        // Each row becomes the customer name and the net value joined by a space; the assertions
        // expect a bar after each row.
        return rows(adapter, (InvoiceListRow row) -> row.clientName + " " + row.getNetValue());
    }

    private JSONObject stored() throws Exception {
        return table("invoices").getJSONObject(0);
    }

    @Test
    public void theIncomeListShowsTheInvoicesNewestFirstAndSearchAndAFilterNarrowItWithTotalsMatchingTheRows() throws Exception {
        // The nets are 1 × 100, 3 × 100 and 1 × 40. The list puts the latest date first, so the
        // order is 40, 300, 100.
        login(doc(1, "2026-03-01", "Usługa", 1, 100, 0), doc(2, "2026-03-02", "Towar", 3, 100, 0), doc(2, "2026-03-03", "Towar", 1, 40, 0));
        InvoiceListFragment list = (InvoiceListFragment) drawer(R.id.nav_inc_lst);
        assertEquals("Beta Handel 40.0|Beta Handel 300.0|Alfa Systemy 100.0|", rows(list.adapter));
        View row = list.listView.getAdapter().getView(2, null, list.listView);
        // The oldest invoice, third in the list, shows its title with number 1.
        assertEquals("Faktura VAT 1/03/2026", ((TextView) row.findViewById(R.id.text_number)).getText().toString());
        // The lowercase query still finds the customer, so the search ignores case.
        main.searchView.setQuery("beta", false);
        waitForReplies();
        assertEquals("Beta Handel 40.0|Beta Handel 300.0|", rows(list.adapter));
        toolbar(R.id.action_filter);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) filter.findViewById(R.id.filter_net1_)).setText("100");
        ((CheckBox) filter.findViewById(R.id.filter_summary_)).setChecked(true);
        ok(filter);
        // Filter and search stack: a net bound of 100 drops the 40 row, and the search has already
        // hidden the other customer.
        assertEquals("Beta Handel 300.0|", rows(list.adapter));
        assertEquals(View.VISIBLE, list.summaryLayout.getVisibility());
        // The summary covers only the shown row: 300 net, 23% of it gives 69 VAT, and 369 gross,
        // written with decimal commas.
        assertEquals("300,00|69,00|369,00", list.netText.getText() + "|" + list.vatText.getText() + "|" + list.grossText.getText());
    }

    @Test
    public void aSearchWithAQuoteFindsItsDocumentsAndIsKeptOverBack() throws Exception {
        // Each Java \\\" becomes \" in the JSON text, so both documents of the first customer
        // store the product with real quotes. The third document is a definition.
        login(doc(1, "2026-03-01", "Kurs \\\"Excel\\\"", 1, 100, 0), doc(2, "2026-03-02", "Towar", 1, 40, 0), doc(1, "2026-03-03", "Kurs \\\"Excel\\\"", 1, 90, 1));
        InvoiceListFragment list = (InvoiceListFragment) drawer(R.id.nav_inc_lst);
        main.searchView.setQuery("\"Excel\"", false);
        waitForReplies();
        tapRow(list.listView, 0);
        main.onBackPressed();
        waitForReplies();
        // After opening a row and going back, the list is rebuilt with the same quoted search.
        // Only the invoice at 100 shows, since the definition is kept out of it.
        assertEquals("Alfa Systemy 100.0|", rows(((InvoiceListFragment) active()).adapter));
        InvoiceDefinitionsFragment definitions = (InvoiceDefinitionsFragment) drawer(R.id.nav_inc_def);
        main.searchView.setQuery("\"Excel\"", false);
        waitForReplies();
        // The definitions list, searched the same way, shows only the definition at 90.
        assertEquals("Alfa Systemy 90.0|", rows(definitions.invoiceAdapter));
    }

    @Test
    public void theViewShowsTheStoredItemsAndTotals() throws Exception {
        login(doc(1, "2026-03-01", "Usługa serwisowa", 2, 150, 0));
        InvoiceFragment view = firstInvoice();
        assertTrue(view instanceof SalesInvoiceFragment);
        assertEquals("Faktura VAT 1/03/2026", view.titleText.getText() + " " + view.numberText.getText());
        // The tax id is shown after an NIP prefix.
        assertEquals("Alfa Systemy|NIP: 5261041271", view.customer1Name.getText() + "|" + view.customer1TaxId.getText());
        View item = view.itemsList.getAdapter().getView(0, null, view.itemsList);
        assertEquals("1. Usługa serwisowa", ((TextView) item.findViewById(R.id.text_name)).getText().toString());
        // Count, unit, net unit price and rate share one line. The value is 2 × 150 = 300 net, and
        // the gross is 300 × 1.23 = 369.
        assertEquals("2 szt. × 150,00 · 23%", ((TextView) item.findViewById(R.id.text_detail)).getText().toString());
        assertEquals("300,00 PLN", ((TextView) item.findViewById(R.id.text_value)).getText().toString());
        assertEquals("300,00|369,00 brutto", view.sumVatNet.getText() + "|" + view.sumVatGross.getText());
    }

    @Test
    public void theStatusAndTheLabelChangeOnTheServerAndOnScreen() throws Exception {
        login(doc(1, "2026-03-01", "Usługa", 1, 100, 0));
        InvoiceFragment view = firstInvoice();
        view.status.performClick();
        pickStatus(2, LocalDate.of(2026, 3, 20));
        // The picked status and its date are stored at once, with no save step.
        assertEquals("2|2026-03-20", stored().getInt("status") + "|" + stored().getString("pdate"));
        assertEquals(main.getString(R.string.status_2), view.status.getText().toString());
        view.colorLabel.performClick();
        ListView labels = ShadowAlertDialog.getLatestAlertDialog().getListView();
        ImageView swatch = labels.getAdapter().getView(1, null, labels).findViewById(R.id.label_color_);
        // The second row of the label dialog shows its color as a SRC_ATOP filter on the swatch.
        assertEquals(new PorterDuffColorFilter(0xffe53935, PorterDuff.Mode.SRC_ATOP), swatch.getDrawable().getColorFilter());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForReplies();
        // Label 1 is stored on the server and is also set on the view's invoice object.
        assertEquals("1|1", stored().getInt("label") + "|" + view.invoice.documentLabelId);
        main.onBackPressed();
        waitForReplies();
        InvoiceListFragment list = (InvoiceListFragment) active();
        // Back on the list, the first row already has the new status and label.
        assertEquals("2|1", list.adapter.items.get(0).getStatus() + "|" + list.adapter.items.get(0).getLabel());
        // A long press on a list row opens the same status picker, and its change reaches both the
        // server and the row.
        longPressRow(list.listView, 0);
        pickStatus(4, LocalDate.of(2026, 3, 20));
        assertEquals("4|4", stored().getInt("status") + "|" + list.adapter.items.get(0).getStatus());
    }

    @Test
    public void aConfirmedDeleteRemovesTheInvoice() throws Exception {
        login(doc(1, "2026-03-01", "Usługa", 1, 100, 0));
        InvoiceFragment view = firstInvoice();
        view.deleteButton.performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, table("invoices").length());
        InvoiceListFragment list = (InvoiceListFragment) active();
        // After the delete, the table is empty and the list is active again. Its first item has id
        // -1 instead of the invoice's id.
        assertEquals(-1, list.adapter.items.get(0).getId());
    }

    @Test
    public void aDefinitionShowsInTheDefinitionsListOnly() throws Exception {
        login(doc(1, "2026-03-01", "Abonament", 1, 100, 1), doc(2, "2026-03-02", "Towar", 1, 40, 0));
        // The income list leaves out the definition and shows only the invoice.
        assertEquals("Beta Handel 40.0|", rows(((InvoiceListFragment) drawer(R.id.nav_inc_lst)).adapter));
        InvoiceDefinitionsFragment definitions = (InvoiceDefinitionsFragment) drawer(R.id.nav_inc_def);
        assertEquals(1, definitions.invoiceAdapter.getCount());
        // In the definitions list, a definition shows a generated name in place of a document
        // number.
        assertEquals("Definicja 1", definitions.invoiceAdapter.items.get(0).getNumber());
        InvoiceFragment view = (InvoiceFragment) tapRow(definitions.invoicesList, 0);
        // Opened from that list, the view shows the extra button row for definitions.
        assertEquals(View.VISIBLE, view.buttonsDef2Layout.getVisibility());
    }

    @Test
    public void theCustomerViewListsThatCustomersInvoices() throws Exception {
        login(doc(1, "2026-03-01", "Usługa", 1, 100, 0), doc(2, "2026-03-02", "Towar", 1, 40, 0));
        ((CustomerDetailFragment) tapRow(((CustomerListFragment) drawer(R.id.nav_fld_cst)).listView, 0)).invoiceListButton.performClick();
        waitForReplies();
        assertEquals("Beta Handel 40.0|", rows(((InvoiceListFragment) active()).adapter));
    }
}
