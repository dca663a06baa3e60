/*
 * Drives the login screen against the StubServer. Each test registers an account on the server,
 * follows the launcher to the login screen and submits the form through logIn. A success shows no
 * dialog and leaves the login, the MD5 of the password, the permissions and the company name
 * saved. Each refusal is matched to the dialog text of its cause, and the terms link is checked by
 * the text the terms screen shows.
 */
package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Test;
import unnamed.AppUtils;
import unnamed.CompanyInfo;
import unnamed.FeatureFlags;
import unnamed.PrefStore;

public class LoginTest extends ServerTest {

    /**
     * Clicks the login button once to bring the form up when it isn't visible, so the second click
     * always submits. Returns the message of the latest dialog, or null if none has been shown.
     */
    private String logIn(a01_login_ login, String email, String password) {
        if (login.formLayout.getVisibility() != View.VISIBLE) {
            login.loginButton.performClick();
        }
        login.loginField.setText(email);
        login.passwordField.setText(password);
        login.loginButton.performClick();
        // The success or refusal dialog appears only after the reply is handled, so the wait must
        // come before the message is read.
        waitForReplies();
        return shownMessage();
    }

    @Test
    public void theRightPasswordIsSavedAsItsMd5AndOpensTheMainScreen() throws Exception {
        register("ewa@firma.pl", "haslo123");
        server.store.account("ewa@firma.pl").getJSONObject("company").put("cname", "Ewa Nowak Usługi");
        a01_login_ login = next(start(), a01_login_.class);
        // A null message means no dialog at all, so the login went through without an error before
        // the next screen is checked.
        assertNull(logIn(login, "ewa@firma.pl", "haslo123"));
        next(login, a02_main_.class);
        assertEquals("ewa@firma.pl", PrefStore.instance.get("auth.login"));
        assertEquals(AppUtils.md5("haslo123"), PrefStore.instance.get("auth.pass"));
        assertTrue(FeatureFlags.PermissionRules.hasPermission("1,10,600"));
        assertEquals("Ewa Nowak Usługi", CompanyInfo.current.name);
    }

    @Test
    public void eachRefusalShowsTheTextOfItsCode() throws Exception {
        register("ewa@firma.pl", "haslo123");
        a01_login_ login = next(start(), a01_login_.class);
        // The same screen object serves all four attempts. The order matters: an empty password is
        // refused first, then a wrong one, then the deactivated account.
        assertEquals(login.getString(R.string.err_auth0), logIn(login, "ewa@firma.pl", ""));
        assertEquals(login.getString(R.string.err_auth1), logIn(login, "ewa@firma.pl", "zle-haslo"));
        server.store.set("ewa@firma.pl", "active", 0);
        assertEquals(login.getString(R.string.err_nact), logIn(login, "ewa@firma.pl", "haslo123"));
        // This goes last because it points the app at an address where no server answers, which
        // cuts off every later request in this test.
        PrefStore.instance.put("app.address", "http://127.0.0.1:1/");
        assertEquals(login.getString(R.string.err_nnet), logIn(login, "ewa@firma.pl", "haslo123"));
    }

    @Test
    public void theTermsOpenFromTheLoginScreenDecoded() {
        a01_login_ login = next(start(), a01_login_.class);
        // The click starts the terms activity, which next() checks and builds.
        login.acceptRegisterText.performClick();
        a04_regulations_ terms = next(login, a04_regulations_.class);
        assertTrue(terms.regulationsView.getText().toString().contains("Usługa pozwala wystawiać faktury"));
    }
}
