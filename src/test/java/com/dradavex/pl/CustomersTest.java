/*
 * Robolectric tests of the customer list, view and editor against a test server. `list` registers
 * the given customers, opens the main screen and the list from the drawer. The tests read names
 * through the adapter and check the server's stored table after saves and deletes. Covered paths
 * include search and a no-match row, quoted search kept over back, recreation, a stopped server,
 * manual add, the captcha-checked GUS lookup, edit, delete and an empty name.
 */
package com.dradavex.pl;

import static org.junit.Assert.assertEquals;

import android.view.View;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.CustomerDetailFragment;
import unnamed.CustomerEditFragment;
import unnamed.CustomerListFragment;
import unnamed.CustomerRow;

public class CustomersTest extends ServerTest {
    /** Logs in with these customers on the server and opens the customer list from the drawer. */
    private CustomerListFragment list(JSONObject... customers) throws Exception {
        registerAccount().put("customers", new JSONArray(customers));
        openMain();
        return (CustomerListFragment) drawer(R.id.nav_fld_cst);
    }

    private static JSONObject customer(int id, String name, String taxId) throws Exception {
        // Each customer has full address and phone fields but no email, so the view hides the
        // email line.
        return new JSONObject().put("id", id).put("name", name).put("street", "ul. Polna 1").put("code", "00-950")
                .put("city", "Warszawa").put("country", "Polska").put("taxid", taxId).put("sphone", "22 123 45 67");
    }

    private static String names(CustomerListFragment list) {
        return rows(list.adapter, (CustomerRow row) -> row.name);
    }

    @Test
    public void theListShowsTheCustomersAndTheSearchFindsOne() throws Exception {
        CustomerListFragment list = list(customer(1, "Alfa Systemy", "5261041271"), customer(2, "Beta Handel", "7770002903"));
        // Customer 2 is listed before customer 1, so the list is not in id order.
        assertEquals("Beta Handel|Alfa Systemy|", names(list));
        main.searchView.setQuery("Gamma", false);
        waitForReplies();
        // The view of the no-match row is kept so it can be passed back as the recycled view.
        View notFound = list.listView.getAdapter().getView(0, null, list.listView);
        main.searchView.setQuery("ALFA", false);
        waitForReplies();
        // An upper-case "ALFA" finds "Alfa Systemy", so the search ignores case.
        assertEquals("Alfa Systemy|", names(list));
        // the list reuses the "not found" row's view for the customer
        assertEquals(row(list.listView, 0), texts(list.listView.getAdapter().getView(0, notFound, list.listView)));
    }

    @Test
    public void theSearchWithAQuoteIsKeptOverBack() throws Exception {
        // The name holds real quote characters, and the query with quotes must still find it after
        // going back.
        CustomerListFragment list = list(customer(1, "PHU \"Sokół\"", ""), customer(2, "Beta Handel", ""));
        main.searchView.setQuery("\"Sokół\"", false);
        waitForReplies();
        tapRow(list.listView, 0);
        main.onBackPressed();
        waitForReplies();
        assertEquals("PHU \"Sokół\"|", names((CustomerListFragment) active()));
    }

    @Test
    public void theViewShowsTheSavedFields() throws Exception {
        CustomerDetailFragment view = (CustomerDetailFragment) tapRow(list(customer(7, "Alfa Systemy", "5261041271")).listView, 0);
        assertEquals("Alfa Systemy", view.nameView.getText().toString());
        // The city line joins the postal code and city with a space.
        assertEquals("00-950 Warszawa", view.cityView.getText().toString());
        // The tax id is shown with the "NIP: " prefix.
        assertEquals("NIP: 5261041271", view.taxIdView.getText().toString());
        assertEquals("22 123 45 67", view.phoneView.getText().toString());
        assertEquals(View.GONE, view.emailView.getVisibility());
    }

    @Test
    public void theViewIsShownAgainWhenTheSystemRecreatesTheMainScreen() throws Exception {
        tapRow(list(customer(7, "Alfa Systemy", "5261041271")).listView, 0);
        // `recreate` returns the restored fragment, which must show the same customer.
        assertEquals("Alfa Systemy", ((CustomerDetailFragment) recreate()).nameView.getText().toString());
    }

    @Test
    public void withoutTheServerACustomerNeitherOpensNorIsAddedAndTheEditorCanSaveAgain() throws Exception {
        CustomerListFragment list = list(customer(1, "Alfa Systemy", ""));
        // With the server stopped, opening a customer shows `err_oth`.
        server.stop();
        tapRow(list.listView, 0);
        assertEquals(main.getString(R.string.err_oth), shownMessage());
        toolbar(R.id.action_add_new);
        CustomerEditFragment editor = (CustomerEditFragment) active();
        editor.editButton.performClick();
        editor.nameEdit.setText("Gamma Usługi");
        toolbar(R.id.action_save);
        assertEquals(main.getString(R.string.err_save1), shownMessage());
        // After the save fails with `err_save1`, the progress bar is hidden again, so the editor
        // can retry.
        assertEquals(View.GONE, editor.progressBar.getVisibility());
    }

    @Test
    public void aCustomerAddedByHandIsSavedAndShown() throws Exception {
        list();
        toolbar(R.id.action_add_new);
        CustomerEditFragment editor = (CustomerEditFragment) active();
        editor.editButton.performClick();
        editor.nameEdit.setText("Gamma Usługi");
        editor.cityEdit.setText("Kraków");
        // The Java literal holds one backslash, and it must be stored unchanged.
        editor.streetEdit.setText("ul. Polna 1\\3");
        toolbar(R.id.action_save);
        assertEquals("Gamma Usługi", ((CustomerDetailFragment) active()).nameView.getText().toString());
        assertEquals("ul. Polna 1\\3", table("customers").getJSONObject(0).getString("street"));
        assertEquals("Kraków", table("customers").getJSONObject(0).getString("city"));
    }

    @Test
    public void theGusLookupRefusesAMistypedCaptchaAndWithANewOneFillsTheFormThatIsSaved() throws Exception {
        list();
        toolbar(R.id.action_add_new);
        CustomerEditFragment editor = (CustomerEditFragment) active();
        assertEquals(View.VISIBLE, editor.captchaImage.getVisibility());
        editor.gusTaxIdEdit.setText("5261041271");
        // Prefixing "x" makes the captcha wrong, so the lookup is refused with `err_gus_read`.
        editor.rewriteEdit.setText("x" + server.captchaText());
        editor.findButton.performClick();
        waitForReplies();
        assertEquals(main.getString(R.string.err_gus_read), shownMessage());
        // Refreshing loads a new captcha, whose text the server reports through `captchaText`.
        editor.captchaRefreshLabel.performClick();
        waitForReplies();
        editor.rewriteEdit.setText(server.captchaText());
        editor.findButton.performClick();
        waitForReplies();
        // A correct captcha fills the name, street and code from the lookup by tax id, and the
        // edit layout becomes visible.
        assertEquals("Alfa Systemy Sp. z o.o.", editor.nameEdit.getText().toString());
        assertEquals("ul. Marszałkowska 10/4", editor.streetEdit.getText().toString());
        assertEquals("00-590", editor.codeEdit.getText().toString());
        assertEquals(View.VISIBLE, editor.editLayout.getVisibility());
        editor.saveButton.performClick();
        waitForReplies();
        assertEquals("5261041271", table("customers").getJSONObject(0).getString("taxid"));
    }

    @Test
    public void anEditChangesTheViewAndTheList() throws Exception {
        tapRow(list(customer(1, "Alfa Systemy", "5261041271")).listView, 0);
        toolbar(R.id.action_edit);
        ((CustomerEditFragment) active()).nameEdit.setText("Alfa Nowa");
        toolbar(R.id.action_save);
        assertEquals("Alfa Nowa", ((CustomerDetailFragment) active()).nameView.getText().toString());
        assertEquals("Alfa Nowa", table("customers").getJSONObject(0).getString("name"));
        main.onBackPressed();
        waitForReplies();
        assertEquals("Alfa Nowa|", names((CustomerListFragment) active()));
    }

    @Test
    public void aConfirmedDeleteRemovesTheCustomer() throws Exception {
        // Row 1 is Alfa Systemy, since Beta Handel is listed first; deleting it leaves only Beta
        // Handel in the list and on the server.
        CustomerDetailFragment view = (CustomerDetailFragment) tapRow(list(customer(1, "Alfa Systemy", ""), customer(2, "Beta Handel", "")).listView, 1);
        view.deleteButton.performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Beta Handel|", names((CustomerListFragment) active()));
        assertEquals(1, table("customers").length());
    }

    @Test
    public void anEmptyNameIsRefusedWithItsMessageAndNothingIsSent() throws Exception {
        list();
        toolbar(R.id.action_add_new);
        ((CustomerEditFragment) active()).editButton.performClick();
        // Saving with an empty name shows `err_emty`, and the customers table stays empty.
        toolbar(R.id.action_save);
        assertEquals(main.getString(R.string.err_emty), shownMessage());
        assertEquals(0, table("customers").length());
    }
}
