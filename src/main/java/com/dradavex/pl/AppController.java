/*
 * Keeps the session's shared state in one object (credentials, session id, numbered server
 * replies, the last login result and the cached account info) and builds the program's dialogs. A
 * request takes an id from newRequestId, its reply is stored with putResponse, and its handler
 * reads the reply back by that id, as openAccount does. Login and account-info replies are copied
 * into shared holders by reflection and written to PrefStore, so restoreCachedData can reload
 * them. Each dialog writes the user's choice into public fields of this object, or of a shared
 * holder, and only then runs the caller's listener, which reads those fields. Fragment helpers
 * swap the main screen's content frame, and the item dialog keeps its prices and values consistent
 * through recalcVatFields and recalcDiscountFields.
 */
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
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
import unnamed.DialogHost;
import unnamed.DictAdapter;
import unnamed.DocumentItem;
import unnamed.FeatureFlags;
import unnamed.DictRow;
import unnamed.InvoiceDocument;
import unnamed.PrefStore;
import unnamed.Product;
import unnamed.ResponseHandler;
import unnamed.Settings;

/**
 * The program's controller: one object, AppController.defaultInstance (also reached as
 * AppController.instance). It keeps the reply of each server request under the request's id, and
 * the last reply.
 */
public class AppController {
    public static AppController defaultInstance = new AppController();
    /**
     * Both names start out as the same object, but they are separate fields, so assigning one
     * later does not change the other.
     */
    public static AppController instance = defaultInstance;

    // The lines of the documents being edited.
    public ArrayList<DocumentItem> documentItems = new ArrayList<>();
    // The unit last added to the units_ dictionary.
    public int unitId = 0;
    // The employee the logged-in user is, or 0.
    public int employeeId = 0;
    // Sent with every request.
    public String login = "";
    /**
     * setCredentials sets this together with login, and openAccount also writes both values to
     * PrefStore under auth.login and auth.pass.
     */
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
    /**
     * Read once, when this object is built during class initialisation, so a later replacement of
     * Settings.instance is not seen through this field.
     */
    public Settings settings = Settings.instance;
    // What the last login said: 0 let in, the server's refusal code (1 bad credentials, 7 account
    // not active), or -512 when no reply came.
    private int loginCode = 0;
    // The last account info read, kept for the next start by saveAccountInfo.
    private String accountInfo = "";

    /**
     * Counter behind newRequestId. It starts at 0 and is incremented before use, so the first id
     * is 1 and 0 never names a request.
     */
    private int lastRequestId = 0;
    /**
     * Reply text by request id. Entries are only ever added or overwritten, never removed, because
     * the map is private and nothing in this class removes from it.
     */
    private final HashMap<Integer, String> responses = new HashMap<>();
    /**
     * Reply of whichever request finished most recently, whatever its id. With overlapping
     * requests it may belong to another caller, so handlers read their own reply by id.
     */
    private String lastResponse = null;

    /**
     * Copies every public field of one document into another.
     */
    public static void copyFields(InvoiceDocument from, InvoiceDocument to) throws IllegalAccessException, NoSuchFieldException {
        // getFields returns public fields, inherited ones included. Static ones are skipped, so
        // shared singletons such as sharedInstance are not overwritten. The copy is shallow: a
        // list field ends up referring to the same list in both documents.
        for (Field f : InvoiceDocument.class.getFields()) {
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
        // The id is trimmed of surrounding blanks before it is sent with requests, and a null
        // argument throws a NullPointerException here.
        this.sessionId = sessionId.trim();
    }

    public synchronized int newRequestId() {
        // Synchronized, so tasks started at the same moment never receive the same id.
        return ++lastRequestId;
    }

    /**
     * Keeps a request's reply; null stands for a request that got no reply.
     */
    public synchronized void putResponse(int id, String response) {
        // A repeated id overwrites the earlier reply. Because null is stored as it is,
        // getResponseAt returns null both for a request with no reply and for an id never seen.
        responses.put(id, response);
        lastResponse = response;
    }

    public synchronized String getResponseAt(int id) {
        return responses.get(id);
    }

    public String getResponse(int id) {
        return getResponseAt(id);
    }

    /**
     * Read under the same lock as putResponse and resetAndGetResponse, so it never sees a
     * half-finished swap.
     */
    public synchronized String getResponse() {
        return lastResponse;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    /**
     * Handles a message that the server sent about a request: the user is shown its text.
     */
    public void showServerMessage(int id, String code, String message) {
        // Only the message text is shown, as a long toast on the application context. It therefore
        // needs no activity and still appears after the requesting screen has closed.
        Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    public String[] getCredentials() {
        // Returns a new two-element array on each call, in the order login, pass.
        return new String[] {login, pass};
    }

    /**
     * Reads a login reply: 1 when the server let the user in (its permissions are kept), else 0,
     * and getLoginCode() tells why.
     */
    public int parseLoginResponse(String reply) {
        try {
            JSONObject o = new JSONObject(reply);
            // Examples: {"ok":1} gives 0; {"ok":0,"code":7} gives 7; {"ok":0} with no code gives
            // the default 1; a reply without "ok" reads it as 0 and also falls to the code.
            loginCode = o.optInt("ok") >= 1 ? 0 : o.optInt("code", 1);
            if (loginCode == 0) {
                // Permissions are replaced only on success, so a refused login leaves the
                // previously granted string in place.
                FeatureFlags.PermissionRules.granted = o.optString("perms");
            }
        } catch (Exception e) {
            // A null or malformed reply makes the JSONObject constructor throw, and that case is
            // recorded as -512.
            loginCode = -512;
        }
        return loginCode == 0 ? 1 : 0;
    }

    public int getLoginCode() {
        return loginCode;
    }

    /**
     * Fills the account state and company info from an acinfo (or login) reply: each field from
     * the value of the same name, the company name and the default GTU from theirs.
     */
    public void parseAccountInfo(String reply) {
        try {
            // Each fill may set some fields and then throw part way. Everything is caught below,
            // so a bad reply can leave the holders partly updated while accountInfo keeps the
            // previous good reply.
            JSONObject o = new JSONObject(reply);
            fill(AccountState.current, o);
            fill(CompanyInfo.current, o);
            fill(AccountSummary.defaultInstance, o);
            // Set after the fills, so companyName overrides any "name" key that fill copied. A
            // missing key gives "", and likewise a missing defaultGtuId sets 0.
            CompanyInfo.current.name = o.optString("companyName");
            AccountState.current.defaultValue = o.optInt("defaultGtuId");
            // Stored last, so only a reply that parsed completely becomes the copy that
            // saveAccountInfo writes.
            accountInfo = reply;
        } catch (Exception e) {
        }
    }

    /**
     * Matches the holder's public instance fields to JSON keys by name and skips keys that are
     * absent, so an absent key keeps the field's old value. getFields returns fields in no
     * particular order.
     */
    private static void fill(Object holder, JSONObject o) throws IllegalAccessException {
        for (Field f : holder.getClass().getFields()) {
            String k = f.getName();
            if (!Modifier.isStatic(f.getModifiers()) && o.has(k)) {
                Class<?> t = f.getType();
                // int and double fields are coerced by optInt and optDouble, so "12" fills an int
                // with 12. Any other type gets the raw value, and a value of the wrong type makes
                // set throw IllegalArgumentException, which parseAccountInfo catches.
                f.set(holder, t == int.class ? (Object) o.optInt(k) : t == double.class ? (Object) o.optDouble(k) : t == String.class ? o.optString(k) : o.opt(k));
            }
        }
    }

    /**
     * Keeps the last account info read (pref api.acinfo) for the next start.
     */
    public void saveAccountInfo(Object screen) {
        // Writes whatever accountInfo holds, even the initial "" when no account info has been
        // parsed yet.
        PrefStore.instance.put("api.acinfo", accountInfo);
    }

    public void saveCachedValues(Activity activity, boolean loggingOut) {
        // Both the normal save and the logout save only keep the account info.
        saveAccountInfo(activity);
    }

    public void prepareExit(Activity activity) {
        saveAccountInfo(activity);
    }

    /**
     * The main screen starting without the account info in memory (the system restarted the
     * program on it) takes the copy kept by saveAccountInfo.
     */
    public void restoreCachedData(Activity activity) {
        // Reloads only when nothing has been parsed in this process. A missing or unreadable
        // stored copy is swallowed by parseAccountInfo and leaves the holders as they were.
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
        // The handler runs when the "login" request answers. It reads the reply by its own id
        // rather than taking the last reply, so other requests finishing meanwhile cannot
        // interfere.
        task.register(new ResponseHandler() {
            @Override
            public void onResponse(int id, String tag) {
                String reply = getResponseAt(id);
                // A refused login, a missing reply (null) or an unreadable one all fail here. Only
                // code 7 gets the "not active" message; every other code, -512 included, gets the
                // authentication error.
                if (parseLoginResponse(reply) < 1) {
                    showError(activity, activity.getString(getLoginCode() == 7 ? R.string.err_nact : R.string.err_auth1));
                    return;
                }
                try {
                    JSONObject o = new JSONObject(reply);
                    // getString throws if login or pass is missing. The handler then returns
                    // without switching screens, and the already-stored login code and permissions
                    // stay as parsed.
                    setCredentials(o.getString("login"), o.getString("pass"));
                    PrefStore.instance.put("auth.login", login);
                    PrefStore.instance.put("auth.pass", pass);
                } catch (Exception e) {
                    return;
                }
                parseAccountInfo(reply);
                // Credentials are saved before the account info and the screen change, so a
                // restart after this point logs into the new account.
                saveAccountInfo(activity);
                activity.startActivity(new Intent(activity, a02_main_.class));
                // Starting a new main screen and finishing the current one means back does not
                // return to the old account's screen.
                activity.finish();
            }

            @Override
            public void onMessage(int id, String... params) {
                // Expects at least two parameters, the code and then the text; fewer would throw
                // ArrayIndexOutOfBoundsException.
                showServerMessage(id, params[0], params[1]);
            }
        }, "account.open");
        // The id is concatenated as a bare number: account 42 sends {"action":"switch", "id":42}.
        task.execute("login", "{\"action\":\"switch\", \"id\":" + accountId + "}");
    }

    /**
     * Called after a login: nothing to redo here, the main screen loads the account's data.
     */
    public void onLoggedIn(Object handler, int accountOk) {
    }

    /**
     * Called for every reply of the terms screen: nothing to keep.
     */
    public void onResponseReceived() {
    }

    public void showError(Activity activity, String message) {
        // A null listener on OK just dismisses the dialog.
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * The message dialog the others are forms of: a title (or none), the message and two buttons.
     */
    public void buildMessageDialog(Activity activity, String message, String title, DialogInterface.OnClickListener positive,
            DialogInterface.OnClickListener negative, boolean cancelable, String positiveText, String negativeText) {
        // A null title shows no title bar, and a null listener makes that button only dismiss the
        // dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positiveText, positive).setNegativeButton(negativeText, negative).show();
    }

    /**
     * A question with Yes and No buttons.
     */
    public void showMessageWithButtons(Activity activity, String message, DialogInterface.OnClickListener onYes,
            DialogInterface.OnClickListener onNo) {
        // Cancelable, so back or an outside tap closes the dialog without running either listener.
        buildMessageDialog(activity, message, null, onYes, onNo, true, activity.getString(R.string.dialog_yes),
                activity.getString(R.string.dialog_no));
    }

    public void showMessage(Activity activity, String message, DialogInterface.OnClickListener onYes) {
        // The No button gets no listener and only closes the dialog.
        showMessageWithButtons(activity, message, onYes, null);
    }

    /**
     * A dialog with a title, a layout as its body and an OK button.
     */
    public void showSimpleDialog(Activity activity, String title, int layoutId, DialogInterface.OnClickListener onOk) {
        // The layout is inflated by the dialog itself, so the caller has no handle on its views
        // and OK cannot read them.
        new AlertDialog.Builder(activity).setTitle(title).setView(layoutId).setPositiveButton(android.R.string.ok, onOk).show();
    }

    /**
     * Offsets (dp) the home screen adds to its tab buttons and panels, by the screen's height (dp):
     * a taller screen spreads them out.
     */
    public static int[] getHomeSpacing(int screenHeight) {
        // Bounds are inclusive: 800 gives {8, 12}, 720 gives {4, 6}, and 600 gives {0, 0}.
        return screenHeight >= 800 ? new int[] {8, 12} : screenHeight >= 640 ? new int[] {4, 6} : new int[] {0, 0};
    }

    // The main screen's fragments are shown in its content frame.

    /**
     * Shows the fragment in place of the current one: on the back stack (back returns to the
     * current one), or as the new first screen, the back stack cleared.
     */
    public void addFragment(Activity activity, BaseFragment fragment, boolean addToBackStack) {
        // The activity must be a FragmentActivity; anything else throws ClassCastException.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        if (!addToBackStack && fm.getBackStackEntryCount() > 0) {
            // A null name with INCLUSIVE pops every back-stack entry, so the fragment that follows
            // becomes the only screen.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Replaces whatever the content frame holds, so only one of these screens is attached
        // there at a time.
        androidx.fragment.app.FragmentTransaction t = fm.beginTransaction().replace(R.id.main_content_, fragment);
        if (addToBackStack) {
            t.addToBackStack(null);
        }
        // Does not throw when called after the activity saved its state, but such a change may be
        // lost if the activity is later restored.
        t.commitAllowingStateLoss();
        // Rebuilds the action bar menu so it matches the fragment just shown.
        activity.invalidateOptionsMenu();
    }

    public void replaceFragment(Activity activity, BaseFragment fragment) {
        // Always keeps the current screen on the back stack.
        addFragment(activity, fragment, true);
    }

    /**
     * Closes a screen the user is done with (saved, cancelled, deleted): the one before it shows.
     */
    public void showFragment(BaseFragment fragment) {
        // A detached fragment has no manager and nothing happens. popBackStack also changes
        // nothing when the stack is empty, so a screen shown without the back stack stays in
        // place.
        if (fragment.getFragmentManager() != null) {
            fragment.getFragmentManager().popBackStack();
            fragment.getActivity().invalidateOptionsMenu();
        }
    }

    public BaseFragment findActiveFragment(Activity activity) {
        // Anything in the frame that is not a BaseFragment throws ClassCastException.
        return (BaseFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_content_);
    }

    public String getActiveFragmentName(Activity activity) {
        BaseFragment fragment = findActiveFragment(activity);
        // "" when the frame is empty, for example before the first fragment is added.
        return fragment == null ? "" : fragment.getClass().getSimpleName();
    }

    public int isDarkTheme(Activity activity) {
        int night = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Only the night bits of uiMode are compared, so the result is 1 in night mode and 0
        // otherwise, undefined included.
        return night == Configuration.UI_MODE_NIGHT_YES ? 1 : 0;
    }

    /**
     * The screens follow the system's language: there is no other to apply.
     */
    public void applyLocale(Activity activity) {
    }

    public void initAnalytics(Activity activity) {
        // Must run before logAccountRegister, which would otherwise call logEvent on a null field.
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
    public void openRegistrationPage(Activity activity, int userId, String url) {
        // A blank url opens nothing. The url must not be null, because trim would throw.
        if (url.trim().length() >= 1) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
        }
    }

    public void showDictionary(Activity activity, DictionaryKind kind, int selectedId, DialogInterface.OnClickListener onSelected) {
        // Single choice, no "none" row and no code filter.
        buildDictionaryDialog(activity, kind, selectedId, false, onSelected, null, false, 0, null, false, "");
    }

    /**
     * Lets the user pick a row of a dictionary (DictAdapter rows, the row of selectedId marked):
     * the chosen row's id goes to dictSelectedId, then onSelected runs. The other parameters are
     * the options of the editors' variants (showDictionaryWith…): multi-select, a "none" row
     * (noneText, id 0), the codes shown (filter) and the customer whose proformas are shown
     * (mode); no caller gives a list of rows in place of the dictionary's, an add button or clearing.
     */
    public void buildDictionaryDialog(Activity activity, DictionaryKind kind, int selectedId, boolean multi,
            DialogInterface.OnClickListener onSelected, Object items, boolean addNew, int mode, Object noneText,
            boolean clear, String filter) {
        DictionaryLoader dl = DictionaryLoader.instance;
        final ArrayList<DictRow> rows = new ArrayList<>();
        // The "none" row sits at position 0, so dialog positions are one ahead of loader indices.
        // That is why every tap looks its id up in rows, never in the loader.
        if (noneText != null) rows.add(new DictRow(kind, 0, "", noneText.toString(), "", 0, 0));
        for (int i = 0; i < dl.countRows(kind); i++) {
            int id = dl.getIdAt(kind, i);
            // filter: the codes (";" between them) of the rows shown; mode: the customer whose proformas are shown
            String code = kind == DictionaryKind.v7rt_ ? dl.v7rtList.get(i).column5 : dl.getNameById(kind, id);
            // Example: filter "A;B" becomes ";A;B;", which contains ";B;", so code B is shown and
            // code AB is not. A null or empty filter shows every row.
            if (filter != null && filter.length() >= 1 && !(";" + filter + ";").contains(";" + code + ";")) continue;
            // With mode 1 or more, only proformas whose value equals mode are kept; mode 0 keeps
            // them all.
            if (kind == DictionaryKind.proforma_ && mode >= 1 && dl.proformas.get(i).value != mode) continue;
            String name = dl.lookupName(kind, id);
            // a label's row carries its colour, which DictAdapter draws the label in
            String color = kind == DictionaryKind.labels_ ? dl.lookupLabel(kind, id) : "";
            // The display text falls back to the code when lookupName gives null or "".
            rows.add(new DictRow(kind, id, color, name != null && name.length() >= 1 ? name : code, "", 0, 0));
        }
        final DictAdapter adapter = new DictAdapter(activity, rows, false, true, false);
        adapter.setMultiSelect(multi);
        adapter.selectById(selectedId);
        // Set before the dialog opens, so OK in multi mode with no taps hands back selectedId.
        // This also means cancelling leaves dictSelectedId at selectedId rather than at its
        // previous value.
        dictSelectedId = selectedId;
        final DialogInterface.OnClickListener chosen = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The product is looked up only for the products_ dictionary; for other kinds
                // selectedProduct keeps its value.
                selectedProduct = kind == DictionaryKind.products_ ? dl.getProduct(dictSelectedId) : selectedProduct;
                onSelected.onClick(dialog, which);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Single choice: a tap records the row's id and runs the callback, and an adapter
                // dialog closes itself on the tap.
                dictSelectedId = rows.get(which).getId();
                chosen.onClick(dialog, which);
            }
        }).setNegativeButton(R.string.dialog_cancel, null);
        // Multi-select: a tap checks or unchecks a row (the last row checked is dictSelectedId), OK
        // puts the checked ones in selectedIds.
        if (multi) builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.countSelected();
                chosen.onClick(dialog, which);
            }
        });
        AlertDialog shown = builder.show();
        // Set after show, when the list exists. In multi mode it replaces the adapter's click
        // handling, so taps toggle rows and no longer close the dialog.
        if (multi) shown.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleById(rows.get(position).getId());
                // Unchecking a row leaves dictSelectedId at the last row that was checked.
                dictSelectedId = rows.get(position).isSelected() ? rows.get(position).getId() : dictSelectedId;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The whole number in a list row's hidden id view; what is not one gives 0.
     */
    public int parseTextInt(TextView view) {
        try {
            // Surrounding blanks are trimmed, so "12 " gives 12, while "" or "1.5" fail to parse
            // and give 0.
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
        DialogInterface.OnClickListener onLabels = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the labels dictionary with labelId marked. The listener fires only when a
                // label is picked.
                showDictionary(activity, DictionaryKind.labels_, labelId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        selectedLabelId = dictSelectedId;
                        statusTab = 1;
                        onOk.onClick(d, w);
                    }
                });
            }
        };
        if (tab >= 1) {
            // tab 1 skips the status list; the null dialog reaches onOk unchanged.
            onLabels.onClick(null, 0);
            return;
        }
        // One status per character, read as its digit: "0125" gives ids {0, 1, 2, 5}. Each status
        // therefore has to be a single digit.
        final int[] ids = new int[statuses.length()];
        String[] names = new String[ids.length];
        int checked = -1;
        for (int i = 0; i < ids.length; i++) {
            ids[i] = statuses.charAt(i) - '0';
            names[i] = DictionaryLoader.instance.lookupName(DictionaryKind.status_, ids[i]);
            // The last position whose id equals value is marked; -1 means none is marked.
            checked = ids[i] == value ? i : checked;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.status_title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The list closes before the date picker opens. Cancelling the picker sets
                        // nothing and never runs onOk.
                        dialog.dismiss();
                        final Calendar day = Calendar.getInstance();
                        Date from = AppUtils.instance.parseDate(date);
                        // A date that does not parse falls back to today.
                        day.setTime(from == null ? day.getTime() : from);
                        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker picker, int y, int m, int d) {
                                // The picker's month is zero-based, as Calendar's is, so it is
                                // passed on unchanged.
                                day.set(y, m, d);
                                // The status comes from ids by the tapped position, so it matches
                                // the digit order of statuses.
                                statusValue = ids[which];
                                statusDate = AppUtils.instance.formatDate(day.getTime());
                                statusTab = 0;
                                onOk.onClick(dialog, which);
                            }
                        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
                    }
                }).setNegativeButton(R.string.dialog_cancel, null);
        // tab -1 gets no labels button, so only a status can be picked.
        if (tab == 0) {
            builder.setNeutralButton(R.string.status_labels, onLabels);
        }
        builder.show();
    }

    // The id a picker (customer list or editor) hands back to the invoice editor that opened it.
    public int pendingOp = 0;

    public void showDictionaryWithCheck(Activity activity, DictionaryKind kind, int selectedId, boolean check, DialogInterface.OnClickListener onSelected) {
        // check turns on multi-select; the codes filter and the "none" row are left off.
        buildDictionaryDialog(activity, kind, selectedId, check, onSelected, null, false, 0, null, false, "");
    }

    /**
     * The filter of the document lists: issue and sale dates (from, to), document type, status,
     * label, net and gross amounts (from, to), payment type, and whether the totals are asked for
     * (without proformas, without statuses 0 and 5). It shows and sets the filter fields of
     * InvoiceDocument.sharedInstance, which the lists send (filter is not used); OK then runs onOk.
     */
    public void showFilterDialog(Activity activity, Object filter, final DialogInterface.OnClickListener onOk) {
        // Fields of the shared document are both shown and written back on OK, so the choices
        // persist for every list that reads them. Cancel leaves them unchanged.
        final InvoiceDocument f = InvoiceDocument.sharedInstance;
        final DictionaryLoader dl = DictionaryLoader.instance;
        final View form = activity.getLayoutInflater().inflate(R.layout.fx_dialog_filter_, null);
        final int[] texts = {R.id.filter_mdate1_, R.id.filter_mdate2_, R.id.filter_sdate1_, R.id.filter_sdate2_,
                R.id.filter_net1_, R.id.filter_net2_, R.id.filter_gross1_, R.id.filter_gross2_};
        // Paired by index with texts, so both arrays must keep the same order. num shows a 0
        // amount, meaning no bound, as an empty field.
        String[] values = {f.filterIssueDateFrom, f.filterIssueDateTo, f.filterSaleDateFrom, f.filterSaleDateTo, num(f.filterNetFrom),
                num(f.filterNetTo), num(f.filterGrossFrom), num(f.filterGrossTo)};
        for (int i = 0; i < texts.length; i++) {
            ((TextView) form.findViewById(texts[i])).setText(values[i]);
        }
        final int[] spinners = {R.id.filter_type_, R.id.filter_status_, R.id.filter_label_, R.id.filter_ptype_};
        DictionaryKind[] kinds = {DictionaryKind.doctypes_, DictionaryKind.status_, DictionaryKind.labels_, DictionaryKind.paytypes_};
        // The type filter is stored as a name, so it is turned into an id to mark the spinner and
        // turned back into a name on OK.
        int[] chosen = {dl.findIdByName(DictionaryKind.doctypes_, f.filterType), f.filterStatus, f.filterLabel, f.filterPayType};
        final ArrayList<ArrayList<Integer>> ids = new ArrayList<>();
        for (int k = 0; k < kinds.length; k++) {
            ArrayList<Integer> kindIds = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            // Position 0 of every spinner is "all", with id -1. Each kindIds list runs parallel to
            // its spinner's positions.
            kindIds.add(-1);
            names.add(activity.getString(R.string.filter_all));
            for (int i = 0; i < dl.countRows(kinds[k]); i++) {
                int id = dl.getIdAt(kinds[k], i);
                // Rows with ids below 1 are skipped, except for statuses, where 0 is a real
                // status.
                if (id < 1 && kinds[k] != DictionaryKind.status_) continue;
                kindIds.add(id);
                names.add(dl.lookupName(kinds[k], id));
            }
            Spinner spinner = form.findViewById(spinners[k]);
            spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, names));
            // An id not in the list gives indexOf -1, which max turns into position 0, "all".
            spinner.setSelection(Math.max(0, kindIds.indexOf(chosen[k])));
            ids.add(kindIds);
        }
        final int[] checks = {R.id.filter_summary_, R.id.filter_ign_pf_, R.id.filter_ign_s05_};
        boolean[] checked = {f.filterSummary, f.filterSummaryNoProforma, f.filterSummaryNoStatus05};
        for (int i = 0; i < checks.length; i++) {
            ((CheckBox) form.findViewById(checks[i])).setChecked(checked[i]);
        }
        new AlertDialog.Builder(activity).setTitle(R.string.title_filters).setView(form).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] t = new String[texts.length];
                for (int i = 0; i < texts.length; i++) {
                    t[i] = ((TextView) form.findViewById(texts[i])).getText().toString().trim();
                }
                f.filterIssueDateFrom = t[0];
                f.filterIssueDateTo = t[1];
                f.filterSaleDateFrom = t[2];
                f.filterSaleDateTo = t[3];
                f.filterNetFrom = amount(t[4]);
                f.filterNetTo = amount(t[5]);
                f.filterGrossFrom = amount(t[6]);
                f.filterGrossTo = amount(t[7]);
                int[] s = new int[spinners.length];
                for (int k = 0; k < spinners.length; k++) {
                    // A spinner position maps back to an id through the parallel list, so "all"
                    // comes out as -1.
                    s[k] = ids.get(k).get(((Spinner) form.findViewById(spinners[k])).getSelectedItemPosition());
                }
                // "all" (-1) for the type becomes "". Status, label and payment keep -1, which
                // keeps "any status" apart from status 0.
                f.filterType = s[0] >= 1 ? dl.getNameById(DictionaryKind.doctypes_, s[0]) : "";
                f.filterStatus = s[1];
                f.filterLabel = s[2];
                f.filterPayType = s[3];
                f.filterSummary = ((CheckBox) form.findViewById(checks[0])).isChecked();
                f.filterSummaryNoProforma = ((CheckBox) form.findViewById(checks[1])).isChecked();
                f.filterSummaryNoStatus05 = ((CheckBox) form.findViewById(checks[2])).isChecked();
                onOk.onClick(dialog, which);
            }
        }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    // An amount typed with a comma or a point; what is not one (or empty) is 0, "no bound".
    private static double amount(String text) {
        try {
            // "12,50" reads as 12.5. An empty field gives 0. "1.234,5" becomes "1.234.5", which
            // fails to parse, so it also gives 0.
            return Double.parseDouble(text.replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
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
        // copy 1 or more ticks the duplicate box.
        copyBox.setChecked(copy >= 1);
        new AlertDialog.Builder(activity).setView(form).setPositiveButton(R.string.email_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike the filter dialog, these texts are kept as typed, blanks included.
                recipientEmail = fields[0].getText().toString();
                emailSubject = fields[1].getText().toString();
                emailMessage = fields[2].getText().toString();
                sendCopy = copyBox.isChecked();
                onOk.onClick(dialog, which);
            }
        }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    // The item the item dialog edits (null: a new one), and the product picked last.
    public DocumentItem selectedItem;
    public Product selectedProduct;

    // The item dialog's fields, by the one the user is about to change. The dialog works its
    // values out from all of them, so which one it is changes nothing.
    public enum EditField { stvat_ }

    public static void setFocusField(AppController controller, EditField field) {
    }

    /**
     * Puts a reply in place of the last one (the editor clears it so that reading it finds no
     * row), and gives the one it replaced.
     */
    public synchronized String resetAndGetResponse(String response) {
        // One lock spans the read and the write, so no putResponse can slip in between them.
        String last = lastResponse;
        lastResponse = response;
        return last;
    }

    public void showDictionaryWithHint(Activity activity, DictionaryKind kind, int selectedId, DialogInterface.OnClickListener onSelected, String codes) {
        // codes acts as the ";"-separated filter of buildDictionaryDialog.
        buildDictionaryDialog(activity, kind, selectedId, false, onSelected, null, false, 0, null, false, codes);
    }

    public void showDictionaryWithIndex(Activity activity, DictionaryKind kind, int selectedId, boolean multi, DialogInterface.OnClickListener onSelected,
            Object items, boolean addNew, int mode) {
        // Passes multi and mode through; the "none" row and the code filter stay off.
        buildDictionaryDialog(activity, kind, selectedId, multi, onSelected, items, addNew, mode, null, false, "");
    }

    /**
     * The quick-add form of a dictionary the editor finds empty: a bank account (number and bank)
     * or an issuing person (first and last name). OK puts them in the loader's new-row holder
     * (emptyAccount, emptyEmployee) and runs onOk, which sends them.
     */
    public void showQuickAddDialog(Activity activity, DictionaryKind kind, int id, final DialogInterface.OnClickListener onOk, Object extra) {
        final View form = activity.getLayoutInflater().inflate(R.layout.fx15_10_add_, null);
        final EditText first = form.findViewById(R.id.text_add1_), second = form.findViewById(R.id.text_add2_);
        // Any kind other than accounts_ is treated as an issuing person.
        final boolean bank = kind == DictionaryKind.accounts_;
        first.setHint(bank ? R.string.settings_f_account : R.string.settings_f_fname);
        second.setHint(bank ? R.string.settings_f_bank : R.string.settings_f_sname);
        new AlertDialog.Builder(activity).setTitle(bank ? R.string.editor_add_account : R.string.editor_add_employee).setView(form)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DictionaryLoader dl = DictionaryLoader.instance;
                        if (bank) {
                            // Values are trimmed before they are stored, so blanks alone become
                            // "".
                            dl.emptyAccount.bankAccount = first.getText().toString().trim();
                            dl.emptyAccount.bankName = second.getText().toString().trim();
                        } else {
                            dl.emptyEmployee.firstName = first.getText().toString().trim();
                            dl.emptyEmployee.lastName = second.getText().toString().trim();
                        }
                        onOk.onClick(dialog, which);
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    /**
     * The item dialog of the document editor, on selectedItem (a new item with the default unit,
     * GTU and rate when null): name, CN code, quantity and unit, net and gross price, discount (%),
     * tax rate, net and gross value, margin and GTU. A sales item has its price typed (gross in a
     * gross-price document), a cost item its value; the rest follows (recalcVatFields,
     * recalcDiscountFields). OK keeps the fields in selectedItem and runs onReady; onDelete, when
     * given, is a button.
     */
    public void showItemDialog(final Activity activity, String recordType, final boolean purchase, final boolean gross,
            final Runnable onReady, DialogInterface.OnClickListener onDelete) {
        final DictionaryLoader dl = DictionaryLoader.instance;
        if (selectedItem == null) {
            // The new item is stored in selectedItem at once, so after a cancel it stays there and
            // the next call edits it again unless the caller clears selectedItem.
            selectedItem = new DocumentItem();
            selectedItem.quantity = 1;
            selectedItem.unitId = dl.getDefaultUnitId();
            // Passing 1 asks for the purchase defaults and 0 for the sales ones.
            selectedItem.gtuId = dl.getDefaultGtuId(purchase ? 1 : 0);
            selectedItem.taxIndex = dl.getDefaultTaxRateId(purchase ? 1 : 0);
            selectedItem.taxRate = dl.getRateValue(DictionaryKind.taxrates_, selectedItem.taxIndex);
        }
        final DocumentItem item = selectedItem;
        final View form = activity.getLayoutInflater().inflate(R.layout.fx_dialog_item_, null);
        // Field positions: 0 name, 1 CN code, 2 quantity, 3 unit, 4 net price, 5 gross price, 6
        // discount, 7 rate, 8 net value, 9 gross value, 10 margin, 11 GTU.
        final int[] ids = {R.id.item_name_, R.id.item_cncode_, R.id.item_count_, R.id.item_unit_, R.id.item_pnetto_, R.id.item_pbrutto_,
                R.id.item_discount_, R.id.item_vat_, R.id.item_vnetto_, R.id.item_vbrutto_, R.id.item_margin_, R.id.item_gtu_};
        final EditText[] f = new EditText[ids.length];
        for (int i = 0; i < ids.length; i++) {
            f[i] = form.findViewById(ids[i]);
        }
        String[] values = {item.name, item.cnCode, num(item.quantity), dl.getNameById(DictionaryKind.units_, item.unitId), num(item.netPrice),
                num(item.grossPrice), num(item.discountPercent), dl.getNameById(DictionaryKind.taxrates_, item.taxIndex), num(item.netTotal),
                num(item.grossTotal), num(item.margin), dl.getNameById(DictionaryKind.gtu_, item.gtuId)};
        for (int i = 0; i < ids.length; i++) {
            f[i].setText(values[i]);
        }
        // Typed: the price (or, for a cost, the value) of the document's kind; the others are worked out.
        EditText typed = purchase ? f[gross ? 9 : 8] : f[gross ? 5 : 4];
        for (int i : new int[] {4, 5, 8, 9}) {
            // Of the four price and value fields, only the typed one can be edited.
            f[i].setEnabled(f[i] == typed);
        }
        final TaxRateClickListener rate = new TaxRateClickListener(this, f[7], f[5], f[4], f[2], f[6], f[10], gross, f[8], f[9], gross, purchase, (DialogHost) activity);
        // Without a key listener the rate field cannot be typed into; it changes only through the
        // click listener set next.
        f[7].setKeyListener(null);
        f[7].setOnClickListener(rate);
        final Runnable recalc = new Runnable() {
            @Override
            public void run() {
                // Order matters: recalcVatFields first stores the chosen rate in selectedItem, and
                // recalcDiscountFields then computes with that rate.
                recalcVatFields(AppController.this, f[5], f[4], f[2], f[6], f[10], f[7], gross, f[8]);
                recalcDiscountFields(AppController.this, f[2], f[6], f[5], f[4], f[8], f[9], gross, purchase);
            }
        };
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                recalc.run();
            }
        };
        // Only quantity, discount and the typed field are watched. The recalculation never writes
        // to the typed field, so its own setText calls cannot set off the watcher again.
        for (EditText e : new EditText[] {f[2], f[6], typed}) {
            e.addTextChangedListener(watcher);
        }
        f[3].setKeyListener(null);
        f[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDictionary(activity, DictionaryKind.units_, item.unitId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        // The unit changes only when a row is picked; the item's unit id and name
                        // are written at once, before OK.
                        item.unitId = dictSelectedId;
                        item.unitName = dl.getNameById(DictionaryKind.units_, dictSelectedId);
                        f[3].setText(item.unitName);
                    }
                });
            }
        });
        f[11].setKeyListener(null);
        f[11].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDictionary(activity, DictionaryKind.gtu_, item.gtuId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        // The GTU is written to the item the same way, at the moment it is picked.
                        item.gtuId = dictSelectedId;
                        item.gtuName = dl.getNameById(DictionaryKind.gtu_, dictSelectedId);
                        f[11].setText(item.gtuName);
                    }
                });
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.editor_item).setView(form)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recalculates once more so the fields are consistent even if the rate was
                        // changed after the last keystroke.
                        recalc.run();
                        item.name = f[0].getText().toString().trim();
                        item.cnCode = f[1].getText().toString().trim();
                        // Text is read back through amount, so a cleared field becomes 0. Unit,
                        // GTU and rate are already in the item from the pickers and
                        // recalcVatFields.
                        item.quantity = amount(f[2].getText().toString());
                        item.discountPercent = amount(f[6].getText().toString());
                        item.margin = amount(f[10].getText().toString());
                        item.netPrice = amount(f[4].getText().toString());
                        item.grossPrice = amount(f[5].getText().toString());
                        item.netTotal = amount(f[8].getText().toString());
                        item.grossTotal = amount(f[9].getText().toString());
                        // Runs after the item is filled. The item is the object still held in
                        // selectedItem.
                        onReady.run();
                    }
                }).setNegativeButton(R.string.dialog_cancel, null);
        // The delete button appears only when a delete listener is given.
        if (onDelete != null) builder.setNeutralButton(R.string.invoice_btn_delete, onDelete);
        builder.show();
    }

    // An amount as the dialogs' fields show it: two decimals at most, 0 (no value) as empty.
    private static String num(double value) {
        // Double.toString always prints a fraction, so 3 shows as "3.0", and values from 10
        // million up use exponent form ("1.0E7"). amount reads both forms back.
        return value == 0 ? "" : Double.toString(AppUtils.instance.roundTo(value, 2));
    }

    /**
     * The item dialog's tax rate: the rate named in the rate field becomes the item's
     * (selectedItem's id, symbol, name and value), and the price not typed follows from the typed
     * one (gross in a gross-price document). The quantity, discount, margin and value fields are
     * recalcDiscountFields's.
     */
    public static void recalcVatFields(AppController controller, EditText grossPrice, EditText netPrice, EditText count, EditText discount,
            EditText margin, EditText rate, boolean gross, EditText netValue) {
        DictionaryLoader dl = DictionaryLoader.instance;
        DocumentItem item = controller.selectedItem;
        // The rate is found by the name shown in the rate field, and that id drives the item's
        // name, description and value.
        item.taxIndex = dl.findIdByName(DictionaryKind.taxrates_, rate.getText().toString().trim());
        item.taxName = dl.getNameById(DictionaryKind.taxrates_, item.taxIndex);
        item.taxRateText = dl.describeItem(DictionaryKind.taxrates_, item.taxIndex);
        item.taxRate = dl.getRateValue(DictionaryKind.taxrates_, item.taxIndex);
        // With a rate value of 0.23, a gross price of 123 gives a net price of 100, and a net
        // price of 100 gives 123.
        if (gross) netPrice.setText(num(amount(grossPrice.getText().toString()) / (1 + item.taxRate)));
        else grossPrice.setText(num(amount(netPrice.getText().toString()) * (1 + item.taxRate)));
    }

    /**
     * The item dialog's values, as the server works them out at the item's rate: the quantity
     * times the typed price less the discount (%) gives the value on the typed side, the other
     * side follows from the rate; a cost item (cost) has its value typed and its prices are the
     * values per unit.
     */
    public static void recalcDiscountFields(AppController controller, EditText count, EditText discount, EditText grossPrice, EditText netPrice,
            EditText netValue, EditText grossValue, boolean gross, boolean cost) {
        // r is 1 plus the rate and f is the share left after the discount: a 10% discount gives f
        // = 0.9.
        double q = amount(count.getText().toString()), r = 1 + controller.selectedItem.taxRate;
        double f = 1 - amount(discount.getText().toString()) / 100, net, grs;
        // Cost, gross: a gross value of 246 at rate 0.23 gives a net value of 200.
        if (cost && gross) {
            grs = amount(grossValue.getText().toString());
            net = AppUtils.instance.roundTo(grs / r, 2);
        } else if (cost) {
            net = amount(netValue.getText().toString());
            grs = AppUtils.instance.roundTo(net * r, 2);
        } else if (gross) {
            grs = AppUtils.instance.roundTo(q * amount(grossPrice.getText().toString()) * f, 2);
            net = AppUtils.instance.roundTo(grs / r, 2);
        } else {
            // Sales, net: quantity 2 at a net price of 50 with 10% off gives 90 net, and 110.7
            // gross at 0.23.
            net = AppUtils.instance.roundTo(q * amount(netPrice.getText().toString()) * f, 2);
            grs = AppUtils.instance.roundTo(net * r, 2);
        }
        if (cost) {
            // Cost prices are value per unit: a net value of 200 over quantity 4 gives 50. A
            // quantity of 0 shows the whole value as the price instead of dividing by 0.
            netPrice.setText(num(q == 0 ? net : net / q));
            grossPrice.setText(num(q == 0 ? grs : grs / q));
        }
        // The value field the user typed is never overwritten; only its counterpart is set.
        if (!cost || gross) netValue.setText(num(net));
        if (!cost || !gross) grossValue.setText(num(grs));
    }

    // What the text dialog's first field held when OK was tapped.
    public String dialogText1 = "";

    /**
     * A dialog with a title and a layout as its body whose text field (text1Id, filled with text1)
     * is read into dialogText1 when OK is tapped, before onOk runs. The other fields and options
     * are given empty by every caller.
     */
    public void showTextDialog(Activity activity, String title, int layoutId, final DialogInterface.OnClickListener onOk,
            DialogInterface.OnClickListener onCancel, Object items, int text1Id, String text1, int text2Id, String text2,
            int text3Id, String text3, int options) {
        final View form = activity.getLayoutInflater().inflate(layoutId, null);
        final TextView field = form.findViewById(text1Id);
        // Only the first field is filled and read; the second and third pairs and the options are
        // not touched.
        field.setText(text1);
        new AlertDialog.Builder(activity).setTitle(title).setView(form).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read untrimmed and stored before onOk runs, so the listener finds the text
                // already in dialogText1. The cancel listener gets nothing stored.
                dialogText1 = field.getText().toString();
                onOk.onClick(dialog, which);
            }
        }).setNegativeButton(R.string.dialog_cancel, onCancel).show();
    }
}
