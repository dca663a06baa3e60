package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import unnamed.ApiTask;
import unnamed.BaseFragment;
import unnamed.CustomerDetailFragment;
import unnamed.CustomerListFragment;
import unnamed.InvoiceAdapter;
import unnamed.InvoiceFragment;
import unnamed.InvoiceItem3;
import unnamed.InvoiceListFragment;
import unnamed.InvoicesFragment;
import unnamed.ShowInvoiceAction;

public class InvoicesTest extends ServerTest {
    private a02_main_ main;

    /** Logs in with two customers and the given documents, put in through the server's own add. */
    private void login(String... docs) throws Exception {
        register("a@b.pl", "haslo123");
        JSONObject account = server.store.account("a@b.pl");
        account.getJSONObject("company").put("setupDone", 1);
        account.getJSONObject("tables").put("customers", new JSONArray()
                .put(new JSONObject().put("id", 1).put("name", "Alfa Systemy").put("taxid", "5261041271"))
                .put(new JSONObject().put("id", 2).put("name", "Beta Handel")));
        saveLogin("a@b.pl", "haslo123");
        AppController.defaultInstance.mode = 1;
        main = next(start(), a02_main_.class);
        for (String doc : docs) assertEquals(1, new JSONObject(ApiTask.post("invoices", "{\"action\":\"add\", " + doc + "}")).getInt("ok"));
    }

    /** A sales invoice (def 1: a definition) of one item at 23% VAT. */
    private static String doc(int customer, String mdate, String product, int count, double price, int def) {
        return "\"type2\":\"+FV\", \"def\":" + def + ", \"c1id\":" + customer + ", \"mdate\":\"" + mdate + "\", \"ptid\":1, \"items\":[{\"product\":\""
                + product + "\", \"count\":" + count + ", \"unitsm\":\"szt.\", \"pnetto\":" + price + ", \"vatsm\":\"23%\"}]";
    }

    private BaseFragment drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitForReplies();
        return active();
    }

    private BaseFragment active() {
        return AppController.defaultInstance.findActiveFragment(main);
    }

    /** The customer and net value of each row. */
    private static String rows(InvoiceAdapter adapter) {
        StringBuilder b = new StringBuilder();
        for (InvoiceItem3 row : adapter.items) b.append(row.clientName).append(' ').append(row.getNetValue()).append('|');
        return b.toString();
    }

    private InvoiceFragment open(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        waitForReplies();
        return (InvoiceFragment) active();
    }

    private JSONObject stored() throws Exception {
        return server.store.account("a@b.pl").getJSONObject("tables").getJSONArray("invoices").getJSONObject(0);
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForReplies();
    }

    @Test
    public void theIncomeListShowsTheInvoicesNewestFirst() throws Exception {
        login(doc(1, "2026-03-01", "Usługa", 1, 100, 0), doc(2, "2026-03-05", "Towar", 2, 50, 0));
        InvoiceListFragment list = (InvoiceListFragment) drawer(R.id.nav_inc_lst);
        assertEquals("Beta Handel 100.0|Alfa Systemy 100.0|", rows(list.adapter));
        View row = list.listView.getAdapter().getView(1, null, list.listView);
        assertEquals("Faktura VAT 1/03/2026", ((TextView) row.findViewById(R.id.text_number)).getText().toString());
    }

    @Test
    public void searchAndAFilterNarrowTheListAndTheTotalsMatchTheRows() throws Exception {
        login(doc(1, "2026-03-01", "Usługa", 1, 100, 0), doc(2, "2026-03-02", "Towar", 3, 100, 0), doc(2, "2026-03-03", "Towar", 1, 40, 0));
        InvoiceListFragment list = (InvoiceListFragment) drawer(R.id.nav_inc_lst);
        main.searchView.setQuery("beta", false);
        waitForReplies();
        assertEquals("Beta Handel 40.0|Beta Handel 300.0|", rows(list.adapter));
        shadowOf(main).clickMenuItem(R.id.action_filter);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) filter.findViewById(R.id.filter_net1_)).setText("100");
        ((CheckBox) filter.findViewById(R.id.filter_summary_)).setChecked(true);
        ok(filter);
        assertEquals("Beta Handel 300.0|", rows(list.adapter));
        assertEquals(View.VISIBLE, list.summaryLayout.getVisibility());
        assertEquals("300,00|69,00|369,00", list.netText.getText() + "|" + list.vatText.getText() + "|" + list.grossText.getText());
    }

    @Test
    public void theViewShowsTheStoredItemsAndTotals() throws Exception {
        login(doc(1, "2026-03-01", "Usługa serwisowa", 2, 150, 0));
        InvoiceFragment view = open(((InvoiceListFragment) drawer(R.id.nav_inc_lst)).listView, 0);
        assertTrue(view instanceof ShowInvoiceAction);
        assertEquals("Faktura VAT 1/03/2026", view.titleText.getText() + " " + view.numberText.getText());
        assertEquals("Alfa Systemy|NIP: 5261041271", view.customer1Name.getText() + "|" + view.customer1TaxId.getText());
        View item = view.itemsList.getAdapter().getView(0, null, view.itemsList);
        assertEquals("1. Usługa serwisowa", ((TextView) item.findViewById(R.id.text_name)).getText().toString());
        assertEquals("2 szt. × 150,00 · 23%", ((TextView) item.findViewById(R.id.text_detail)).getText().toString());
        assertEquals("300,00 PLN", ((TextView) item.findViewById(R.id.text_value)).getText().toString());
        assertEquals("300,00|369,00 brutto", view.sumVatNet.getText() + "|" + view.sumVatGross.getText());
    }

    /** Picks the i-th status of the status dialog, then the date 2026-03-20. */
    private void pickStatus(int i) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 2, 20);
        ok(date);
    }

    @Test
    public void theStatusAndTheLabelChangeOnTheServerAndOnScreen() throws Exception {
        login(doc(1, "2026-03-01", "Usługa", 1, 100, 0));
        InvoiceFragment view = open(((InvoiceListFragment) drawer(R.id.nav_inc_lst)).listView, 0);
        view.status.performClick();
        pickStatus(2);
        assertEquals("2|2026-03-20", stored().getInt("status") + "|" + stored().getString("pdate"));
        assertEquals(main.getString(R.string.status_2), view.status.getText().toString());
        view.colorLabel.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForReplies();
        assertEquals("1|1", stored().getInt("label") + "|" + view.invoice.batchCount);
        main.onBackPressed();
        waitForReplies();
        InvoiceListFragment list = (InvoiceListFragment) active();
        assertEquals("2|1", list.adapter.items.get(0).getStatus() + "|" + list.adapter.items.get(0).getLabel());
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, list.adapter.getView(0, null, list.listView), 0, 0);
        pickStatus(4);
        assertEquals("4|4", stored().getInt("status") + "|" + list.adapter.items.get(0).getStatus());
    }

    @Test
    public void aConfirmedDeleteRemovesTheInvoice() throws Exception {
        login(doc(1, "2026-03-01", "Usługa", 1, 100, 0));
        InvoiceFragment view = open(((InvoiceListFragment) drawer(R.id.nav_inc_lst)).listView, 0);
        view.deleteButton.performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, server.store.account("a@b.pl").getJSONObject("tables").getJSONArray("invoices").length());
        InvoiceListFragment list = (InvoiceListFragment) active();
        assertEquals(-1, list.adapter.items.get(0).getId());
    }

    @Test
    public void aDefinitionShowsInTheDefinitionsListOnly() throws Exception {
        login(doc(1, "2026-03-01", "Abonament", 1, 100, 1), doc(2, "2026-03-02", "Towar", 1, 40, 0));
        assertEquals("Beta Handel 40.0|", rows(((InvoiceListFragment) drawer(R.id.nav_inc_lst)).adapter));
        InvoicesFragment definitions = (InvoicesFragment) drawer(R.id.nav_inc_def);
        assertEquals(1, definitions.invoiceAdapter.getCount());
        assertEquals("Definicja 1", definitions.invoiceAdapter.items.get(0).getNumber());
        InvoiceFragment view = open(definitions.invoicesList, 0);
        assertEquals(View.VISIBLE, view.buttonsDef2Layout.getVisibility());
    }

    @Test
    public void theCustomerViewListsThatCustomersInvoices() throws Exception {
        login(doc(1, "2026-03-01", "Usługa", 1, 100, 0), doc(2, "2026-03-02", "Towar", 1, 40, 0));
        ListView customers = ((CustomerListFragment) drawer(R.id.nav_fld_cst)).listView;
        customers.performItemClick(customers.getAdapter().getView(0, null, customers), 0, 0);
        waitForReplies();
        ((CustomerDetailFragment) active()).invoiceListButton.performClick();
        waitForReplies();
        assertEquals("Beta Handel 40.0|", rows(((InvoiceListFragment) active()).adapter));
    }
}
