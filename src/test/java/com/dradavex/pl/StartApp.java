/*
 * Drives the app under Robolectric from the launcher through optional registration and login to
 * the main screen and its drawer. Each activity is taken from the one before it with next, so the
 * steps must run in this order. Every stop goes through show, which waits for pending work,
 * numbers the screen with the shared counter, and passes the window and any open dialog to save,
 * which draws it and prints its texts.
 */
package com.dradavex.pl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AccountHomeFragment;

/**
 * The start command (README): runs the app from its launcher against the server stand-in (data in
 * target/stubdata), saving each screen as target/screens/NN-name.png and printing its texts.
 * -Dlogin, -Dpassword: typed into the login screen; -Dregister=1: registered first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {
    private int screens = 0;

    @Override
    protected File dataFolder() {
        return new File("target/stubdata");
    }

    @Test
    public void run() throws Exception {
        // Both default to empty. An empty login skips the whole login part, while any non-empty
        // register value, not only 1, still registers with empty fields.
        String email = System.getProperty("login", ""), password = System.getProperty("password", "");
        a00_start_ start = Robolectric.buildActivity(a00_start_.class).setup().get();
        show(start, "start");
        a01_login_ login = next(start, a01_login_.class);
        show(login, "login");
        if (!System.getProperty("register", "").isEmpty()) {
            login.registerButton.performClick();
            a03_register_ register = next(login, a03_register_.class);
            show(register, "register");
            register.loginField.setText(email);
            register.pass1Field.setText(password);
            register.pass2Field.setText(password);
            register.acceptButton.performClick();
            show(register, "registered");
        }
        if (!email.isEmpty()) {
            // Clicked twice: first before the fields are filled, while the form may still be
            // hidden (StartTest shows it starts GONE), and again once they hold the login.
            login.loginButton.performClick();
            login.loginField.setText(email);
            login.passwordField.setText(password);
            login.loginButton.performClick();
            show(login, "log-in");
            a02_main_ main = next(login, a02_main_.class);
            show(main, "main");
            // The cast fails with ClassCastException if the active fragment is anything but
            // AccountHomeFragment.
            AccountHomeFragment home = (AccountHomeFragment) AppController.defaultInstance.findActiveFragment(main);
            // When updateLayout is not visible, this step and its screenshot are skipped, so later
            // screen numbers drop by one.
            if (home.updateLayout.getVisibility() == View.VISIBLE) {
                home.manualLabel.performClick();
                home.companyNameEdit.setText("Firma " + email);
                home.saveButton.performClick();
                show(main, "setup-saved");
            }
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            show(main, "drawer");
        }
    }

    /** Waits for the replies, then saves the screen (and a dialog over it) and prints its texts. */
    private void show(Activity activity, String name) throws Exception {
        waitForReplies();
        // Runs main-thread tasks due within 50 ms, so posted UI updates appear in the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Example: the third call with "main" gives 03-main. Past 99, the number grows to three
        // digits.
        name = String.format("%02d-%s", ++screens, name);
        System.out.println("== " + name + " " + activity.getClass().getSimpleName());
        save(activity.getWindow().getDecorView(), name);
        // The latest dialog may already be closed, hence the isShowing check. Dismissing it keeps
        // it out of later screens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), name + "-dialog");
            dialog.dismiss();
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private static void save(View view, String name) throws Exception {
        print(view);
        // Uses the laid-out size, so a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
        // isShown needs the view and all its ancestors to be visible, so texts in hidden layouts
        // are left out.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            boolean hidden = text.getTransformationMethod() instanceof PasswordTransformationMethod;
            // A filled password field prints ***, any other filled field its trimmed text, and an
            // empty one its hint in brackets, which is [null] if it has none.
            System.out.println("  " + (hidden && text.length() > 0 ? "***" : text.length() > 0 ? text.getText().toString().trim() : "[" + text.getHint() + "]"));
        }
    }
}
