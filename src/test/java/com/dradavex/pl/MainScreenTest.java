/*
 * Exercises the main screen after a start with a saved login. It covers dictionary loading and
 * caching, dashboard totals, tab padding, company setup, drawer and toolbar actions, the pack
 * reminder and switching to a linked account. Each test first seeds the server account through
 * registerAccount, register or server.store, then calls openMain. It then acts through the drawer,
 * toolbar and dialog helpers of ServerTest. Results are read from views, PrefStore, CompanyInfo
 * and the account the server stored.
 */
package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.dradavex.pl.DictionaryLoader.DictionaryKind;
import com.google.android.material.navigation.NavigationView;
import java.time.Duration;
import java.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.AccountHomeFragment;
import unnamed.AccountState;
import unnamed.AppUtils;
import unnamed.CompanyInfo;
import unnamed.PrefStore;

public class MainScreenTest extends ServerTest {

    /**
     * The cast holds only while the home summary tab is the active fragment, as openMain leaves
     * it.
     */
    private AccountHomeFragment home() {
        return (AccountHomeFragment) active();
    }

    @Test
    public void dictionariesLoadAndTheCachedCopyStandsInForAReplyWithoutValidToken() throws Exception {
        registerAccount();
        NavigationView nav = openMain().findViewById(R.id.nav_view);
        // texts ends every visible text with "|", so this matches the account's login as a whole
        // text in the drawer.
        assertTrue(texts(nav).contains("a@b.pl|"));
        DictionaryLoader dl = DictionaryLoader.instance;
        assertTrue(dl.isLoaded());
        // Maps the first doctype id back to its name, which checks that ids and names line up.
        assertEquals("Faktura VAT", dl.lookupName(DictionaryKind.doctypes_, dl.getIdAt(DictionaryKind.doctypes_, 0)));
        int id = dl.getIdAt(DictionaryKind.imports_, 1);
        String name = dl.lookupName(DictionaryKind.imports_, id);
        // The same server under another path. The loader then gets replies without a valid token
        // and must keep serving its cached copy.
        PrefStore.instance.put("app.address", "http://127.0.0.1:" + server.port() + "/none/");
        // Twice: the refused reply doesn't take the cached copy's place.
        for (int round = 0; round < 2; round++) {
            // Emptying the in-memory lists forces the next main screen to load them again, so only
            // the cached copy can refill them.
            dl.imports.clear();
            dl.doctypes.clear();
            // A new main activity sends the dictionary requests again, and waitForReplies lets
            // those requests be refused before the checks.
            Robolectric.buildActivity(a02_main_.class).setup();
            waitForReplies();
            assertTrue(dl.isLoaded(DictionaryKind.imports_));
            assertEquals(name, dl.lookupName(DictionaryKind.imports_, id));
            assertEquals("Faktura VAT", dl.lookupName(DictionaryKind.doctypes_, dl.getIdAt(DictionaryKind.doctypes_, 0)));
        }
    }

    @Test
    public void theDashboardShowsTheTotalsTheServerComputed() throws Exception {
        LocalDate now = LocalDate.now(), last = now.minusMonths(1);
        // Three documents this month and one the month before. The one built with buy 1 is a
        // purchase, the others are sales.
        registerAccount().put("invoices", new JSONArray()
                .put(doc(0, now, 1000)).put(doc(0, now, 230.5)).put(doc(1, now, 300)).put(doc(0, last, 99)));
        openMain();
        AppUtils f = AppUtils.instance;
        String pages = texts(home().infoPager);
        // The year's sales: 1000 + 230.5 = 1230.5, plus last month's 99 only when last month is in
        // the same year. In January it is not, so the total stays 1230.5.
        assertTrue(pages, pages.contains(f.formatPrice(1230.5 + (last.getYear() == now.getYear() ? 99 : 0)) + "|"));
        // Last month's sales of 99 stand alone on a page, followed by the currency.
        assertTrue(pages, pages.contains(f.formatPrice(99) + "|PLN|"));
        // The purchase of 300 appears in the drawer with the zł suffix.
        assertTrue(texts(main.findViewById(R.id.nav_view)).contains(f.formatPrice(300) + " zł|"));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void theTabsOfATallScreenGetTheirPaddingInDpWhateverThePhysicalDpi() throws Exception {
        // a phone of 320 physical dpi in the 160 dpi density bucket
        RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().xdpi = 320;
        registerAccount();
        openMain();
        // the layout's 12 px at the top, and 8 dp more on a screen 800 dp high
        assertEquals(20, home().incomesButton.getPaddingTop());
    }

    /**
     * buy > 0 marks a purchase with type2 "+KF", otherwise a sale with "+FV". mdate is the ISO
     * text that LocalDate.toString gives.
     */
    private static JSONObject doc(int buy, LocalDate day, double net) throws Exception {
        return new JSONObject().put("type2", buy > 0 ? "+KF" : "+FV").put("buy", buy).put("mdate", day.toString()).put("vnetto", net);
    }

    @Test
    public void theCompanySetupFromGusSavesAndLeavesSetupMode() throws Exception {
        // Plain register leaves setupDone unset, so the main screen opens in setup mode with the
        // drawer locked closed.
        register("a@b.pl", "haslo123");
        openMain();
        AccountHomeFragment home = home();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        home.taxIdEdit.setText("5261041271");
        // The lookup fills the company name from the typed tax id through the server, so the reply
        // must be awaited before reading the field.
        home.getGusButton.performClick();
        waitForReplies();
        assertEquals("Alfa Systemy Sp. z o.o.", home.companyNameEdit.getText().toString());
        // Saving stores the name on the server and leaves setup mode. The form is hidden, the
        // summary is shown, the drawer unlocks and the drawer header takes the new name.
        home.saveButton.performClick();
        waitForReplies();
        assertEquals("Alfa Systemy Sp. z o.o.", server.store.account("a@b.pl").getJSONObject("company").getString("cname"));
        assertEquals(View.GONE, home.updateLayout.getVisibility());
        assertEquals(View.VISIBLE, home.summaryButton.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        assertEquals("Alfa Systemy Sp. z o.o.", ((TextView) main.findViewById(R.id.company_name_)).getText().toString());
    }

    @Test
    public void logOutAsksThenOpensTheLoginScreenWithTheSavedLoginCleared() throws Exception {
        registerAccount();
        openMain();
        // Logging out first asks for confirmation in a dialog. Nothing else happens until OK is
        // tapped.
        drawer(R.id.nav_oth_logout);
        assertEquals(main.getString(R.string.inf_logout), shownMessage());
        ok(ShadowAlertDialog.getLatestAlertDialog());
        next(main, a01_login_.class);
        assertTrue(main.isFinishing());
        // The saved credentials are blanked to empty strings, not removed, so the next start does
        // not log in by itself.
        assertEquals("", PrefStore.instance.get("auth.login"));
        assertEquals("", PrefStore.instance.get("auth.pass"));
    }

    @Test
    public void exitClosesTheMainScreen() throws Exception {
        registerAccount();
        openMain();
        drawer(R.id.nav_oth_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDrawerItemWithoutPermissionShowsTheErrorAndOpensNothing() throws Exception {
        registerAccount();
        // Replaces the account's permissions with a set under which the income list item is
        // refused.
        server.store.set("a@b.pl", "perms", "1,10,600");
        openMain();
        // The active fragment is still the home fragment, which proves that the refused item
        // opened nothing.
        assertEquals(AccountHomeFragment.class, drawer(R.id.nav_inc_lst).getClass());
        assertEquals(main.getString(R.string.inf_no_permission), shownMessage());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        registerAccount();
        openMain();
        toolbar(R.id.action_about);
        // endsWith, because the about message has other text before the version.
        assertTrue(shownMessage().endsWith("Wersja 1.0"));
    }

    @Test
    public void withoutAPaidPackTheFirstStartRemindsAndTheBooksTabOffersToBuyOne() throws Exception {
        registerAccount();
        // Payments are enabled with one billing entry and no paid pack, which is the case that
        // brings up the reminder.
        server.store.set("a@b.pl", "paymentsEnabled", 1);
        server.store.set("a@b.pl", "billingCount", 1);
        openMain();
        // Advances the main looper's clock by 3 seconds so that delayed posts such as the reminder
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.settings_buy_title), shadowOf(reminder).getTitle());
        assertTrue(texts(reminder.getWindow().getDecorView()).contains(main.getString(R.string.buy_eos)));
        // a later start, a new process: the account has been opened before, so no reminder
        AccountState.current.ratingShown = 0;
        openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The latest dialog is still the first reminder object, so no new one appeared.
        assertSame(reminder, ShadowAlertDialog.getLatestAlertDialog());
        // Without a pack, the books tab opens the buy dialog instead of its own layout.
        home().booksButton.performClick();
        assertEquals(main.getString(R.string.settings_buy_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(View.GONE, home().booksLayout.getVisibility());
        assertTrue(CompanyInfo.current.packInfo.contains("Brak wykupionego pakietu."));
    }

    @Test
    public void aLinkedAccountIsPickedFromTheDrawerAndOpensOnTheMainScreen() throws Exception {
        register("c@d.pl", "innehaslo");
        server.store.account("c@d.pl").getJSONObject("company").put("cname", "Druga Firma").put("setupDone", 1);
        registerAccount();
        // Linking the second account makes the my-accounts drawer item visible.
        server.store.set("a@b.pl", "links", new JSONArray().put("c@d.pl"));
        NavigationView nav = openMain().findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_oth_myaccounts).isVisible());
        // The linked account is deactivated first, so picking it is refused with err_nact and no
        // activity starts.
        server.store.account("c@d.pl").getJSONObject("state").put("active", 0);
        drawer(R.id.nav_oth_myaccounts);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForReplies();
        assertEquals(main.getString(R.string.err_nact), shownMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Once reactivated, the same pick opens a new main screen. The saved login and the company
        // become the linked account's.
        server.store.account("c@d.pl").getJSONObject("state").put("active", 1);
        drawer(R.id.nav_oth_myaccounts);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForReplies();
        next(main, a02_main_.class);
        assertEquals("c@d.pl", PrefStore.instance.get("auth.login"));
        assertEquals("Druga Firma", CompanyInfo.current.name);
    }
}
