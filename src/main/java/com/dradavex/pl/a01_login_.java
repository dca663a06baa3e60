/*
 * Manual login screen, which a00_start_ opens when automatic login fails. It switches between a
 * logo view with register and regulations links and a login form. While the form is hidden, a call
 * to attemptLogin only reveals it; once it is visible, a call sends "login" with the typed login
 * and an MD5 hash of the password. On success it requests "acinfo.start", whose reply saves the
 * account info and the credentials under the keys a00_start_ reads, then opens a02_main_.
 */
package com.dradavex.pl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ApiTask;
import unnamed.PrefStore;
import unnamed.ResponseHandler;
import unnamed.FormatUtils;
import unnamed.BaseActivity;

public class a01_login_ extends BaseActivity implements ResponseHandler {
    public EditText loginField;
    public EditText passwordField;
    public Button loginButton;
    public Button registerButton;
    public ImageButton cancelButton;
    public TextView acceptRegisterText;
    public RelativeLayout separator1;
    public RelativeLayout separator2;
    public RelativeLayout logoLayout;
    public RelativeLayout formLayout;
    public ProgressBar loginProgress;
    public int retryCount = 0;
    /**
     * Set when a login request is sent and cleared when its reply is handled. While true,
     * attemptLogin ignores further submissions, and a failed validation never sets it.
     */
    public boolean busy = false;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx01_login_);
        AppController.defaultInstance.analytics.setCurrentScreen(this, "login_form", null);
        setTitleBarColor(getResources().getColor(R.color.app_title));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Dark navigation-bar icons are requested only when isDarkTheme returns 0 or less.
        int isDark = AppController.defaultInstance.isDarkTheme(this);
        getWindow().setNavigationBarColor(this.getResources().getColor(R.color.app_nav));
        if (isDark <= 0) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        logoLayout = (RelativeLayout) findViewById(R.id.layout_logo_);
        formLayout = (RelativeLayout) findViewById(R.id.layout_form_);
        separator1 = (RelativeLayout) findViewById(R.id.layout_sep1_);
        separator2 = (RelativeLayout) findViewById(R.id.layout_sep2_);
        loginField = (EditText) findViewById(R.id.txtLogin_);
        passwordField = (EditText) findViewById(R.id.txtPass_);
        passwordField.setTypeface(Typeface.DEFAULT);
        loginButton = (Button) findViewById(R.id.btnLogin_);
        registerButton = (Button) findViewById(R.id.btnRegister_);
        cancelButton = (ImageButton) findViewById(R.id.btnCancel_);
        acceptRegisterText = (TextView) findViewById(R.id.accept_reg_);

        loginProgress = (ProgressBar) findViewById(R.id.progress_);
        loginProgress.setVisibility(View.GONE);
        loginProgress.getIndeterminateDrawable().setColorFilter(this.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        // The Done action on the password keyboard submits through fLogin_ with a throwaway View.
        // Returning false leaves the event unconsumed, so the default IME handling still runs.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {

                    View v = new View(a01_login_.this);
                    fLogin_(v);
                }
                return false;
            }
        });

        try {
            TextView.class.getDeclaredField("mCursorDrawableRes");
        } catch (Exception e) {
        }

        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openRegister();
            }

        });

        acceptRegisterText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openRegulations();
            }

        });

        // The activity opens with the form hidden.
        setFormVisible(false);
    }

    /**
     * Non-blank arguments take priority; an argument that is empty after trimming falls back to
     * the field's text. fLogin_ passes null for both, so the fields are used.
     */
    public void attemptLogin(String login_, String pass_) {
        if (formLayout.getVisibility() == View.VISIBLE) {

            if (!busy) {
                // The progress bar appears before validation and is hidden again if either value
                // is empty.
                loginProgress.setVisibility(View.VISIBLE);
                toggleKeyboard(false);
                login_ = FormatUtils.StringUtil.trimOrEmpty(login_);
                pass_ = FormatUtils.StringUtil.trimOrEmpty(pass_);
                login_ = (login_.length() < 1 ? loginField.getText().toString() : login_).trim();
                pass_ = (pass_.length() < 1 ? passwordField.getText().toString() : pass_).trim();

                if (login_.length() >= 1 && pass_.length() >= 1) {
                    busy = true;
                    // The password is hashed with FormatUtils.md5 before being set as the
                    // credentials.
                    AppController.defaultInstance.setCredentials(login_, FormatUtils.md5(pass_));
                    ApiTask reqLogin = new ApiTask();
                    // The request id is not kept, because onResponse reads the latest reply
                    // through getResponse.
                    reqLogin.bindTo(this, "login");
                    reqLogin.execute(("login"), "{\"xmob\":1, \"xinf\":1}");
                } else {
                    String err = this.getResources().getString(R.string.err_auth0);
                    AppController.defaultInstance.showError(this, err);
                    loginProgress.setVisibility(View.GONE);
                }
            }
        } else {
            setFormVisible(true);
        }
    }

    public void openRegister() {
        Intent intent = new Intent(this, a03_register_.class);
        startActivity(intent);
    }

    public void openRegulations() {
        Intent intent = new Intent(this, a04_regulations_.class);
        startActivity(intent);
    }

    /**
     * Hiding the form also clears both fields and closes the keyboard. Showing it focuses
     * loginField and forces the keyboard open.
     */
    public final void setFormVisible(boolean visible) {
        if (visible) {
            loginButton.setBackground(getResources().getDrawable(R.drawable.button10_));
            loginButton.setTextColor(getResources().getColor(R.color.app_btn0_bo_txt));
            logoLayout.setVisibility(View.GONE);
            formLayout.setVisibility(View.VISIBLE);
            separator1.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            loginField.requestFocus();
            toggleKeyboard(true);
        } else {
            loginButton.setBackground(getResources().getDrawable(R.drawable.button10x_));
            loginButton.setTextColor(getResources().getColor(R.color.app_btn0_bo_t_std));
            logoLayout.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.GONE);
            separator1.setVisibility(View.VISIBLE);
            separator2.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            toggleKeyboard(false);
            loginField.setText("");
            passwordField.setText("");
        }
    }

    /**
     * Any exception from the input method manager is ignored, so the layout change still goes
     * ahead without the keyboard change.
     */
    public final void toggleKeyboard(final boolean display) {
        try {
            if (display) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            } else {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(loginField.getWindowToken(), 0);
            }
        } catch (Exception xex) { }
    }

    /**
     * Returns to the logo view, clearing both fields.
     */
    public void fCancel_(View v) {
        setFormVisible(false);
    }

    public void fLogin_(View v) {
        attemptLogin(null, null);
    }

    @Override
    public void onResponse(int requestType, String arg0) {
        // The latest response body is read whatever requestType is; the tag in arg0 decides how it
        // is used.
        String login = AppController.defaultInstance.getResponse();
        if (arg0.equals("login")) {
            loginProgress.setVisibility(View.GONE);
            int accOk = AppController.defaultInstance.parseLoginResponse(login);
            if (accOk >= 1) {
                ApiTask reqAcInfo = new ApiTask();
                reqAcInfo.bindTo(this, "acinfo.start");
                reqAcInfo.execute(("acinfo"), "{}");
                AppController.defaultInstance.onLoggedIn(this, accOk);
            } else {
                // Maps the failure code to a message: -1024 gives err_cert, -512 gives err_nnet, 7
                // gives err_nact, and any other value gives err_auth1.
                accOk = AppController.defaultInstance.getLoginCode();
                String err = "";
                if (accOk == -1024) {
                    err = this.getResources().getString(R.string.err_cert);
                } else if (accOk == -512) {
                    err = this.getResources().getString(R.string.err_nnet);
                } else if (accOk == 7) {
                    err = this.getResources().getString(R.string.err_nact);
                } else {
                    err = this.getResources().getString(R.string.err_auth1);
                }
                AppController.defaultInstance.showError(this, err);
            }
            // Cleared on both outcomes so that the form can be submitted again.
            busy = false;
        } else if (arg0.equals("acinfo.start")) {
            loginProgress.setVisibility(View.GONE);
            AppController.defaultInstance.parseAccountInfo(login);
            AppController.defaultInstance.saveAccountInfo(this);
            // Credentials are saved only after the account info has arrived, so a00_start_ logs in
            // automatically with them on the next launch.
            String[] authDetails = AppController.defaultInstance.getCredentials();
            PrefStore.instance.put("auth.login", authDetails[0].trim());
            PrefStore.instance.put("auth.pass", authDetails[1].trim());
            Intent intent = new Intent(this, a02_main_.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onMessage(int msgType, String... arg0) {
        AppController.defaultInstance.showServerMessage(msgType, arg0[0], arg0[1]);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open form first; only from the logo view does it leave the activity.
        if (formLayout.getVisibility() == View.VISIBLE) {
            setFormVisible(false);
        } else {
            super.onBackPressed();
        }
    }

}
