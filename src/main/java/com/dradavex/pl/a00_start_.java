/*
 * Launch screen that either asks for a stored four-digit PIN or goes straight to an automatic
 * login with saved credentials. onCreate loads the server dictionary and wires four single-digit
 * fields whose watchers move focus forward and call verifyPin. The PIN layout is shown only when
 * the stored PIN starts with four digits; otherwise startLogin runs at once. onResponse routes
 * each reply by its tag: a good login fills AccountState and requests "acinfo.start", whose reply
 * opens a02_main_, while a failed login opens a01_login_.
 */
package com.dradavex.pl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import com.dradavex.pl.DictionaryLoader.DictionaryKind;

import unnamed.AccountState;
import unnamed.ApiTask;
import unnamed.PrefStore;
import unnamed.ResponseHandler;
import unnamed.FormatUtils;
import unnamed.BaseActivity;

public class a00_start_ extends BaseActivity implements ResponseHandler {
    public ProgressBar progressBar;
    public EditText pin1;
    public EditText pin2;
    public EditText pin3;
    public EditText pin4;
    public RelativeLayout pinLayout;
    /**
     * Set to 1 by onBackPressed. onResponse tests it with <= 0, so replies arriving after a back
     * press only finish this activity and start no further screen.
     */
    public int exitRequested = 0;
    public static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Ids returned by ApiTask.bindTo, which onResponse passes to getResponseAt to read each
     * request's body. Both stay 0 until startLogin has run.
     */
    public int loginRequestId = 0;
    public int countryRequestId = 0;

    /**
     * Static entry point used by the text watchers; timeOut becomes verifyPin's timeout flag.
     */
    public static void verifyPinOnInput(a00_start_ target, boolean timeOut) {
        target.verifyPin(timeOut);
    }

    public static void triggerLogin(a00_start_ target) {
        target.startLogin();
    }

    /**
     * toggleSoftInput flips the keyboard's state rather than only showing it, so when the keyboard
     * is already open (as after setResizeInputMode) this call hides it.
     */
    public void showKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
    }

    /**
     * Acts only when every field holds exactly one digit after trimming, so the partial input seen
     * while typing is ignored without any feedback.
     */
    public final void verifyPin(boolean timeout) {
        String pin1_ = FormatUtils.StringUtil.trimOrEmpty(pin1.getText().toString());
        String pin2_ = FormatUtils.StringUtil.trimOrEmpty(pin2.getText().toString());
        String pin3_ = FormatUtils.StringUtil.trimOrEmpty(pin3.getText().toString());
        String pin4_ = FormatUtils.StringUtil.trimOrEmpty(pin4.getText().toString());
        boolean v1 = pin1_.matches("^[0-9]$");
        boolean v2 = pin2_.matches("^[0-9]$");
        boolean v3 = pin3_.matches("^[0-9]$");
        boolean v4 = pin4_.matches("^[0-9]$");
        if (v1 && v2 && v3 && v4) {
            String pin_1 = FormatUtils.StringUtil.trimOrEmpty(PrefStore.instance.get("app.pin"));
            String pin_2 = FormatUtils.StringUtil.trimOrEmpty(pin1_ + pin2_ + pin3_ + pin4_);
            // A stored PIN shorter than four characters skips the check entirely. For example, a
            // stored "1234" matches entered digits 1, 2, 3, 4, but a stored "12345" can never
            // equal the four-digit entry.
            if (pin_1.length() >= 4) {
                if (pin_1.equals(pin_2)) {

                    showKeyboard();
                    // Hiding the PIN pad, showing the progress bar and starting the login happen
                    // 100 ms later on the main looper, after the keyboard toggle above.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pinLayout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            a00_start_.triggerLogin(a00_start_.this);
                        }
                    }, 100);

                } else if (timeout) {
                    pin1.setText("");pin2.setText("");pin3.setText("");pin4.setText("");
                    pin1.requestFocus();
                }
            }
        }
    }

    /**
     * Reads the saved "auth.login" and "auth.pass", installs them as the current credentials and
     * sends the login request. The body is passed to runOnUiThread, so it runs on the UI thread.
     */
    public final void startLogin() {
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                String[] authDetails = new String[2];
                authDetails[0] = PrefStore.instance.get("auth.login").trim();
                authDetails[1] = PrefStore.instance.get("auth.pass").trim();
                AppController.defaultInstance.setCredentials(authDetails[0], authDetails[1]);
                ApiTask reqLogin = new ApiTask();
                // The id is kept so that onResponse can fetch the body of this request.
                loginRequestId = reqLogin.bindTo(a00_start_.this, "login");
                reqLogin.execute(("login"), "{\"xinf\":1}");
                // The country list is requested only for brand "invo"; onResponse parses its reply
                // under the tag "reg2countries".
                if ("invo".equals(AppController.defaultInstance.brand)) {
                    ApiTask reqCountries = new ApiTask();
                    countryRequestId = reqCountries.bindTo(a00_start_.this, "reg2countries");
                    reqCountries.execute(("register"), "{\"action\":\"reg2countries\"}");
                }
            }
        }));
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Portrait is locked only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.fx00_start_);
        AppController.defaultInstance.initAnalytics(this);
        AppController.defaultInstance.analytics.setCurrentScreen(this, "start_form", null);
        setTitleBarColor(getResources().getColor(R.color.app_title));
        AppController.defaultInstance.applyLocale(this);

        // The server list is local: it is loaded here so that the saved server can be looked up.
        DictionaryLoader.instance.context = getApplicationContext();
        DictionaryLoader.instance.update(1, DictionaryKind.server_);
        String advurl = FormatUtils.StringUtil.trimOrEmpty(PrefStore.instance.get("app.advurl")).toLowerCase();
        String server = FormatUtils.StringUtil.trimOrEmpty(PrefStore.instance.get("app.server")).toLowerCase();
        // If the saved server name has no id in the server dictionary (lookup <= 0) and
        // "app.advurl" is "1", the advurl flag is dropped and "app.server" is reset to "2".
        if ((DictionaryLoader.instance.findIdByName(DictionaryKind.server_, server) <= 0) && advurl.equals("1")) {
            PrefStore.instance.remove(null, "app.advurl");
            PrefStore.instance.put("app.server", "2");
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_);
        progressBar.getIndeterminateDrawable().setColorFilter(this.getResources().getColor(R.color.app_progress1h), PorterDuff.Mode.SRC_IN);
        pinLayout = (RelativeLayout) findViewById(R.id.layout_pin_);
        pinLayout.setVisibility(View.GONE);

        pin1 = (EditText) findViewById(R.id.text_pin1_);
        pin2 = (EditText) findViewById(R.id.text_pin2_);
        pin3 = (EditText) findViewById(R.id.text_pin3_);
        pin4 = (EditText) findViewById(R.id.text_pin4_);

        // Each watcher clears the fields after its own, so changing an earlier digit forces the
        // later ones to be typed again. Those setText("") calls fire the later watchers too, which
        // clear further fields. Watchers for pin1 to pin3 verify with false, so a mismatch there
        // resets nothing.
        pin1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pin2.setText("");pin3.setText("");pin4.setText("");
                String pin1_ = FormatUtils.StringUtil.trimOrEmpty(pin1.getText().toString());
                if (pin1_.matches("^[0-9]$")) {
                    pin2.requestFocus();
                    verifyPinOnInput(a00_start_.this, false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        pin2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pin3.setText("");pin4.setText("");
                String pin2_ = FormatUtils.StringUtil.trimOrEmpty(pin2.getText().toString());
                if (pin2_.matches("^[0-9]$")) {
                    pin3.requestFocus();
                    verifyPinOnInput(a00_start_.this, false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        pin3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pin4.setText("");
                String pin3_ = FormatUtils.StringUtil.trimOrEmpty(pin3.getText().toString());
                if (pin3_.matches("^[0-9]$")) {
                    pin4.requestFocus();
                    verifyPinOnInput(a00_start_.this, false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // pin4 has no later field to clear. It drops focus and verifies with timeout true, which
        // allows the reset on a wrong PIN.
        pin4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pin4_ = FormatUtils.StringUtil.trimOrEmpty(pin4.getText().toString());
                if (pin4_.matches("^[0-9]$")) {
                    pin4.clearFocus();
                    verifyPinOnInput(a00_start_.this, true);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The PIN pad is shown only when the stored PIN has at least four characters and the first
        // four are digits. For example, "12a4" falls through to startLogin, while characters after
        // the fourth are never checked here.
        boolean validate = false;
        String pin_1 = FormatUtils.StringUtil.trimOrEmpty(PrefStore.instance.get("app.pin"));
        if (pin_1.length() >= 4) {
            String pin1_ = FormatUtils.StringUtil.trimOrEmpty(pin_1).substring(0,1);
            String pin2_ = FormatUtils.StringUtil.trimOrEmpty(pin_1).substring(1,2);
            String pin3_ = FormatUtils.StringUtil.trimOrEmpty(pin_1).substring(2,3);
            String pin4_ = FormatUtils.StringUtil.trimOrEmpty(pin_1).substring(3,4);
            boolean v1 = pin1_.matches("^[0-9]$");
            boolean v2 = pin2_.matches("^[0-9]$");
            boolean v3 = pin3_.matches("^[0-9]$");
            boolean v4 = pin4_.matches("^[0-9]$");
            if (v1 && v2 && v3 && v4) {
                FormatUtils.StringUtil.trimOrEmpty(pin1_ + pin2_ + pin3_ + pin4_);
                validate = true;
            }
        }
        if (validate) {
            pinLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            pin1.requestFocus();
            // Asks for the soft keyboard to show when the window takes focus, so the digits can be
            // typed straight away.
            setResizeInputMode();
        } else {
            startLogin();
        }
    }

    public void setResizeInputMode() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        );
    }

    /**
     * arg0 is the tag given to bindTo. Both stored responses are read up front, whichever tag
     * arrived.
     */
    @Override
    public void onResponse(int requestType, String arg0) {
        String login = AppController.defaultInstance.getResponseAt(loginRequestId);
        String countriesResp = AppController.defaultInstance.getResponseAt(countryRequestId);
        if (arg0.equals("login")) {
            int accOk = AppController.defaultInstance.parseLoginResponse(login);
            // parseLoginResponse returns at least 1 on success; that value is passed on to
            // onLoggedIn.
            if (accOk >= 1) {

                // Each account field is read in its own try, so a missing or mistyped key leaves
                // that AccountState field unchanged without stopping the rest. A body that is not
                // JSON skips all of them.
                try {
                    JSONObject o = new JSONObject(login);
                    try {
                        AccountState.current.countryCurrencies = o.getString("country2curr");
                    } catch (Exception evx) {
                    }
                    try {
                        AccountState.current.countryCurrencySymbols = o.getString("country2curr2smb");
                    } catch (Exception evx) {
                    }

                    try {
                        AccountState.current.pack = o.getString("pack");
                    } catch (Exception evx) {
                    }
                    try {
                        AccountState.current.bookOk = o.getInt("book2ok");
                    } catch (Exception evx) {
                    }
                    try {
                        AccountState.current.packF = o.getInt("pack_f");
                    } catch (Exception evx) {
                    }
                    try {
                        AccountState.current.packK = o.getInt("pack_k");
                    } catch (Exception evx) {
                    }
                    try {
                        AccountState.current.packM = o.getInt("pack_m");
                    } catch (Exception evx) {
                    }
                } catch (JSONException ev) {
                }

                // The id of this request is not stored; its reply is later looked up through
                // requestType.
                ApiTask reqAcInfo = new ApiTask();
                reqAcInfo.bindTo(this, "acinfo.start");
                reqAcInfo.execute(("acinfo"), "{ \"refresh\":1 }");
                AppController.defaultInstance.onLoggedIn(this, accOk);
            } else {
                // On a failed login the manual login screen opens unless back was pressed; this
                // activity finishes in both cases.
                if (exitRequested <= 0) {
                    Intent intent = new Intent(this, a01_login_.class);
                    startActivity(intent);
                }
                finish();
            }
        } else if (arg0.equals("acinfo.start")) {

            if (exitRequested <= 0) {
                AppController.defaultInstance.parseAccountInfo(AppController.defaultInstance.getResponseAt(requestType));
                AppController.defaultInstance.saveAccountInfo(this);
                Intent intent = new Intent(this, a02_main_.class);
                startActivity(intent);
            }
            finish();

        } else if (arg0.equals("reg2countries")) {
            DictionaryLoader.instance.parseReg2Countries(countriesResp);
        }
    }

    @Override
    public void onMessage(int msgType, String... arg0) {
        // arg0 must hold at least two strings, which are passed on as the message's two parts.
        AppController.defaultInstance.showServerMessage(msgType, arg0[0], arg0[1]);
    }

    @Override
    public void onBackPressed() {
        // Marks the exit so that pending replies do not open another screen.
        exitRequested = 1;
        finish();
    }
}
