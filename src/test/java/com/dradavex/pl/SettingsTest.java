package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.PrefStore;
import unnamed.SettingsFragment;
import unnamed.SettingsFragment.IoKey;

public class SettingsTest extends ServerTest {
    private a02_main_ main;

    /** The settings screen opened from the drawer (the first time) or the overflow, then the section's menu row. */
    private SettingsFragment open(IoKey section) throws Exception {
        if (main == null) {
            register("a@b.pl", "haslo123");
            server.store.account("a@b.pl").getJSONObject("company").put("setupDone", 1);
            saveLogin("a@b.pl", "haslo123");
            main = next(start(), a02_main_.class);
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_oth_settings, 0);
        } else {
            shadowOf(main).clickMenuItem(R.id.action_settings);
        }
        waitForReplies();
        SettingsFragment settings = (SettingsFragment) AppController.defaultInstance.findActiveFragment(main);
        shadowOf(settings.listView).performItemClick(section.ordinal());
        waitForReplies();
        return settings;
    }

    private void toolbar(int action) {
        shadowOf(main).clickMenuItem(action);
        waitForReplies();
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForReplies();
    }

    private static String rows(ListAdapter adapter) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) b.append(adapter.getItem(i)).append('|');
        return b.toString();
    }

    @Test
    public void companyDataSavedShowsInTheDrawerAndAfterReopening() throws Exception {
        SettingsFragment settings = open(IoKey.io_company_);
        ((EditText) settings.sectionView.findViewWithTag("cname")).setText("Nowa Firma");
        toolbar(R.id.action_save);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Nowa Firma", ((TextView) header.findViewById(R.id.company_name_)).getText().toString());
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
        pin.setText("12");
        toolbar(R.id.action_save);
        assertEquals(main.getString(R.string.settings_err_pin), shownMessage());
        assertEquals("", PrefStore.Preferences.getString("app.pin"));
        pin.setText("4321");
        toolbar(R.id.action_save);
        assertEquals(View.VISIBLE, start().pinLayout.getVisibility());
    }

    @Test
    public void aUnitAddedAppearsInTheUnitsDictionary() throws Exception {
        SettingsFragment settings = open(IoKey.io_units_);
        toolbar(R.id.action_add_new);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.text_add1_)).setText("paczka");
        ((EditText) form.findViewById(R.id.text_add2_)).setText("pcz.");
        confirm();
        assertTrue(rows(settings.listView.getAdapter()).contains("|paczka|"));
        DictionaryLoader dl = DictionaryLoader.instance;
        assertTrue(dl.findIdByName(DictionaryLoader.DictionaryKind.units_, "pcz.") >= 1);
    }

    @Test
    public void thePacksSectionOffersPacksAndBuyingLeavesTheAccountUnpaid() throws Exception {
        SettingsFragment settings = open(IoKey.io_packs_);
        assertEquals(3, settings.listView.getAdapter().getCount());
        shadowOf(settings.listView).performItemClick(0);
        waitForReplies();
        assertEquals("", server.store.account("a@b.pl").getJSONObject("state").getString("pack"));
        assertEquals("Brak wykupionego pakietu.", ((TextView) settings.sectionView.findViewById(R.id.text_info_)).getText().toString());
    }

    @Test
    public void closingTheAccountRefusesAWrongCaptchaAndWithTheRightOneLogsOut() throws Exception {
        SettingsFragment settings = open(IoKey.io_disable_);
        EditText captcha = settings.sectionView.findViewById(R.id.text_captcha_);
        captcha.setText(server.captchaText() + "1");
        toolbar(R.id.action_save);
        confirm();
        assertEquals("Błędny kod z obrazka.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.account("a@b.pl").getJSONObject("state").getInt("active"));
        captcha.setText(server.captchaText());
        toolbar(R.id.action_save);
        confirm();
        assertEquals(0, server.store.account("a@b.pl").getJSONObject("state").getInt("active"));
        next(main, a01_login_.class);
    }
}
