package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.dradavex.pl.DictionaryLoader.DictionaryKind;
import com.google.android.material.navigation.NavigationView;
import java.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.AccountHomeFragment;
import unnamed.AppUtils;
import unnamed.BillingHelper;
import unnamed.CompanyInfo;
import unnamed.PrefStore;

public class MainScreenTest extends ServerTest {

    /** Logs in as the program does at start (saved login) and opens the main screen. */
    private a02_main_ open(String email, boolean setupDone) throws Exception {
        if (server.store.account(email) == null) register(email, "haslo123");
        server.store.account(email).getJSONObject("company").put("setupDone", setupDone ? 1 : 0);
        saveLogin(email, "haslo123");
        AppController.defaultInstance.mode = 1;
        return next(start(), a02_main_.class);
    }

    private static AccountHomeFragment home(a02_main_ main) {
        return (AccountHomeFragment) AppController.defaultInstance.findActiveFragment(main);
    }

    /** Taps a drawer item, as the user does. */
    private void drawer(a02_main_ main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitForReplies();
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void dictionariesLoadAndTheCachedCopyStandsInForAReplyWithoutValidToken() throws Exception {
        a02_main_ main = open("a@b.pl", true);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(texts(nav).contains("a@b.pl|"));
        assertFalse(nav.getMenu().findItem(R.id.nav_acc_pit).isVisible());
        DictionaryLoader dl = DictionaryLoader.instance;
        assertTrue(dl.isLoaded());
        assertEquals("Faktura VAT", dl.lookupName(DictionaryKind.doctypes_, dl.getIdAt(DictionaryKind.doctypes_, 0)));
        int id = dl.getIdAt(DictionaryKind.imports_, 1);
        String name = dl.lookupName(DictionaryKind.imports_, id);
        dl.imports.clear();
        PrefStore.instance.put("app.address", "http://127.0.0.1:" + server.port() + "/none/");
        Robolectric.buildActivity(a02_main_.class).setup();
        waitForReplies();
        assertTrue(dl.isLoaded(DictionaryKind.imports_));
        assertEquals(name, dl.lookupName(DictionaryKind.imports_, id));
    }

    @Test
    public void theDashboardShowsTheTotalsTheServerComputed() throws Exception {
        register("a@b.pl", "haslo123");
        LocalDate now = LocalDate.now(), last = now.minusMonths(1);
        server.store.account("a@b.pl").getJSONObject("tables").put("invoices", new JSONArray()
                .put(doc(0, now, 1000)).put(doc(0, now, 230.5)).put(doc(1, now, 300)).put(doc(0, last, 99)));
        a02_main_ main = open("a@b.pl", true);
        AppUtils f = AppUtils.instance;
        String pages = texts(home(main).infoPager);
        assertTrue(pages, pages.contains(f.formatPrice(1230.5 + (last.getYear() == now.getYear() ? 99 : 0)) + "|"));
        assertTrue(pages, pages.contains(f.formatPrice(99) + "|PLN|"));
        assertTrue(texts(main.findViewById(R.id.nav_view)).contains(f.formatPrice(300) + " zł|"));
    }

    private static JSONObject doc(int buy, LocalDate day, double net) throws Exception {
        return new JSONObject().put("type2", buy > 0 ? "+KF" : "+FV").put("buy", buy).put("mdate", day.toString()).put("vnetto", net);
    }

    @Test
    public void theCompanySetupFromGusSavesAndLeavesSetupMode() throws Exception {
        a02_main_ main = open("a@b.pl", false);
        AccountHomeFragment home = home(main);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        home.taxIdEdit.setText("5261041271");
        home.getGusButton.performClick();
        waitForReplies();
        assertEquals("Alfa Systemy Sp. z o.o.", home.companyNameEdit.getText().toString());
        home.saveButton.performClick();
        waitForReplies();
        assertEquals("Alfa Systemy Sp. z o.o.", server.store.account("a@b.pl").getJSONObject("company").getString("cname"));
        assertEquals(View.GONE, home.updateLayout.getVisibility());
        assertEquals(View.VISIBLE, home.summaryButton.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void logOutAsksThenOpensTheLoginScreenWithTheSavedLoginCleared() throws Exception {
        a02_main_ main = open("a@b.pl", true);
        drawer(main, R.id.nav_oth_logout);
        assertEquals(main.getString(R.string.inf_logout), shownMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForReplies();
        next(main, a01_login_.class);
        assertTrue(main.isFinishing());
        assertEquals("", PrefStore.Preferences.getString("auth.login"));
        assertEquals("", PrefStore.Preferences.getString("auth.pass"));
    }

    @Test
    public void exitClosesTheMainScreen() throws Exception {
        a02_main_ main = open("a@b.pl", true);
        drawer(main, R.id.nav_oth_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDrawerItemWithoutPermissionShowsTheErrorAndOpensNothing() throws Exception {
        register("a@b.pl", "haslo123");
        server.store.set("a@b.pl", "perms", "1,10,600");
        a02_main_ main = open("a@b.pl", true);
        drawer(main, R.id.nav_inc_lst);
        assertEquals(main.getString(R.string.inf_no_permission), shownMessage());
        assertEquals(AccountHomeFragment.class, AppController.defaultInstance.findActiveFragment(main).getClass());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        a02_main_ main = open("a@b.pl", true);
        shadowOf(main).clickMenuItem(R.id.action_about);
        assertTrue(shownMessage().endsWith("Wersja 1.0"));
    }

    @Test
    public void withoutAPaidPackTheBooksTabOffersToBuyOneAndBillingChangesNothing() throws Exception {
        a02_main_ main = open("a@b.pl", true);
        new BillingHelper().connect(main);
        home(main).booksButton.performClick();
        assertEquals(main.getString(R.string.settings_buy_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(View.GONE, home(main).booksLayout.getVisibility());
        assertTrue(CompanyInfo.current.packInfo.contains("Brak wykupionego pakietu."));
    }

    @Test
    public void aLinkedAccountIsPickedFromTheDrawerAndOpensOnTheMainScreen() throws Exception {
        register("c@d.pl", "innehaslo");
        server.store.account("c@d.pl").getJSONObject("company").put("cname", "Druga Firma").put("setupDone", 1);
        register("a@b.pl", "haslo123");
        server.store.set("a@b.pl", "links", new JSONArray().put("c@d.pl"));
        a02_main_ main = open("a@b.pl", true);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_oth_myaccounts).isVisible());
        drawer(main, R.id.nav_oth_myaccounts);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForReplies();
        next(main, a02_main_.class);
        assertEquals("c@d.pl", PrefStore.Preferences.getString("auth.login"));
        assertEquals("Druga Firma", CompanyInfo.current.name);
    }
}
