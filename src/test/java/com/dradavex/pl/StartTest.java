/*
 * Tests the start activity's two paths. Without a saved login it finishes and opens the login
 * screen. With a PIN stored under app.pin it shows the PIN pad, which must clear on a wrong code,
 * log in on the right one and exit on back.
 */
package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import unnamed.AccountState;
import unnamed.PrefStore;

public class StartTest extends ServerTest {

    @Test
    public void withoutASavedLoginTheStartOpensTheLoginScreen() {
        a00_start_ start = start();
        a01_login_ login = next(start, a01_login_.class);
        assertTrue(start.isFinishing());
        assertEquals(View.VISIBLE, login.loginButton.getVisibility());
        assertEquals(View.GONE, login.formLayout.getVisibility());
    }

    @Test
    public void thePinPadClearsOnAWrongPinAndLogsInWithTheRightOne() throws Exception {
        register("jan@firma.pl", "tajne123");
        saveLogin("jan@firma.pl", "tajne123");
        // Stored before start() so the start activity finds it when it is created.
        PrefStore.instance.put("app.pin", "1234");
        a00_start_ start = start();
        assertEquals(View.VISIBLE, start.pinLayout.getVisibility());

        // A near miss: the first three digits match the stored 1234, so only the fourth field
        // tells them apart.
        type(start, "1235");
        assertEquals("", start.pin1.getText().toString());
        assertEquals("", start.pin4.getText().toString());
        assertNull(shadowOf(start).getNextStartedActivity());

        type(start, "1234");
        // Lets delayed main-thread posts due within 100 ms run before the replies are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitForReplies();
        // the account info is the acinfo reply: the account's first start, no opens before it
        assertEquals(0, AccountState.current.openCount);
        next(start, a02_main_.class);
    }

    @Test
    public void backOnThePinPadExits() {
        PrefStore.instance.put("app.pin", "1234");
        a00_start_ start = start();
        start.onBackPressed();
        waitForReplies();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    /**
     * Sets one character per field, pin1 to pin4 in order. A PIN shorter than four characters
     * throws StringIndexOutOfBoundsException.
     */
    private static void type(a00_start_ start, String pin) {
        start.pin1.setText(pin.substring(0, 1));
        start.pin2.setText(pin.substring(1, 2));
        start.pin3.setText(pin.substring(2, 3));
        start.pin4.setText(pin.substring(3, 4));
    }
}
