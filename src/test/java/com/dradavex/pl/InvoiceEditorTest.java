/*
 * Drives the invoice editor against the test server. Each test logs in with one customer and two
 * products, opens an editor from the drawer or from a saved invoice's buttons, picks entries in
 * dialogs and saves through the toolbar. It then checks both the screen and the server's invoices
 * table. Screen amounts use a decimal comma while the stored JSON holds doubles, so 150,00 on
 * screen is 150.0 in the table. Buttons that wait on the server go through tap(), which lets the
 * replies arrive before the active fragment is read.
 */
package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.dradavex.pl.DictionaryLoader.DictionaryKind;
import java.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.CustomerEditFragment;
import unnamed.InvoiceEditFragment;
import unnamed.InvoiceFragment;
import unnamed.SalesInvoiceEditFragment;

public class InvoiceEditorTest extends ServerTest {
    /**
     * The document has one item of 2 × 150 net at 23%, so 300 net and 369 gross. The correction
     * and advance-invoice tests base their numbers on it.
     */
    private static final String DOC = "\"type2\":\"+FV\", \"c1id\":1, \"mdate\":\"2026-03-02\", \"ptid\":1, \"items\":[{\"product\":\"Usługa\", \"count\":2, \"unitsm\":\"szt.\", \"pnetto\":150, \"vatsm\":\"23%\"}]";

    /** The account's numbering series (none unless a test puts some in before login). */
    private final JSONArray series = new JSONArray();

    /** Logs in with a customer, two products and the given documents (put in through the server's add). */
    private void login(String... docs) throws Exception {
        // Product 1 is 100 net at 23% and product 2 is 50 net at 8%. The picker tests rely on this
        // order and these prices.
        registerAccount().put("customers", new JSONArray().put(new JSONObject().put("id", 1).put("name", "Alfa Systemy")))
                .put("products", new JSONArray()
                        .put(new JSONObject().put("id", 1).put("name", "Usługa").put("unitsm", "szt.").put("vatsm", "23%").put("pnetto", 100))
                        .put(new JSONObject().put("id", 2).put("name", "Towar").put("unitsm", "kg").put("vatsm", "8%").put("pnetto", 50)));
        // Series that a test added before calling login are in the account when main opens.
        server.store.account("a@b.pl").getJSONObject("tables").put("series", series);
        openMain();
        addDocuments(docs);
    }

    private InvoiceEditFragment tap(View button) {
        button.performClick();
        // Buttons that open an editor wait on the server, so the replies are let through before
        // the active fragment is read and cast.
        waitForReplies();
        return (InvoiceEditFragment) active();
    }

    @Test
    public void aNewInvoiceWithACustomerAndTwoPickedProductsSavesWithTheTotalsTheViewShows() throws Exception {
        login();
        InvoiceEditFragment editor = (InvoiceEditFragment) drawer(R.id.nav_inc_new);
        assertEquals(SalesInvoiceEditFragment.class, editor.getClass());
        // The account has no numbering series here, so the series field is hidden.
        assertEquals(View.GONE, editor.seriesInput.getVisibility());
        editor.customer1SelectButton.performClick();
        pick(0);
        editor.selectItemButton.performClick();
        pick(0, 1);
        // With customer 1 and both products, net is 100 + 50 = 150, VAT is 23 + 4 = 27, and gross
        // is 177.
        assertEquals("Alfa Systemy|150,00|177,00 brutto", editor.customer1Name.getText() + "|" + editor.sumNettoText.getText() + "|" + editor.sumBruttoText.getText());
        assertTrue(row(editor.itemsList, 0), row(editor.itemsList, 0).contains(" · 23%|"));
        toolbar(R.id.action_save);
        JSONObject doc = table("invoices").getJSONObject(0);
        // The saved document keeps the customer id, both items and the same totals the editor
        // showed.
        assertEquals("1|2|150.0|177.0", doc.getInt("c1id") + "|" + doc.getJSONArray("items").length() + "|" + doc.getDouble("vnetto") + "|" + doc.getDouble("vbrutto"));
        // After the save, the invoice's view is active and shows the stored totals.
        InvoiceFragment view = (InvoiceFragment) active();
        assertEquals("150,00|177,00 brutto", view.sumVatNet.getText() + "|" + view.sumVatGross.getText());
    }

    @Test
    public void invoicesInAPickedSeriesTakeItsNextNumbersInItsFormat() throws Exception {
        // Both series are for the same document type. The dialog lists them from its second row,
        // and only the first one, picked on each pass, numbers the invoices.
        series.put(new JSONObject().put("id", 1).put("del", 0).put("type2", "+FV").put("name2", "Oddział Kraków").put("format2", "KR/{nr}/{yyyy}").put("nm2", 1))
                .put(new JSONObject().put("id", 2).put("del", 0).put("type2", "+FV").put("name2", "Oddział Gdańsk").put("format2", "GD/{nr}/{mm}/{yyyy}").put("nm2", 0));
        login();
        for (int n = 1; n <= 2; n++) {
            InvoiceEditFragment editor = (InvoiceEditFragment) drawer(R.id.nav_inc_new);
            assertEquals(View.VISIBLE, editor.seriesInput.getVisibility());
            editor.seriesInput.performClick();
            ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
            assertEquals("Oddział Kraków|Oddział Gdańsk|", row(list, 1) + row(list, 2));
            pick(1);
            // Each save in the series takes the next number: the first pass expects 1 and the
            // second 2, both with the current year.
            String number = "KR/" + n + "/" + LocalDate.now().getYear();
            assertEquals("Oddział Kraków|" + number, editor.seriesInput.getText() + "|" + editor.numberInput.getText());
            if (n == 2) {
                // A typed number is checked before the step: the check reads it in the series' format.
                editor.numberInput.requestFocus();
                editor.nrxUpButton.performClick();
                waitForReplies();
                // The up button steps the typed number from 2 to 3, and the saved document takes
                // that stepped number.
                number = "KR/3/" + LocalDate.now().getYear();
                assertEquals(number, editor.numberInput.getText().toString());
            }
            editor.customer1SelectButton.performClick();
            pick(0);
            editor.selectItemButton.performClick();
            pick(0);
            toolbar(R.id.action_save);
            JSONObject doc = table("invoices").getJSONObject(n - 1);
            // Both documents store the picked series id 1 next to their numbers.
            assertEquals(number + "|1", doc.getString("nrdoc") + "|" + doc.getInt("series"));
        }
    }

    @Test
    public void aSaveWithoutACustomerShowsTheServersErrorAndStoresNothing() throws Exception {
        login();
        InvoiceEditFragment editor = (InvoiceEditFragment) drawer(R.id.nav_inc_new);
        editor.selectItemButton.performClick();
        pick(0);
        toolbar(R.id.action_save);
        // The server's refusal text is shown on a new line after the general save error, and
        // nothing reaches the table.
        assertEquals(main.getString(R.string.err_save0) + "\n- Wybierz kontrahenta.", shownMessage());
        assertEquals(0, table("invoices").length());
    }

    @Test
    public void editingAnInvoiceChangesItsStatusAndNotices() throws Exception {
        login(DOC);
        InvoiceEditFragment editor = tap(firstInvoice().editButton);
        editor.statusText.performClick();
        // Status 2 is picked together with a date, and the status text changes at once, before the
        // save.
        pickStatus(2, LocalDate.of(2026, 3, 20));
        assertEquals(main.getString(R.string.status_2), editor.statusText.getText().toString());
        editor.noticesInput.setText("Płatne gotówką");
        toolbar(R.id.action_save);
        JSONObject doc = table("invoices").getJSONObject(0);
        // An edit stores the new notices and status on the same document, so the table still holds
        // one invoice.
        assertEquals("Płatne gotówką|2|1", doc.getString("notices") + "|" + doc.getInt("status") + "|" + table("invoices").length());
        assertEquals("Płatne gotówką", ((InvoiceFragment) active()).notices.getText().toString());
    }

    @Test
    public void aCorrectionOpensWithTheInvoicesItemsAndSavesTheDifference() throws Exception {
        login(DOC);
        InvoiceEditFragment editor = tap(firstInvoice().correctButton);
        // A correction takes type +KOR2 and copies the invoice's one item into both the previous
        // items and the current items.
        assertEquals("+KOR2|Alfa Systemy|1|1", editor.invoice.documentTypeCode + "|" + editor.customer1Name.getText() + "|"
                + editor.prevItemsList.getCount() + "|" + editor.itemsList.getCount());
        // Clicking the item opens its dialog, where the count is changed from 2 to 1.
        editor.itemsList.performItemClick(null, 0, 0);
        AlertDialog item = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) item.findViewById(R.id.item_count_)).setText("1");
        ok(item);
        toolbar(R.id.action_save);
        JSONObject correction = table("invoices").getJSONObject(1);
        // The correction stores the difference: 1 × 150 − 2 × 150 = −150 net and −150 × 1.23 =
        // −184.5 gross, with kid 1. It is the second row in the table, so the corrected invoice
        // stays.
        assertEquals("+KOR2|1|-150.0|-184.5", correction.getString("type2") + "|" + correction.getInt("kid") + "|"
                + correction.getDouble("vnetto") + "|" + correction.getDouble("vbrutto"));
    }

    @Test
    public void anAdvanceInvoiceGivesAFinalInvoiceWithItsItems() throws Exception {
        // The same document as DOC, but stored as type +FZ instead of +FV.
        login(DOC.replace("+FV", "+FZ"));
        InvoiceEditFragment editor = tap(firstInvoice().invoiceButton);
        // The final invoice takes type +FK and a number that starts with that prefix.
        assertEquals("+FK|FK/", editor.invoice.documentTypeCode + "|" + editor.numberInput.getText().toString().substring(0, 3));
        toolbar(R.id.action_save);
        JSONObject fk = table("invoices").getJSONObject(1);
        // It keeps the advance invoice's item under the key name, with net 2 × 150 = 300.
        assertEquals("+FK|Usługa|300.0", fk.getString("type2") + "|" + fk.getJSONArray("items").getJSONObject(0).getString("name") + "|" + fk.getDouble("vnetto"));
    }

    @Test
    public void aDefinitionIsAddedAndAnInvoiceIssuedFromIt() throws Exception {
        login();
        drawer(R.id.nav_inc_def);
        // In the definitions list, the add action opens the editor.
        toolbar(R.id.action_add_new);
        InvoiceEditFragment editor = (InvoiceEditFragment) active();
        editor.customer1SelectButton.performClick();
        pick(0);
        editor.selectItemButton.performClick();
        pick(1);
        toolbar(R.id.action_save);
        // A definition is stored with def 1 and a generated name in place of a document number.
        assertEquals("1|Definicja 1", table("invoices").getJSONObject(0).getInt("def") + "|" + table("invoices").getJSONObject(0).getString("nrdoc"));
        tap(((InvoiceFragment) active()).def2FvButton);
        toolbar(R.id.action_save);
        JSONObject invoice = table("invoices").getJSONObject(1);
        // The issued invoice is a separate +FV row with def 0, the definition's second product and
        // its customer.
        assertEquals("0|+FV|Towar|1", invoice.getInt("def") + "|" + invoice.getString("type2") + "|"
                + invoice.getJSONArray("items").getJSONObject(0).getString("name") + "|" + invoice.getInt("c1id"));
    }

    @Test
    public void aBankAccountAddedFromTheEditorReloadsTheAccounts() throws Exception {
        login();
        InvoiceEditFragment editor = (InvoiceEditFragment) drawer(R.id.nav_inc_new);
        editor.bankInput.performClick();
        // The bank field opens a form for a new account.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.text_add1_)).setText("12 1020 0000 0000 0000 0000 0001");
        ((EditText) form.findViewById(R.id.text_add2_)).setText("PKO BP");
        ok(form);
        // Confirming the form reloads the accounts dictionary to one row. The new account becomes
        // the invoice's default account and is shown as the bank name followed by the number.
        assertEquals(1, DictionaryLoader.instance.countRows(DictionaryKind.accounts_));
        assertEquals("1|PKO BP 12 1020 0000 0000 0000 0000 0001", editor.invoice.stdBankAccountId + "|" + editor.bankInput.getText());
    }

    @Test
    public void cancelLeavesTheDocumentAsItWas() throws Exception {
        login(DOC);
        InvoiceFragment view = firstInvoice();
        InvoiceEditFragment editor = tap(view.editButton);
        editor.noticesInput.setText("Zmienione");
        editor.selectItemButton.performClick();
        pick(1);
        // Cancel drops both the changed notices and the added item. The view shows empty notes and
        // one item, and the stored notices stay empty.
        toolbar(R.id.action_cancel);
        view = (InvoiceFragment) active();
        assertEquals("|1|", view.invoice.publicNotes + "|" + view.itemsList.getCount() + "|" + table("invoices").getJSONObject(0).getString("notices"));
    }

    @Test
    public void aCustomerAddedThroughTheCustomerEditorComesBackIntoTheInvoice() throws Exception {
        login();
        InvoiceEditFragment editor = (InvoiceEditFragment) drawer(R.id.nav_inc_new);
        editor.selectItemButton.performClick();
        pick(0);
        editor.customer1AddButton.performClick();
        // Adding a customer waits on the server before the customer editor becomes active.
        waitForReplies();
        CustomerEditFragment customer = (CustomerEditFragment) active();
        customer.editButton.performClick();
        customer.nameEdit.setText("Gamma Usługi");
        toolbar(R.id.action_save);
        // Saving the new customer returns to the same editor object. That editor takes customer id
        // 2 and keeps the earlier item's 100,00 net.
        assertEquals(editor, active());
        assertEquals("2|Gamma Usługi|100,00", editor.invoice.customer1Id + "|" + editor.customer1Name.getText() + "|" + editor.sumNettoText.getText());
    }
}
