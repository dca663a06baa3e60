package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import java.util.concurrent.locks.LockSupport;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubserver.StubServer;
import unnamed.ApiTask;
import unnamed.AppUtils;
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
        server = StubServer.start(0, dataFolder());
        PrefStore.instance.put("app.address", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Creates an account through the server's register script. */
    protected void register(String email, String password) throws Exception {
        String body = "{\"action\":\"register\",\"email\":\"" + email + "\",\"pass1\":\"" + password + "\",\"pass2\":\"" + password + "\"}";
        assertEquals(1, new JSONObject(ApiTask.post("register", body)).optInt("ok"));
    }

    /** Saves the login as the login screen does after a successful login: the start then logs in by itself. */
    protected void saveLogin(String email, String password) {
        PrefStore.Preferences.putString("auth.login", email);
        PrefStore.Preferences.putString("auth.pass", AppUtils.md5(password));
    }

    /** Starts the launcher activity and waits for its requests. */
    protected a00_start_ start() {
        a00_start_ start = Robolectric.buildActivity(a00_start_.class).setup().get();
        waitForReplies();
        return start;
    }

    /** Waits until every sent request has been answered and its reply handed to its handler. */
    protected void waitForReplies() {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        } while (ApiTask.inFlight.get() > 0 && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last (AppController.showError), or null. */
    protected String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Opens the activity that the given one started, as the system does, after checking its class. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(type, intent).setup().get();
        waitForReplies();
        return opened;
    }
}
