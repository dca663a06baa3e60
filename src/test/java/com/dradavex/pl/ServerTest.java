/*
 * Base for the Robolectric tests of the app. Before each test a StubServer starts with its data in
 * a JUnit temporary folder, and PrefStore's app.address is set to it. After each test the server
 * stops. The helpers drive the app as a user would: they start activities, follow started intents
 * and tap drawer, toolbar, list and dialog items. Each action ends with waitForReplies so that
 * replies are handled before the checks. The main field, set by openMain, is the shared state most
 * helpers read, so openMain must come first.
 */
package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import com.google.android.material.navigation.NavigationView;
import java.io.File;
import java.time.LocalDate;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;
import unnamed.ApiTask;
import unnamed.AppUtils;
import unnamed.BaseFragment;
import unnamed.InvoiceFragment;
import unnamed.InvoiceListFragment;
import unnamed.PrefStore;

/**
 * The base of the tests that run the app against the server stand-in: the server runs on a free
 * port in a temporary folder during each test, and the app's server address points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected StubServer server;

    /** The server's data folder. */
    protected File dataFolder() {
        return tmp.getRoot();
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, and server.port() reports the one it got.
        server = StubServer.start(0, dataFolder());
        // Every request of the test goes to this address unless the test replaces app.address.
        PrefStore.instance.put("app.address", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Creates an account through the server's register script. */
    protected void register(String email, String password) throws Exception {
        // The same password goes as both pass1 and pass2. ok equal to 1 in the reply means the
        // account was created.
        String body = "{\"action\":\"register\",\"email\":\"" + email + "\",\"pass1\":\"" + password + "\",\"pass2\":\"" + password + "\"}";
        assertEquals(1, new JSONObject(ApiTask.post("register", body)).optInt("ok"));
    }

    /** Saves the login as the login screen does after a successful login: the start then logs in by itself. */
    protected void saveLogin(String email, String password) {
        PrefStore.instance.put("auth.login", email);
        // Only the MD5 of the password is kept, as LoginTest checks after a real login.
        PrefStore.instance.put("auth.pass", AppUtils.md5(password));
    }

    /** Starts the launcher activity and waits for its requests. */
    protected a00_start_ start() {
        a00_start_ start = Robolectric.buildActivity(a00_start_.class).setup().get();
        waitForReplies();
        return start;
    }

    /** Waits until every sent request has been answered and its reply handed to its handler. */
    protected void waitForReplies() {
        // A 20-second deadline makes a lost reply end the wait instead of hanging the test.
        long end = System.currentTimeMillis() + 20000;
        do {
            // Each round runs the queued main-thread work, then sleeps 5 ms so the request threads
            // can progress. It stops once ApiTask.inFlight drops to zero.
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        } while (ApiTask.inFlight.get() > 0 && System.currentTimeMillis() < end);
        // A final idle delivers any reply that was posted to the main thread just as the counter
        // reached zero.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last (AppController.showError), or null. */
    protected String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Opens the activity that the given one started, as the system does, after checking its class. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the same intent, so its extras reach it.
        T opened = Robolectric.buildActivity(type, intent).setup().get();
        waitForReplies();
        return opened;
    }

    /** The main screen, once openMain opened it. */
    protected a02_main_ main;

    /** Registers the account a@b.pl (password haslo123) with its company set up; returns its server tables for the test's rows. */
    protected JSONObject registerAccount() throws Exception {
        register("a@b.pl", "haslo123");
        JSONObject account = server.store.account("a@b.pl");
        // setupDone 1 skips the company setup mode. Tests put rows into the returned tables before
        // openMain so the server serves them.
        account.getJSONObject("company").put("setupDone", 1);
        return account.getJSONObject("tables");
    }

    /** Logs in as a@b.pl as the program does at start (saved login) and opens the main screen on the home summary tab. */
    protected a02_main_ openMain() {
        saveLogin("a@b.pl", "haslo123");
        AppController.defaultInstance.mode = 1;
        // Sets main, which active, drawer, toolbar and recreate all rely on.
        return main = next(start(), a02_main_.class);
    }

    /** A table of a@b.pl on the server, or null. */
    protected JSONArray table(String name) throws Exception {
        return server.store.account("a@b.pl").getJSONObject("tables").optJSONArray(name);
    }

    /** Adds documents (the fields of each as JSON members) through the server's own invoices add. */
    protected void addDocuments(String... documents) throws Exception {
        for (String document : documents) {
            assertEquals(1, new JSONObject(ApiTask.post("invoices", "{\"action\":\"add\", " + document + "}")).getInt("ok"));
        }
    }

    /** The screen shown in the main screen's content. */
    protected BaseFragment active() {
        return AppController.defaultInstance.findActiveFragment(main);
    }

    /** Recreates the main screen, as the system does after a configuration change, and returns the screen it shows. */
    protected BaseFragment recreate() {
        main.recreate();
        waitForReplies();
        // recreate makes a new activity instance. main is pointed at the resumed one, or it would
        // still refer to the destroyed screen.
        for (Activity made : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) if (made instanceof a02_main_) main = (a02_main_) made;
        return active();
    }

    /** Taps a drawer item, as the user does, and returns the screen it shows. */
    protected BaseFragment drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitForReplies();
        return active();
    }

    /** Opens the income list from the drawer and the view of its first invoice. */
    protected InvoiceFragment firstInvoice() {
        return (InvoiceFragment) tapRow(((InvoiceListFragment) drawer(R.id.nav_inc_lst)).listView, 0);
    }

    /** Taps a toolbar action of the main screen. */
    protected void toolbar(int action) {
        shadowOf(main).clickMenuItem(action);
        waitForReplies();
    }

    /** Taps a dialog's OK button. */
    protected void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForReplies();
    }

    /** Taps the given rows of the dictionary dialog shown last, then OK if the dialog is still open. */
    protected void pick(int... rows) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // Each row gets a fresh view for the click, and its position doubles as its id.
        for (int row : rows) list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // A dialog may close itself on a tap, so OK is pressed only if it is still showing.
        if (dialog.isShowing()) ok(dialog);
        waitForReplies();
    }

    /** Picks the status at the given row of the status dialog shown last, then the day in its date picker. */
    protected void pickStatus(int row, LocalDate day) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // LocalDate counts months from 1 but the date picker counts from 0, so a March day is set
        // as month 2.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        ok(date);
    }

    /** Taps a row of a list, as the user does, and returns the screen it shows. */
    protected BaseFragment tapRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        waitForReplies();
        return active();
    }

    /** Long-presses a row of a list, as the user does. */
    protected static void longPressRow(ListView list, int row) {
        // Calls the long-click listener directly; with no listener set this throws
        // NullPointerException.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
    }

    /** The given text of each item of an adapter, each followed by "|". */
    @SuppressWarnings("unchecked")
    protected static <T> String rows(Adapter adapter, Function<T, Object> text) {
        StringBuilder b = new StringBuilder();
        // The unchecked cast means T must match the adapter's item type, or apply throws
        // ClassCastException.
        for (int i = 0; i < adapter.getCount(); i++) b.append(text.apply((T) adapter.getItem(i))).append('|');
        return b.toString();
    }

    /** The texts of a row of a list, as its adapter draws it. */
    protected static String row(ListView list, int row) {
        return texts(list.getAdapter().getView(row, null, list));
    }

    /** The texts of the visible text views in a view, each followed by "|". */
    protected static String texts(View v) {
        // Only a text view's own visibility is checked. Children of a hidden group are still
        // visited.
        StringBuilder b = new StringBuilder(v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
