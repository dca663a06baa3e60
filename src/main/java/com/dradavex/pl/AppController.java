package com.dradavex.pl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dradavex.pl.DictionaryLoader.DictionaryKind;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import unnamed.AccountState;
import unnamed.AccountSummary;
import unnamed.ApiTask;
import unnamed.AppUtils;
import unnamed.BaseFragment;
import unnamed.CompanyInfo;
import unnamed.DictAdapter;
import unnamed.DocumentItem;
import unnamed.FeatureFlags;
import unnamed.InvoiceItem;
import unnamed.InvoiceItem2;
import unnamed.PrefStore;
import unnamed.ResponseHandler;
import unnamed.Settings;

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
    // The id chosen in the last dictionary dialog; the ids checked in a multi-select one.
    public int dictSelectedId = 0;
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    // The home screen's last tab (1 summary … 6 books).
    public int mode = 0;
    // 1 when the home screen is to ask the server to recompute the account info.
    public int pendingRequest = 0;
    // The session the server opened (the GUS lookup's), sent with every request.
    public String sessionId = "";
    public Settings settings = Settings.instance;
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

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId.trim();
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
            fill(AccountSummary.defaultInstance, o);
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

    public void saveCachedValues(Activity activity, boolean loggingOut) {
        saveCacheOnExit(activity);
    }

    public void prepareExit(Activity activity) {
        saveCacheOnExit(activity);
    }

    /**
     * The main screen starting without the account info in memory (the system restarted the
     * program on it) takes the copy kept by saveCacheOnExit.
     */
    public void restoreCachedData(Activity activity) {
        if (accountInfo.length() < 1) {
            parseAccountInfo(PrefStore.instance.get("api.acinfo"));
        }
    }

    /**
     * Switches to a linked account (one of the myaccounts dictionary): the server logs the user
     * into it and gives its credentials, which are used and saved from then on, as after a login;
     * the main screen then opens again on that account.
     */
    public void openAccount(final Activity activity, int accountId) {
        final ApiTask task = new ApiTask();
        task.register(new ResponseHandler() {
            @Override
            public void onResponse(int id, String tag) {
                String reply = getResponseAt(id);
                if (parseLoginResponse(reply) < 1) {
                    return;
                }
                try {
                    JSONObject o = new JSONObject(reply);
                    setCredentials(o.getString("login"), o.getString("pass"));
                    PrefStore.Preferences.putString("auth.login", login);
                    PrefStore.Preferences.putString("auth.pass", pass);
                } catch (Exception e) {
                    return;
                }
                parseAccountInfo(reply);
                saveCacheOnExit(activity);
                activity.startActivity(new Intent(activity, a02_main_.class));
                activity.finish();
            }

            @Override
            public void onMessage(int id, String... params) {
                sendRequest(id, params[0], params[1]);
            }
        }, "account.open");
        task.execute("login", "{\"action\":\"switch\", \"id\":" + accountId + "}");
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

    /**
     * The message dialog the others are forms of: a title (or none), the message and two buttons.
     */
    public void buildMessageDialog(Activity activity, String message, String title, DialogInterface.OnClickListener positive,
            DialogInterface.OnClickListener negative, boolean cancelable, String positiveText, String negativeText) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positiveText, positive).setNegativeButton(negativeText, negative).show();
    }

    /**
     * A question with Yes and No buttons.
     */
    public void showMessageWithButtons(Activity activity, String message, DialogInterface.OnClickListener onYes,
            DialogInterface.OnClickListener onNo) {
        buildMessageDialog(activity, message, null, onYes, onNo, true, activity.getString(R.string.dialog_yes),
                activity.getString(R.string.dialog_no));
    }

    public void showMessage(Activity activity, String message, DialogInterface.OnClickListener onYes) {
        showMessageWithButtons(activity, message, onYes, null);
    }

    /**
     * A dialog with a title, a layout as its body and an OK button.
     */
    public void showSimpleDialog(Activity activity, String title, int layoutId, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(activity).setTitle(title).setView(layoutId).setPositiveButton(android.R.string.ok, onOk).show();
    }

    /**
     * Offsets (dp) the home screen adds to its tab buttons and panels, by the screen's height (dp):
     * a taller screen spreads them out.
     */
    public static int[] getDialogSizes(int screenHeight) {
        return screenHeight >= 800 ? new int[] {8, 12} : screenHeight >= 640 ? new int[] {4, 6} : new int[] {0, 0};
    }

    // The main screen's fragments are shown in its content frame.

    /**
     * Shows the fragment in place of the current one: on the back stack (back returns to the
     * current one), or as the new first screen, the back stack cleared.
     */
    public void addFragment(Activity activity, BaseFragment fragment, boolean addToBackStack) {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        if (!addToBackStack && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        androidx.fragment.app.FragmentTransaction t = fm.beginTransaction().replace(R.id.main_content_, fragment);
        if (addToBackStack) {
            t.addToBackStack(null);
        }
        t.commitAllowingStateLoss();
        activity.invalidateOptionsMenu();
    }

    public void replaceFragment(Activity activity, BaseFragment fragment) {
        addFragment(activity, fragment, true);
    }

    /**
     * Closes a screen the user is done with (saved, cancelled, deleted): the one before it shows.
     */
    public void showFragment(BaseFragment fragment) {
        if (fragment.getFragmentManager() != null) {
            fragment.getFragmentManager().popBackStack();
            fragment.getActivity().invalidateOptionsMenu();
        }
    }

    public BaseFragment findActiveFragment(Activity activity) {
        return (BaseFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_content_);
    }

    public String getActiveFragmentName(Activity activity) {
        BaseFragment fragment = findActiveFragment(activity);
        return fragment == null ? "" : fragment.getClass().getSimpleName();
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

    public void showDictionary(Activity activity, DictionaryKind kind, int selectedId, DialogInterface.OnClickListener onSelected) {
        buildDictionaryDialog(activity, kind, selectedId, false, onSelected, null, false, 0, null, false, "");
    }

    /**
     * Lets the user pick a row of a dictionary (DictAdapter rows, the row of selectedId marked):
     * the chosen row's id goes to dictSelectedId, then onSelected runs. The other parameters are
     * the options of the editors' variants (showDictionaryWith…): multi-select, a list of rows
     * in place of the dictionary's, an add button, a mode, a "none" row, clearing and a filter.
     */
    public void buildDictionaryDialog(Activity activity, DictionaryKind kind, int selectedId, boolean multi,
            DialogInterface.OnClickListener onSelected, Object items, boolean addNew, int mode, Object noneText,
            boolean clear, String filter) {
        DictionaryLoader dl = DictionaryLoader.instance;
        final ArrayList<InvoiceItem> rows = new ArrayList<>();
        for (int i = 0; i < dl.countRows(kind); i++) {
            int id = dl.getIdAt(kind, i);
            rows.add(new InvoiceItem(kind, id, "", dl.lookupName(kind, id), "", 0, 0));
        }
        DictAdapter adapter = new DictAdapter(activity, rows, false, true, false);
        adapter.selectById(selectedId);
        new AlertDialog.Builder(activity).setAdapter(adapter, (dialog, which) -> {
            dictSelectedId = rows.get(which).getId();
            onSelected.onClick(dialog, which);
        }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    /**
     * The whole number in a list row's hidden id view; what is not one gives 0.
     */
    public int parseTextInt(TextView view) {
        try {
            return Integer.parseInt(view.getText().toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // What the status dialog chose: a status and its date (yyyy-MM-dd), statusTab 0; or a
    // label, statusTab 1.
    public int statusValue = 0;
    public String statusDate = "";
    public int statusTab = 0;
    public int selectedLabelId = 0;

    /**
     * The status dialog of documents and tax periods: the statuses whose digits statuses holds
     * (names from the status_ dictionary), value marked. A picked status asks for its date (from
     * date, else today), then statusValue, statusDate and statusTab 0 are set and onOk runs. tab
     * -1 offers statuses only; 0 adds a button to the labels (the labels_ dictionary, labelId
     * marked); 1 opens on them. A picked label sets selectedLabelId and statusTab 1, then onOk
     * runs. list is the document screens' kind (1 sales, 2 costs), which statuses already tells.
     */
    public void showStatusDialog(final Activity activity, final DialogInterface.OnClickListener onOk, int tab, int list,
            String statuses, int value, final String date, final int labelId) {
        DialogInterface.OnClickListener onLabels = (dialog, which) -> showDictionary(activity, DictionaryKind.labels_, labelId, (d, w) -> {
            selectedLabelId = dictSelectedId;
            statusTab = 1;
            onOk.onClick(d, w);
        });
        if (tab >= 1) {
            onLabels.onClick(null, 0);
            return;
        }
        final int[] ids = new int[statuses.length()];
        String[] names = new String[ids.length];
        int checked = -1;
        for (int i = 0; i < ids.length; i++) {
            ids[i] = statuses.charAt(i) - '0';
            names[i] = DictionaryLoader.instance.lookupName(DictionaryKind.status_, ids[i]);
            checked = ids[i] == value ? i : checked;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.status_title)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    Calendar day = Calendar.getInstance();
                    Date from = AppUtils.instance.parseDate(date);
                    day.setTime(from == null ? day.getTime() : from);
                    new DatePickerDialog(activity, (picker, y, m, d) -> {
                        day.set(y, m, d);
                        statusValue = ids[which];
                        statusDate = AppUtils.instance.formatDate(day.getTime());
                        statusTab = 0;
                        onOk.onClick(dialog, which);
                    }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
                }).setNegativeButton(R.string.dialog_cancel, null);
        if (tab == 0) {
            builder.setNeutralButton(R.string.status_labels, onLabels);
        }
        builder.show();
    }

    // The id a picker (customer list or editor) hands back to the invoice editor that opened it.
    public int pendingOp = 0;

    public void showDictionaryWithCheck(Activity activity, DictionaryKind kind, int selectedId, boolean check, DialogInterface.OnClickListener onSelected) {
        buildDictionaryDialog(activity, kind, selectedId, check, onSelected, null, false, 0, null, false, "");
    }

    /**
     * The filter of the document lists: issue and sale dates (from, to), document type, status,
     * label, net and gross amounts (from, to), payment type, and whether the totals are asked for
     * (without proformas, without statuses 0 and 5). It shows and sets the filter fields of
     * InvoiceItem2.sharedInstance, which the lists send (filter is not used); OK then runs onOk.
     */
    public void showFilterDialog(Activity activity, Object filter, final DialogInterface.OnClickListener onOk) {
        final InvoiceItem2 f = InvoiceItem2.sharedInstance;
        final DictionaryLoader dl = DictionaryLoader.instance;
        final View form = activity.getLayoutInflater().inflate(R.layout.fx_dialog_filter_, null);
        final int[] texts = {R.id.filter_mdate1_, R.id.filter_mdate2_, R.id.filter_sdate1_, R.id.filter_sdate2_,
                R.id.filter_net1_, R.id.filter_net2_, R.id.filter_gross1_, R.id.filter_gross2_};
        String[] values = {f.ItemCode, f.Description, f.ProductName, f.ProductGroup, amountText(f.GrossWeight),
                amountText(f.NetWeight), amountText(f.Volume), amountText(f.Amount)};
        for (int i = 0; i < texts.length; i++) ((TextView) form.findViewById(texts[i])).setText(values[i]);
        final int[] spinners = {R.id.filter_type_, R.id.filter_status_, R.id.filter_label_, R.id.filter_ptype_};
        DictionaryKind[] kinds = {DictionaryKind.doctypes_, DictionaryKind.status_, DictionaryKind.labels_, DictionaryKind.paytypes_};
        int[] chosen = {dl.findIdByName(DictionaryKind.doctypes_, f.ProductType), f.UnitCount, f.QuantityTier, f.DiscountCode};
        final ArrayList<ArrayList<Integer>> ids = new ArrayList<>();
        for (int k = 0; k < kinds.length; k++) {
            ArrayList<Integer> kindIds = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            kindIds.add(-1);
            names.add(activity.getString(R.string.filter_all));
            for (int i = 0; i < dl.countRows(kinds[k]); i++) {
                int id = dl.getIdAt(kinds[k], i);
                if (id < 1 && kinds[k] != DictionaryKind.status_) continue;
                kindIds.add(id);
                names.add(dl.lookupName(kinds[k], id));
            }
            Spinner spinner = form.findViewById(spinners[k]);
            spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, names));
            spinner.setSelection(Math.max(0, kindIds.indexOf(chosen[k])));
            ids.add(kindIds);
        }
        final int[] checks = {R.id.filter_summary_, R.id.filter_ign_pf_, R.id.filter_ign_s05_};
        boolean[] checked = {f.Taxable, f.Exempt, f.FixedRate};
        for (int i = 0; i < checks.length; i++) ((CheckBox) form.findViewById(checks[i])).setChecked(checked[i]);
        new AlertDialog.Builder(activity).setTitle(R.string.title_filters).setView(form).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String[] t = new String[texts.length];
            for (int i = 0; i < texts.length; i++) t[i] = ((TextView) form.findViewById(texts[i])).getText().toString().trim();
            f.ItemCode = t[0];
            f.Description = t[1];
            f.ProductName = t[2];
            f.ProductGroup = t[3];
            f.GrossWeight = amount(t[4]);
            f.NetWeight = amount(t[5]);
            f.Volume = amount(t[6]);
            f.Amount = amount(t[7]);
            int[] s = new int[spinners.length];
            for (int k = 0; k < spinners.length; k++) s[k] = ids.get(k).get(((Spinner) form.findViewById(spinners[k])).getSelectedItemPosition());
            f.ProductType = s[0] >= 1 ? dl.getNameById(DictionaryKind.doctypes_, s[0]) : "";
            f.UnitCount = s[1];
            f.QuantityTier = s[2];
            f.DiscountCode = s[3];
            f.Taxable = ((CheckBox) form.findViewById(checks[0])).isChecked();
            f.Exempt = ((CheckBox) form.findViewById(checks[1])).isChecked();
            f.FixedRate = ((CheckBox) form.findViewById(checks[2])).isChecked();
            onOk.onClick(dialog, which);
        }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    // An amount typed with a comma or a point; what is not one (or empty) is 0, "no bound".
    private static double amount(String text) {
        try {
            return Double.parseDouble(text.replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String amountText(double amount) {
        return amount == 0 ? "" : Double.toString(amount);
    }

    // What the e-mail dialog of a document was given or typed: the address, subject and text, and
    // whether the duplicate is sent (ptype 5) instead of the original.
    public String recipientEmail = "", emailSubject = "", emailMessage = "";
    public boolean sendCopy = false;

    /**
     * The e-mail of a document: address, subject and text (filled with the given ones) and the
     * duplicate box (ticked when copy is 1 or more). Send keeps what the fields hold and runs
     * onOk.
     */
    public void showEmailDialog(Activity activity, int copy, String email, String subject, String message,
            final DialogInterface.OnClickListener onOk) {
        final View form = activity.getLayoutInflater().inflate(R.layout.fx_dialog_email_, null);
        final TextView[] fields = {form.findViewById(R.id.text_email_), form.findViewById(R.id.text_subject_), form.findViewById(R.id.text_message_)};
        final CheckBox copyBox = form.findViewById(R.id.check_copy_);
        fields[0].setText(email);
        fields[1].setText(subject);
        fields[2].setText(message);
        copyBox.setChecked(copy >= 1);
        new AlertDialog.Builder(activity).setView(form).setPositiveButton(R.string.email_send, (dialog, which) -> {
            recipientEmail = fields[0].getText().toString();
            emailSubject = fields[1].getText().toString();
            emailMessage = fields[2].getText().toString();
            sendCopy = copyBox.isChecked();
            onOk.onClick(dialog, which);
        }).setNegativeButton(R.string.dialog_cancel, null).show();
    }
}
