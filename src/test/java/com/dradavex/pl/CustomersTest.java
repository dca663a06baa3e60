package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import com.google.android.material.navigation.NavigationView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.BaseFragment;
import unnamed.CustomerDetailFragment;
import unnamed.CustomerEditFragment;
import unnamed.CustomerListFragment;
import unnamed.CustomerRow;

public class CustomersTest extends ServerTest {
    private a02_main_ main;

    /** Logs in with these customers on the server and opens the customer list from the drawer. */
    private CustomerListFragment list(JSONObject... customers) throws Exception {
        register("a@b.pl", "haslo123");
        JSONObject account = server.store.account("a@b.pl");
        account.getJSONObject("company").put("setupDone", 1);
        account.getJSONObject("tables").put("customers", new JSONArray(customers));
        saveLogin("a@b.pl", "haslo123");
        AppController.defaultInstance.mode = 1;
        main = next(start(), a02_main_.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_fld_cst, 0);
        waitForReplies();
        return (CustomerListFragment) active();
    }

    private BaseFragment active() {
        return AppController.defaultInstance.findActiveFragment(main);
    }

    private void toolbar(int action) {
        shadowOf(main).clickMenuItem(action);
        waitForReplies();
    }

    private static JSONObject customer(int id, String name, String taxId) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("street", "ul. Polna 1").put("code", "00-950")
                .put("city", "Warszawa").put("country", "Polska").put("taxid", taxId).put("sphone", "22 123 45 67");
    }

    private static String names(CustomerListFragment list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.adapter.getCount(); i++) b.append(((CustomerRow) list.adapter.getItem(i)).name).append('|');
        return b.toString();
    }

    private CustomerDetailFragment open(CustomerListFragment list, int row) {
        list.listView.performItemClick(list.listView.getAdapter().getView(row, null, list.listView), row, row);
        waitForReplies();
        return (CustomerDetailFragment) active();
    }

    private JSONArray saved() throws Exception {
        return server.store.account("a@b.pl").getJSONObject("tables").getJSONArray("customers");
    }

    @Test
    public void theListShowsTheCustomersAndTheSearchFindsOne() throws Exception {
        CustomerListFragment list = list(customer(1, "Alfa Systemy", "5261041271"), customer(2, "Beta Handel", "7770002903"));
        assertEquals("Beta Handel|Alfa Systemy|", names(list));
        main.searchView.setQuery("ALFA", false);
        waitForReplies();
        assertEquals("Alfa Systemy|", names(list));
    }

    @Test
    public void theViewShowsTheSavedFields() throws Exception {
        CustomerDetailFragment view = open(list(customer(7, "Alfa Systemy", "5261041271")), 0);
        assertEquals("Alfa Systemy", view.nameView.getText().toString());
        assertEquals("00-950 Warszawa", view.cityView.getText().toString());
        assertEquals("NIP: 5261041271", view.taxIdView.getText().toString());
        assertEquals("22 123 45 67", view.phoneView.getText().toString());
        assertEquals(View.GONE, view.emailView.getVisibility());
    }

    @Test
    public void aCustomerAddedByHandIsSavedAndShown() throws Exception {
        list();
        toolbar(R.id.action_add_new);
        CustomerEditFragment editor = (CustomerEditFragment) active();
        editor.editButton.performClick();
        editor.nameEdit.setText("Gamma Usługi");
        editor.cityEdit.setText("Kraków");
        toolbar(R.id.action_save);
        assertEquals("Gamma Usługi", ((CustomerDetailFragment) active()).nameView.getText().toString());
        assertEquals("Kraków", saved().getJSONObject(0).getString("city"));
    }

    @Test
    public void theGusLookupFillsTheForm() throws Exception {
        list();
        toolbar(R.id.action_add_new);
        CustomerEditFragment editor = (CustomerEditFragment) active();
        assertEquals(View.VISIBLE, editor.captchaImage.getVisibility());
        editor.gusTaxIdEdit.setText("5261041271");
        editor.rewriteEdit.setText(server.captchaText());
        editor.findButton.performClick();
        waitForReplies();
        assertEquals("Alfa Systemy Sp. z o.o.", editor.nameEdit.getText().toString());
        assertEquals("ul. Marszałkowska 10/4", editor.streetEdit.getText().toString());
        assertEquals("00-590", editor.codeEdit.getText().toString());
        assertEquals(View.VISIBLE, editor.editLayout.getVisibility());
        editor.saveButton.performClick();
        waitForReplies();
        assertEquals("5261041271", saved().getJSONObject(0).getString("taxid"));
    }

    @Test
    public void aMistypedCaptchaIsRefusedAndANewOneLetsTheLookupRun() throws Exception {
        list();
        toolbar(R.id.action_add_new);
        CustomerEditFragment editor = (CustomerEditFragment) active();
        editor.gusTaxIdEdit.setText("5261041271");
        editor.rewriteEdit.setText("x" + server.captchaText());
        editor.findButton.performClick();
        waitForReplies();
        assertEquals(main.getString(R.string.err_gus_read), shownMessage());
        editor.captchaRefreshLabel.performClick();
        waitForReplies();
        editor.rewriteEdit.setText(server.captchaText());
        editor.findButton.performClick();
        waitForReplies();
        assertEquals("Alfa Systemy Sp. z o.o.", editor.nameEdit.getText().toString());
    }

    @Test
    public void anEditChangesTheViewAndTheList() throws Exception {
        CustomerListFragment list = list(customer(1, "Alfa Systemy", "5261041271"));
        open(list, 0);
        toolbar(R.id.action_edit);
        ((CustomerEditFragment) active()).nameEdit.setText("Alfa Nowa");
        toolbar(R.id.action_save);
        assertEquals("Alfa Nowa", ((CustomerDetailFragment) active()).nameView.getText().toString());
        assertEquals("Alfa Nowa", saved().getJSONObject(0).getString("name"));
        main.onBackPressed();
        waitForReplies();
        assertEquals("Alfa Nowa|", names((CustomerListFragment) active()));
    }

    @Test
    public void aConfirmedDeleteRemovesTheCustomer() throws Exception {
        CustomerDetailFragment view = open(list(customer(1, "Alfa Systemy", ""), customer(2, "Beta Handel", "")), 1);
        view.deleteButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForReplies();
        assertEquals("Beta Handel|", names((CustomerListFragment) active()));
        assertEquals(1, saved().length());
    }

    @Test
    public void anEmptyNameIsRefusedWithItsMessageAndNothingIsSent() throws Exception {
        list();
        toolbar(R.id.action_add_new);
        ((CustomerEditFragment) active()).editButton.performClick();
        toolbar(R.id.action_save);
        assertEquals(main.getString(R.string.err_emty), shownMessage());
        assertEquals(0, saved().length());
    }
}
