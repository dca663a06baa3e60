package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.material.navigation.NavigationView;
import org.json.JSONArray;
import org.junit.Test;
import unnamed.BaseFragment;
import unnamed.CustomersFragment;
import unnamed.Product;
import unnamed.ProductEditFragment;
import unnamed.ShowProductAction;

public class ProductsTest extends ServerTest {
    private a02_main_ main;

    /** Logs in and opens the product list from the drawer. */
    private CustomersFragment list() throws Exception {
        register("a@b.pl", "haslo123");
        server.store.account("a@b.pl").getJSONObject("company").put("setupDone", 1);
        saveLogin("a@b.pl", "haslo123");
        AppController.defaultInstance.mode = 1;
        main = next(start(), a02_main_.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_fld_pro, 0);
        waitForReplies();
        return (CustomersFragment) active();
    }

    private BaseFragment active() {
        return AppController.defaultInstance.findActiveFragment(main);
    }

    private void toolbar(int action) {
        shadowOf(main).clickMenuItem(action);
        waitForReplies();
    }

    /** Fills the open editor; the gross price follows the net one when the net field loses focus. */
    private void fill(String name, String net, String vat) {
        ProductEditFragment editor = (ProductEditFragment) active();
        editor.symbolField.setText("S-" + name.length());
        editor.nameField.setText(name);
        editor.vatField.setText(vat);
        editor.nettoField.requestFocus();
        editor.nettoField.setText(net);
        editor.nameField.requestFocus();
        toolbar(R.id.action_save);
    }

    private ShowProductAction add(String name, String net, String vat) {
        toolbar(R.id.action_add_new);
        fill(name, net, vat);
        return (ShowProductAction) active();
    }

    private static String names(CustomersFragment list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.adapter.getCount(); i++) b.append(((Product) list.adapter.getItem(i)).name).append('|');
        return b.toString();
    }

    private JSONArray saved() throws Exception {
        return server.store.account("a@b.pl").getJSONObject("tables").getJSONArray("products");
    }

    @Test
    public void twoAddedProductsAreListedAndTheSearchFindsOne() throws Exception {
        list();
        for (String name : new String[] {"Alfa kabel", "Beta usługa"}) {
            add(name, "10", "23%");
            main.onBackPressed();
            waitForReplies();
        }
        CustomersFragment list = (CustomersFragment) active();
        assertEquals("Beta usługa|Alfa kabel|", names(list));
        assertEquals("Beta usługa", DictionaryLoader.instance.getProductAt(1).name);
        main.searchView.setQuery("ALFA", false);
        waitForReplies();
        assertEquals("Alfa kabel|", names(list));
    }

    @Test
    public void theViewShowsTheSavedFieldsWithTheGrossFromNetAndRate() throws Exception {
        list();
        toolbar(R.id.action_add_new);
        ((ProductEditFragment) active()).gtuField.setText("GTU_06");
        fill("Alfa kabel", "100", "8%");
        ShowProductAction view = (ShowProductAction) active();
        assertEquals("Alfa kabel", view.nameView.getText().toString());
        assertEquals("Stawka VAT: 8%", view.vatView.getText().toString());
        assertEquals("GTU: GTU_06", view.gtuView.getText().toString());
        assertEquals("Cena netto: 100,00 PLN", view.nettoView.getText().toString());
        assertEquals("Cena brutto: 108,00 PLN", view.bruttoView.getText().toString());
    }

    @Test
    public void aProductOpenedFromTheListIsEditedAndShowsTheChange() throws Exception {
        list();
        add("Alfa kabel", "100", "23%");
        main.onBackPressed();
        waitForReplies();
        CustomersFragment list = (CustomersFragment) active();
        list.listView.performItemClick(list.adapter.getView(0, null, list.listView), 0, 0);
        waitForReplies();
        assertEquals("Alfa kabel", ((ShowProductAction) active()).nameView.getText().toString());
        toolbar(R.id.action_edit);
        fill("Alfa przewód", "50", "23%");
        ShowProductAction view = (ShowProductAction) active();
        assertEquals("Alfa przewód", view.nameView.getText().toString());
        assertEquals("Cena brutto: 61,50 PLN", view.bruttoView.getText().toString());
        assertEquals(61.5, saved().getJSONObject(0).getDouble("pbrutto"), 0.001);
        assertEquals(1, saved().length());
    }

    @Test
    public void anEmptyNameIsRefusedWithItsMessageAndNothingIsSent() throws Exception {
        list();
        toolbar(R.id.action_add_new);
        fill("", "10", "23%");
        assertEquals(main.getString(R.string.err_emty), shownMessage());
        assertEquals(0, saved().length());
    }
}
