/*
 * Robolectric tests of the PIT, VAT and ZUS screens against a test server. Each test registers an
 * account with four documents across two months and optionally grants the accounting licence. It
 * opens the main screen, then drives the drawer and list rows. Results are read back both as
 * joined view texts and from the server's stored JSON. Row index 2 is always the older month
 * `first`, so row order runs newest first.
 */
package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import com.google.android.material.navigation.NavigationView;
import java.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AppUtils;

/** The PIT, VAT and ZUS screens, opened from the drawer of an account with the accounting licence. */
public class BooksTest extends ServerTest {
    /**
     * `first` is two months back and `second` one month back, so the lists also include the
     * current month and show three rows.
     */
    private final LocalDate first = LocalDate.now().minusMonths(2), second = first.plusMonths(1);

    /** Logs in (saved login) and opens the main screen; licensed: the test gives the account the accounting licence. */
    private a02_main_ open(boolean licensed) throws Exception {
        // The sales and cost amounts are chosen so the expected figures follow. In `first`, sales
        // are 1000 net with 230 VAT and costs 200 with 46, giving VAT due 184 and income 800. In
        // `second`, sales are 100 with 23 VAT and costs 500 with 115, giving 92 VAT to return.
        registerAccount().put("invoices", new JSONArray().put(doc(0, first, 1000, 230)).put(doc(1, first, 200, 46))
                .put(doc(0, second, 100, 23)).put(doc(1, second, 500, 115)));
        if (licensed) {
            // These keys are set to 1 and 30 subscription days to make the drawer show the books
            // items; with `licensed` false they stay unset.
            for (String key : new String[] {"accountingModule", "accountingEnabled", "licenseCount"}) server.store.set("a@b.pl", key, 1);
            server.store.set("a@b.pl", "subscriptionDays", 30);
        }
        return openMain();
    }

    private static JSONObject doc(int buy, LocalDate day, double net, double vat) throws Exception {
        // `buy` above 0 marks a cost document typed "+KF"; 0 marks a sale typed "+FV".
        return new JSONObject().put("type2", buy > 0 ? "+KF" : "+FV").put("buy", buy).put("mdate", day.toString())
                .put("vnetto", net).put("vvat", vat);
    }

    /** Opens the licensed account's main screen, taps a drawer item and returns the list the screen shows. */
    private ListView openList(int item, int list) throws Exception {
        open(true);
        drawer(item);
        return main.findViewById(list);
    }

    private static String price(double v) {
        // The trailing "|" matches the separator that `texts` and `row` put after each text view,
        // so expected strings can be concatenated.
        return AppUtils.instance.formatPrice(v) + "|";
    }

    @Test
    public void withoutTheLicenceTheBooksItemsAreHidden() throws Exception {
        Menu menu = ((NavigationView) open(false).findViewById(R.id.nav_view)).getMenu();
        for (int item : new int[] {R.id.nav_acc_pit, R.id.nav_acc_vat, R.id.nav_acc_zus}) assertFalse(menu.findItem(item).isVisible());
    }

    @Test
    public void theVatListShowsEachMonthsVatFromTheDocuments() throws Exception {
        ListView list = openList(R.id.nav_acc_vat, R.id.list_vat_);
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is `first`: output VAT 230 minus input 46 gives 184 to pay and 0 to return.
        assertTrue(row(list, 2), row(list, 2).startsWith(AppUtils.instance.formatMonthLong(first.toString().substring(0, 7)) + "|" + price(184) + price(0)));
        // Row 1 is `second`: 23 minus 115 is -92, shown as 0 to pay and 92 to return.
        assertTrue(row(list, 1), row(list, 1).contains(price(0) + price(92)));
        assertTrue(detail(list, 1), detail(list, 1).contains("VAT naliczony: " + price(115)));
    }

    @Test
    public void thePitDetailShowsTheTaxOffice() throws Exception {
        ListView list = openList(R.id.nav_acc_pit, R.id.list_pit_);
        String shown = detail(list, 2);
        // Income for `first` is sales 1000 minus costs 200, which is 800.
        assertTrue(shown, shown.contains("Dochód: " + price(800)));
        assertTrue(shown, shown.contains("Urząd: Urząd Skarbowy (mikrorachunek podatkowy)|Rachunek: 12 1010 0071 2220 0000 0000 0000|"));
    }

    /** Taps row i of the list and returns the texts of the screen it opens. */
    private String detail(ListView list, int i) {
        tapRow(list, i);
        return shown();
    }

    private String shown() {
        return texts(main.findViewById(R.id.main_content_));
    }

    private JSONObject stored(String what) throws Exception {
        // Books are stored per month under the key year*100+month, so March 2026 would be
        // "202603".
        return server.store.account("a@b.pl").getJSONObject("books").getJSONObject(what).getJSONObject("" + (first.getYear() * 100 + first.getMonthValue()));
    }

    @Test
    public void aStatusChangeIsStoredAndShown() throws Exception {
        ListView list = openList(R.id.nav_acc_pit, R.id.list_pit_);
        longPressRow(list, 2);
        pickStatus(2, first.withDayOfMonth(20));
        // On the PIT screen, picking list item 2 is stored as status 3 along with the picked date.
        assertEquals(3, stored("pit").getInt("status"));
        assertEquals(first.withDayOfMonth(20).toString(), stored("pit").getString("pdate"));
        assertTrue(row(list, 2), row(list, 2).endsWith("Zapłacona|" + AppUtils.instance.toPolishDate(first.withDayOfMonth(20).toString()) + "|"));
    }

    @Test
    public void theZusListAndDetailShowTheContributionsAndTheDetailChangesTheStatus() throws Exception {
        ListView list = openList(R.id.nav_acc_zus, R.id.list_zus_);
        assertTrue(row(list, 2), row(list, 2).contains(price(1646.47) + price(314.96) + price(127.49) + "Bez statusu|"));
        // The total is the three contributions added: 1646.47 + 314.96 + 127.49 = 2088.92.
        assertTrue(detail(list, 2).contains("Razem|" + price(2088.92)));
        main.findViewById(R.id.text_status_).performClick();
        pickStatus(3, first.withDayOfMonth(20));
        // On the ZUS detail, picking item 3 is stored as status 4, shown as "Niezapłacona".
        assertEquals(4, stored("zus").getInt("status"));
        assertTrue(shown().endsWith("Niezapłacona|" + AppUtils.instance.toPolishDate(first.withDayOfMonth(20).toString()) + "|"));
        // made again by the system (a configuration change): the same period shows
        recreate();
        // After recreation the detail must show the same period and the new status, so the
        // fragment's state has to survive a rebuild.
        assertTrue(shown(), shown().contains(price(1646.47) + price(314.96) + price(127.49) + "Razem|" + price(2088.92) + "Niezapłacona|"));
    }

    @Test
    public void aRowTappedWhileAStatusChangeIsSentLeavesTheChangeToTheRowItWasSentFor() throws Exception {
        open(true);
        for (int[] screen : new int[][] {{R.id.nav_acc_pit, R.id.list_pit_}, {R.id.nav_acc_vat, R.id.list_vat_}, {R.id.nav_acc_zus, R.id.list_zus_}}) {
            drawer(screen[0]);
            ListView list = main.findViewById(screen[1]);
            longPressRow(list, 2);
            // the server answers the status change only after another row is tapped
            synchronized (server.store) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
                ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Idling the main looper lets the status request leave before row 1 is tapped.
                shadowOf(Looper.getMainLooper()).idle();
                list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            }
            // Replies are awaited only after the lock is released; the asserts then check the
            // status landed on row 2 and not on the row tapped later.
            waitForReplies();
            assertTrue(row(list, 2), row(list, 2).contains("Zapłacona|"));
            assertFalse(row(list, 1), row(list, 1).contains("Zapłacona|"));
        }
    }
}
