/*
 * Tests the settings sections of the main screen against the StubServer. open reaches the settings
 * screen and taps a section's row by its IoKey ordinal, so the menu's row order must follow the
 * enum's. The section's fields are then filled through the views found in sectionView, and the
 * toolbar's save or add action submits them. Results are read back from the drawer, PrefStore, the
 * dictionary loader, the section's list and the account the server stored.
 */
package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.PrefStore;
import unnamed.SettingsFragment;
import unnamed.SettingsFragment.IoKey;

public class SettingsTest extends ServerTest {
    /** The settings screen opened from the drawer (the first time) or the overflow, then the section's menu row. */
    private SettingsFragment open(IoKey section) throws Exception {
        // main is null only until the first openMain of a test, because JUnit builds a new test
        // instance for each test.
        if (main == null) {
            registerAccount();
            openMain();
            drawer(R.id.nav_oth_settings);
        } else {
            toolbar(R.id.action_settings);
        }
        SettingsFragment settings = (SettingsFragment) active();
        shadowOf(settings.listView).performItemClick(section.ordinal());
        waitForReplies();
        return settings;
    }

    @Test
    public void companyDataSavedShowsInTheDrawerAndAfterReopening() throws Exception {
        SettingsFragment settings = open(IoKey.io_company_);
        ((EditText) settings.sectionView.findViewWithTag("cname")).setText("Nowa Firma");
        toolbar(R.id.action_save);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Nowa Firma", ((TextView) header.findViewById(R.id.company_name_)).getText().toString());
        // The first back closes the section and leaves the menu, so currentSection is null. The
        // second back leaves settings, and reopening goes through the toolbar.
        main.onBackPressed();
        assertNull(settings.currentSection());
        main.onBackPressed();
        waitForReplies();
        settings = open(IoKey.io_company_);
        assertEquals("Nowa Firma", ((EditText) settings.sectionView.findViewWithTag("cname")).getText().toString());
    }

    @Test
    public void aPinSetInTheAppSectionIsAskedForAtTheNextStart() throws Exception {
        SettingsFragment settings = open(IoKey.io_app_);
        EditText pin = settings.sectionView.findViewWithTag("app.pin");
        // A two-digit PIN is refused with settings_err_pin and nothing is saved, so the stored PIN
        // stays an empty string.
        pin.setText("12");
        toolbar(R.id.action_save);
        assertEquals(main.getString(R.string.settings_err_pin), shownMessage());
        assertEquals("", PrefStore.instance.get("app.pin"));
        pin.setText("4321");
        toolbar(R.id.action_save);
        // A fresh launcher start sees the saved PIN and shows its PIN form.
        assertEquals(View.VISIBLE, start().pinLayout.getVisibility());
    }

    @Test
    public void aUnitAddedAppearsInTheUnitsDictionary() throws Exception {
        SettingsFragment settings = open(IoKey.io_units_);
        toolbar(R.id.action_add_new);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.text_add1_)).setText("paczka");
        ((EditText) form.findViewById(R.id.text_add2_)).setText("pcz.");
        // The latest dialog is still the add form, so this taps its OK.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // The items are joined with "|" on both sides, so this matches a whole item rather than a
        // prefix.
        assertTrue(rows(settings.listView.getAdapter(), item -> item).contains("|paczka|"));
        // The second field's text is what the units dictionary is searched by, and an id of at
        // least 1 means it was added.
        assertTrue(DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.units_, "pcz.") >= 1);
    }

    @Test
    public void aProductGroupAddedIsListedByTheNameTypedAsItsName() throws Exception {
        SettingsFragment settings = open(IoKey.io_pgroups_);
        toolbar(R.id.action_add_new);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        for (int field : new int[] {R.id.text_add1_, R.id.text_add2_}) {
            EditText edit = form.findViewById(field);
            // The two fields are told apart by their hint, not their id, so the name goes wherever
            // the "Nazwa" hint is.
            edit.setText(edit.getHint().toString().equals("Nazwa") ? "Materiały budowlane" : "MB");
        }
        ok(form);
        assertTrue(rows(settings.listView.getAdapter(), item -> item).contains("Materiały budowlane|"));
    }

    @Test
    public void thePacksSectionOffersPacksAndBuyingLeavesTheAccountUnpaid() throws Exception {
        SettingsFragment settings = open(IoKey.io_packs_);
        // The packs section lists three packs.
        assertEquals(3, settings.listView.getAdapter().getCount());
        // Buying the first pack still leaves the account without a paid pack, as the info text
        // shows.
        shadowOf(settings.listView).performItemClick(0);
        waitForReplies();
        assertEquals("Brak wykupionego pakietu.", ((TextView) settings.sectionView.findViewById(R.id.text_info_)).getText().toString());
    }

    @Test
    public void closingTheAccountRefusesAWrongCaptchaAndWithTheRightOneLogsOut() throws Exception {
        SettingsFragment settings = open(IoKey.io_disable_);
        EditText captcha = settings.sectionView.findViewById(R.id.text_captcha_);
        // One extra character makes the captcha wrong. The save asks for confirmation, the server
        // refuses with a toast and the account stays active.
        captcha.setText(server.captchaText() + "1");
        toolbar(R.id.action_save);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Błędny kod z obrazka.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.account("a@b.pl").getJSONObject("state").getInt("active"));
        captcha.setText(server.captchaText());
        toolbar(R.id.action_save);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, server.store.account("a@b.pl").getJSONObject("state").getInt("active"));
        // With the right code the account is deactivated and the app starts the login screen.
        next(main, a01_login_.class);
    }
}
