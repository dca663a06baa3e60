/*
 * Tests the product list, editor and detail view against the StubServer. list logs in and opens
 * the list from the drawer. add taps the toolbar's add action and fill types the fields and saves.
 * A save moves to the detail view, and back returns to the list. Results are read from the list
 * rows, the dictionary loader, the detail views and the products table the server stored.
 */
package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import unnamed.ProductListFragment;
import unnamed.Product;
import unnamed.ProductEditFragment;
import unnamed.ProductDetailFragment;

public class ProductsTest extends ServerTest {
    /** Logs in and opens the product list from the drawer. */
    private ProductListFragment list() throws Exception {
        registerAccount();
        openMain();
        return (ProductListFragment) drawer(R.id.nav_fld_pro);
    }

    /** Fills the open editor; the gross price follows the net one when the net field loses focus. */
    private void fill(String name, String net, String vat) {
        ProductEditFragment editor = (ProductEditFragment) active();
        // The symbol comes from the name's length, so names of different lengths get different
        // symbols. For example, a 10-letter name gives "S-10" and an 11-letter one gives "S-11".
        editor.symbolField.setText("S-" + name.length());
        editor.nameField.setText(name);
        editor.vatField.setText(vat);
        // Focus goes to the net field before its text is set and to the name field afterwards.
        // This way the net field loses focus with the new value already in it.
        editor.nettoField.requestFocus();
        editor.nettoField.setText(net);
        editor.nameField.requestFocus();
        toolbar(R.id.action_save);
    }

    private void add(String name, String net, String vat) {
        toolbar(R.id.action_add_new);
        fill(name, net, vat);
    }

    private static String names(ProductListFragment list) {
        // Joins the names of the adapter's products, each followed by "|".
        return rows(list.adapter, (Product product) -> product.name);
    }

    @Test
    public void twoAddedProductsAreListedAndTheSearchFindsOne() throws Exception {
        ProductListFragment empty = list();
        // A view of row 0 is taken while the list is empty. The test later hands it back to
        // getView to check that the adapter reuses it.
        View notFound = empty.listView.getAdapter().getView(0, null, empty.listView);
        for (String name : new String[] {"Alfa kabel", "Beta usługa"}) {
            add(name, "10", "23%");
            // Back leaves the detail view the save opened and returns to the list, which reloads
            // its rows.
            main.onBackPressed();
            waitForReplies();
        }
        ProductListFragment list = (ProductListFragment) active();
        // Newest first: the product added second is listed first.
        assertEquals("Beta usługa|Alfa kabel|", names(list));
        // The dictionary holds the products in the order they were added, the reverse of the
        // list's order.
        assertEquals("Beta usługa", DictionaryLoader.instance.getProductAt(1).name);
        // An upper-case query still finds the product, so the search ignores case.
        main.searchView.setQuery("ALFA", false);
        waitForReplies();
        assertEquals("Alfa kabel|", names(list));
        // the list reuses the "not found" row's view for a product
        assertEquals(row(list.listView, 0), texts(list.listView.getAdapter().getView(0, notFound, list.listView)));
    }

    @Test
    public void aProductWithAGtuCodeAndNoRateShowsTheCodeInTheList() throws Exception {
        // A product with no VAT rate and gtuid 6. Its row shows a price of 0,00 and the code
        // padded to two digits as GTU_06.
        registerAccount().put("products", new JSONArray().put(new JSONObject().put("id", 1).put("name", "Alfa kabel").put("currency", "PLN").put("gtuid", 6)));
        openMain();
        assertEquals("Alfa kabel|0,00|PLN|GTU_06|", row(((ProductListFragment) drawer(R.id.nav_fld_pro)).listView, 0));
    }

    @Test
    public void theEditorIsShownAgainWhenTheSystemRecreatesTheMainScreen() throws Exception {
        list();
        toolbar(R.id.action_add_new);
        // The editor that was open before the recreation must be the active fragment again
        // afterwards.
        assertTrue(recreate() instanceof ProductEditFragment);
    }

    @Test
    public void withoutTheServerANewProductIsNotAddedAndTheEditorCanSaveAgain() throws Exception {
        list();
        // With the server stopped the save fails with err_save1. The hidden progress bar shows the
        // editor is ready to save again.
        server.stop();
        add("Alfa kabel", "10", "23%");
        assertEquals(main.getString(R.string.err_save1), shownMessage());
        assertEquals(View.GONE, ((ProductEditFragment) active()).progressBar.getVisibility());
    }

    @Test
    public void theViewShowsTheSavedFieldsWithTheGrossFromNetAndRate() throws Exception {
        list();
        toolbar(R.id.action_add_new);
        ((ProductEditFragment) active()).gtuField.setText("GTU_06");
        fill("Alfa kabel", "100", "8%");
        ProductDetailFragment view = (ProductDetailFragment) active();
        assertEquals("Alfa kabel", view.nameView.getText().toString());
        assertEquals("Stawka VAT: 8%", view.vatView.getText().toString());
        assertEquals("GTU: GTU_06", view.gtuView.getText().toString());
        assertEquals("Cena netto: 100,00 PLN", view.nettoView.getText().toString());
        // A net price of 100 at 8% gives 100 × 1.08 = 108, shown with a decimal comma and the
        // currency.
        assertEquals("Cena brutto: 108,00 PLN", view.bruttoView.getText().toString());
    }

    @Test
    public void aProductOpenedFromTheListIsEditedAndShowsTheChange() throws Exception {
        list();
        add("Alfa kabel", "100", "23%");
        main.onBackPressed();
        waitForReplies();
        assertEquals("Alfa kabel", ((ProductDetailFragment) tapRow(((ProductListFragment) active()).listView, 0)).nameView.getText().toString());
        toolbar(R.id.action_edit);
        fill("Alfa przewód", "50", "23%");
        ProductDetailFragment view = (ProductDetailFragment) active();
        assertEquals("Alfa przewód", view.nameView.getText().toString());
        // 50 × 1.23 = 61.5, shown as 61,50 and stored as pbrutto.
        assertEquals("Cena brutto: 61,50 PLN", view.bruttoView.getText().toString());
        assertEquals(61.5, table("products").getJSONObject(0).getDouble("pbrutto"), 0.001);
        // One row proves that the edit replaced the product instead of adding another.
        assertEquals(1, table("products").length());
    }

    @Test
    public void anEmptyNameIsRefusedWithItsMessageAndNothingIsSent() throws Exception {
        list();
        toolbar(R.id.action_add_new);
        // An empty name is refused with err_emty, and the empty products table shows that nothing
        // reached the server.
        fill("", "10", "23%");
        assertEquals(main.getString(R.string.err_emty), shownMessage());
        assertEquals(0, table("products").length());
    }
}
