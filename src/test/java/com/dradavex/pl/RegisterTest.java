/*
 * Runs the registration screen, reached from the login screen, against the StubServer.
 * openRegister follows the launcher to the login screen and taps register. fill types the e-mail
 * and both passwords, accepts and waits for the reply. A success shows the second part of the form
 * with the new login and creates the account on the server. Refusals keep the first part and show
 * their messages.
 */
package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends ServerTest {

    private a03_register_ openRegister() {
        a01_login_ login = next(start(), a01_login_.class);
        login.registerButton.performClick();
        return next(login, a03_register_.class);
    }

    private void fill(a03_register_ register, String email, String pass1, String pass2) {
        register.loginField.setText(email);
        register.pass1Field.setText(pass1);
        register.pass2Field.setText(pass2);
        register.acceptButton.performClick();
        waitForReplies();
    }

    @Test
    public void aNewAccountIsCreatedAndItsLoginShown() {
        a03_register_ register = openRegister();
        assertTrue(register.clauseText.getText().toString().startsWith("Zakładając konto akceptujesz regulamin usługi"));
        fill(register, "nowy@firma.pl", "haslo123", "haslo123");
        assertEquals(View.VISIBLE, register.part2Layout.getVisibility());
        assertTrue(register.infoText3.getText().toString().contains("nowy@firma.pl"));
        assertNotNull(server.store.account("nowy@firma.pl"));
    }

    @Test
    public void aRefusedRegistrationShowsWhyAndKeepsTheForm() throws Exception {
        register("zajety@firma.pl", "haslo123");
        a03_register_ register = openRegister();
        fill(register, "zajety@firma.pl", "haslo123", "haslo123");
        // A taken e-mail brings both a toast with the server's text and the err_reg4 dialog.
        assertEquals("Konto o tym adresie e-mail już istnieje.", ShadowToast.getTextOfLatestToast());
        assertEquals(register.getString(R.string.err_reg4), shownMessage());
        assertEquals(View.VISIBLE, register.part1Layout.getVisibility());

        // The form is reused after the refusal. Passwords that differ give err_reg2, and the
        // server ends up with no such account.
        fill(register, "inny@firma.pl", "haslo123", "haslo124");
        assertEquals(register.getString(R.string.err_reg2), shownMessage());
        assertNull(server.store.account("inny@firma.pl"));
    }
}
