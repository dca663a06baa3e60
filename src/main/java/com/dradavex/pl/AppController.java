package com.dradavex.pl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.dradavex.pl.DictionaryLoader.DictionaryKind;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AccountState;
import unnamed.CompanyInfo;
import unnamed.DocumentItem;
import unnamed.FeatureFlags;
import unnamed.InvoiceItem2;
import unnamed.PrefStore;

/**
 * The program's controller: one object under every name its callers use. AppConfig is a field,
 * so AppController.AppConfig.x reaches the same object as AppController.defaultInstance.x. It
 * keeps the reply of each server request under the request's id, and the last reply.
 */
public class AppController {
    public static AppController defaultInstance = new AppController();
    public static AppController instance = defaultInstance, config = defaultInstance, DEFAULT = defaultInstance,
            appConfig = defaultInstance, AppConfig = defaultInstance, current = defaultInstance;

    // The lines of the documents being edited.
    public ArrayList<DocumentItem> documentItems = new ArrayList<>();
    // The unit last added to the units_ dictionary.
    public int unitId = 0;
    // The employee the logged-in user is, or 0.
    public int employeeId = 0;
    // Sent with every request.
    public String login = "";
    public String pass = "";
    // The build's brand, known before any reply: this is the Polish build, not "invo" (the brand
    // that asks for a country at registration and has no books).
    public final String brand = "pl";
    // The analytics service: a stand-in that keeps nothing (stubs/analytics).
    public FirebaseAnalytics analytics;
    // The id chosen in the last dictionary dialog.
    public int dictSelectedId = 0;
    // What the last login said: 0 let in, the server's refusal code (1 bad credentials, 7 account
    // not active), or -512 when no reply came.
    private int loginCode = 0;
    // The last account info read, kept for the next start by saveCacheOnExit.
    private String accountInfo = "";

    private int lastRequestId = 0;
    private final HashMap<Integer, String> responses = new HashMap<>();
    private String lastResponse = null;

    /**
     * Copies every public field of one document into another.
     */
    public static void copyFields(InvoiceItem2 from, InvoiceItem2 to) throws IllegalAccessException, NoSuchFieldException {
        for (Field f : InvoiceItem2.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.set(to, f.get(from));
            }
        }
    }

    public Context getAppContext() {
        return xApp.appContext;
    }

    public void setCredentials(String login, String pass) {
        this.login = login;
        this.pass = pass;
    }

    public synchronized int newRequestId() {
        return ++lastRequestId;
    }

    /**
     * Keeps a request's reply; null stands for a request that got no reply.
     */
    public synchronized void putResponse(int id, String response) {
        responses.put(id, response);
        lastResponse = response;
    }

    public synchronized String getResponseAt(int id) {
        return responses.get(id);
    }

    public String getResponse(int id) {
        return getResponseAt(id);
    }

    public synchronized String getResponse() {
        return lastResponse;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    /**
     * Handles a message that the server sent about a request: the user is shown its text.
     */
    public void sendRequest(int id, String code, String message) {
        Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    public String[] getCredentials() {
        return new String[] {login, pass};
    }

    /**
     * Reads a login reply: 1 when the server let the user in (its permissions are kept), else 0,
     * and getAccountOk() tells why.
     */
    public int parseLoginResponse(String reply) {
        try {
            JSONObject o = new JSONObject(reply);
            loginCode = o.optInt("ok") >= 1 ? 0 : o.optInt("code", 1);
            if (loginCode == 0) {
                FeatureFlags.PermissionRules.granted = o.optString("perms");
            }
        } catch (Exception e) {
            loginCode = -512;
        }
        return loginCode == 0 ? 1 : 0;
    }

    public int getAccountOk() {
        return loginCode;
    }

    /**
     * Fills the account state and company info from an acinfo (or login) reply: each field from
     * the value of the same name, the company name and the default GTU from theirs.
     */
    public void parseAccountInfo(String reply) {
        try {
            JSONObject o = new JSONObject(reply);
            fill(AccountState.current, o);
            fill(CompanyInfo.current, o);
            CompanyInfo.current.name = o.optString("companyName");
            AccountState.current.defaultValue = o.optInt("defaultGtuId");
            accountInfo = reply;
        } catch (Exception e) {
        }
    }

    private static void fill(Object holder, JSONObject o) throws IllegalAccessException {
        for (Field f : holder.getClass().getFields()) {
            String k = f.getName();
            if (!Modifier.isStatic(f.getModifiers()) && o.has(k)) {
                Class<?> t = f.getType();
                f.set(holder, t == int.class ? (Object) o.optInt(k) : t == double.class ? (Object) o.optDouble(k) : t == String.class ? o.optString(k) : o.opt(k));
            }
        }
    }

    /**
     * Keeps the last account info read (pref api.acinfo) for the next start.
     */
    public void saveCacheOnExit(Object screen) {
        PrefStore.instance.put("api.acinfo", accountInfo);
    }

    /**
     * Called after a login: nothing to redo here, the main screen loads the account's data.
     */
    public void onSettingsChanged(Object handler, int accountOk) {
    }

    /**
     * Called for every reply of the terms screen: nothing to keep.
     */
    public void onResponseReceived() {
    }

    public void showError(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public int isDarkTheme(Activity activity) {
        int night = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES ? 1 : 0;
    }

    /**
     * The screens follow the system's language: there is no other to apply.
     */
    public void applyLocale(Activity activity) {
    }

    public void initAnalytics(Activity activity) {
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    public void logAccountRegister(int userId) {
        Bundle params = new Bundle();
        params.putInt("id", userId);
        analytics.logEvent("account_register", params);
    }

    /**
     * After a registration: a page the server gives to finish it on (url) is opened.
     */
    public void validateInput(Activity activity, int userId, String url) {
        if (url.trim().length() >= 1) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
        }
    }

    /**
     * Lets the user pick one row of a dictionary, starting at selectedId; the chosen id goes to
     * dictSelectedId before onSelected runs.
     */
    public void buildDictionaryDialog(Activity activity, DictionaryKind kind, int selectedId, boolean multi,
            DialogInterface.OnClickListener onSelected, Object items, boolean addNew, int mode, Object filter,
            boolean clear, String title) {
        DictionaryLoader dl = DictionaryLoader.instance;
        String[] names = new String[dl.countRows(kind)];
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = dl.lookupName(kind, dl.getIdAt(kind, i));
            checked = dl.getIdAt(kind, i) == selectedId ? i : checked;
        }
        new AlertDialog.Builder(activity).setTitle(title).setSingleChoiceItems(names, checked, (dialog, which) -> {
            dictSelectedId = dl.getIdAt(kind, which);
            dialog.dismiss();
            onSelected.onClick(dialog, which);
        }).show();
    }
}
