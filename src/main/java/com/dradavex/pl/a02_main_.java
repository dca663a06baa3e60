/*
 * Runs the main screen of the app: a navigation drawer, a toolbar with an options menu and search
 * view, and a fragment area that AppController.addFragment fills. Drawer taps go through
 * navigateTo and toolbar taps through onOptionsItemSelected. Both check permissions with
 * FeatureFlags.PermissionRules, reset filter state on the shared InvoiceDocument and push the
 * matching fragment through showFragment. Most handlers look up the active fragment on each call
 * and branch on its exact class, so the buttons that updateMenuItems shows must stay in step with
 * the handlers that act on them. The options menu is inflated in a posted runnable, so optionsMenu
 * stays null until that runs, and every method that uses the menu checks for this. The drawer
 * header shows company, login, income and cost totals from CompanyInfo.current, and is rebuilt by
 * setupNavHeader.
 */
package com.dradavex.pl;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountHomeFragment;
import unnamed.ActionBarDrawerToggle;
import unnamed.BaseFragment;
import unnamed.CameraFragment;
import unnamed.CompanyInfo;
import unnamed.Customer;
import unnamed.CustomerDetailFragment;
import unnamed.CustomerEditFragment;
import unnamed.CustomerListFragment;
import unnamed.ProductListFragment;
import unnamed.CostInvoiceEditFragment;
import unnamed.FeatureFlags;
import unnamed.FileListFragment;
import unnamed.FormatUtils;
import unnamed.HostActivity;
import unnamed.InvoiceDocument;
import unnamed.InvoiceListFragment;
import unnamed.InvoiceDefinitionsFragment;
import unnamed.CostListFragment;
import unnamed.SalesInvoiceEditFragment;
import unnamed.PagePreviewFragment;
import unnamed.PitDetailFragment;
import unnamed.PitListFragment;
import unnamed.PrefStore;
import unnamed.Product;
import unnamed.ProductEditFragment;
import unnamed.RecordController;
import unnamed.Settings;
import unnamed.SettingsFragment;
import unnamed.CostInvoiceFragment;
import unnamed.SalesInvoiceFragment;
import unnamed.ProductDetailFragment;
import unnamed.VatDetailFragment;
import unnamed.VatListFragment;
import unnamed.ZusFragment;
import unnamed.ZusStatusFragment;

/**
 * Implements the navigation listener so drawer taps reach onNavigationItemSelected; setupNavHeader
 * registers this activity as that listener on the navigation view.
 */
public class a02_main_ extends HostActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Cached search view. setupSearchView sets it, and setSearchText and setSearchMode read it
     * again from the current menu, so it follows whichever menu was inflated last.
     */
    SearchView searchView;
    /**
     * Assigned only inside the delayed runnable in onCreateOptionsMenu. Before that it is null,
     * and setSearchText, updateMenuItems and the menu part of setSearchMode then do nothing.
     */
    private Menu optionsMenu;
    /**
     * The counter views live in the action views of the income and cost drawer items. Each
     * setupNavHeader call assigns them again and restyles them.
     */
    private AppCompatTextView cstCounterView = null;
    private AppCompatTextView incCounterView = null;

    /**
     * Opens an empty customer editor, with id 0, on the back stack when either of two permissions
     * is granted. Otherwise it shows the no-permission error and returns false. The add action in
     * onOptionsItemSelected calls it and returns true whatever the result.
     */
    public boolean openNewCustomer() {

        if (FeatureFlags.PermissionRules.hasPermission("1,10,105") || FeatureFlags.PermissionRules.hasPermission("1,10,205")) {

            Customer customer = new Customer();
            customer.id = 0;
            BaseFragment fragment = new CustomerEditFragment(customer, true);

            showFragment(fragment, true);

        } else {
            AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));
            return false;
        }

        return true;
    }

    /**
     * Same pattern as openNewCustomer, but with the product permissions and an empty Product with
     * id 0. It returns false only when the permission check fails.
     */
    public boolean openNewProduct() {

        if (FeatureFlags.PermissionRules.hasPermission("1,10,106") || FeatureFlags.PermissionRules.hasPermission("1,10,206")) {

            Product product = new Product();
            product.id = 0;
            BaseFragment fragment = new ProductEditFragment(product);

            showFragment(fragment, true);

        } else {
            AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));
            return false;
        }

        return true;
    }

    /**
     * Fills the drawer header and the two item counters from CompanyInfo.current and the stored
     * credentials. onCreate calls it, and updateNavigation calls it again, so each call overwrites
     * the texts, the listeners and the visibility that an earlier call set.
     */
    private void setupNavHeader() {

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);
        TextView navHeaderTitle = (TextView) headerView.findViewById(R.id.company_name_);
        navHeaderTitle.setText(CompanyInfo.current.name);

        // getCredentials returns an array whose first element is the login. The login is trimmed
        // only for display.
        String[] pair = AppController.defaultInstance.getCredentials();
        String userLogin = pair[0];

        TextView navHeaderEmail = (TextView) headerView.findViewById(R.id.company_user_);
        navHeaderEmail.setText(userLogin.trim());

        // Read the warning about the pack
        String warningText = "";

        // Any failure here leaves the warning empty, and the buy row below is then hidden.
        // Failures include packInfo being null, not being valid JSON, or having no warning key.
        try {
            JSONObject jsonObject = new JSONObject(CompanyInfo.current.packInfo);
            warningText = jsonObject.getString("warning");
        } catch (Exception ex) {
            warningText = "";
        }

        RelativeLayout part2View = (RelativeLayout) headerView.findViewById(R.id.nav_header_part2_);
        Button buyButton = (Button) headerView.findViewById(R.id.btn_pack_buy_);

        // The buy row needs all three conditions: paymentsEnabled of 1 or more, warning text that
        // is not blank, and the brand field equal to one fixed value. Example: paymentsEnabled 1
        // with warning "  " trims to length 0, so the row is set to GONE.
        if (CompanyInfo.current.paymentsEnabled >= 1) {

            // Show button only when there is a warning about the pack
            if (warningText.trim().length() >= 1 && "invo".equals(AppController.defaultInstance.brand)) {

                part2View.setVisibility(View.VISIBLE);
                // The buy button opens settings with its menu flag set to true. The drawer
                // settings item and the toolbar settings action pass false instead.
                buyButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openSettings(true);
                    }
                });
            } else {
                part2View.setVisibility(View.GONE);
            }
        } else {
            part2View.setVisibility(View.GONE);
        }

        // For PLN the currency symbol follows the amount, and for any other currency it comes
        // first. Example: currency EUR with symbol € gives "€ " followed by the formatted income
        // total. PLN gives the formatted total, a space, then the symbol.
        String currencyName = "PLN";

        String valTotalInc = "";
        String valTotalCst = "";

        if (CompanyInfo.current.currency.equals(currencyName)) {
            valTotalInc = FormatUtils.defaultInstance.formatPrice(CompanyInfo.current.incomeTotal) + " " + CompanyInfo.current.currencySymbol;
            valTotalCst = FormatUtils.defaultInstance.formatPrice(CompanyInfo.current.costTotal) + " " + CompanyInfo.current.currencySymbol;
        } else {
            // currencyName is reused here to hold the prefix, which is the symbol plus one
            // trailing space. It no longer holds the currency code.
            StringBuilder sb = new StringBuilder();
            sb.append(CompanyInfo.current.currencySymbol + " ");
            currencyName = sb.toString();

            valTotalInc = currencyName + FormatUtils.defaultInstance.formatPrice(CompanyInfo.current.incomeTotal);
            valTotalCst = currencyName + FormatUtils.defaultInstance.formatPrice(CompanyInfo.current.costTotal);
        }

        Menu navMenu = navigationView.getMenu();

        MenuItem navItem1 = navMenu.findItem(R.id.nav_inc_lst);
        View view1 = navItem1.getActionView();
        // Both counters look up the view with id text_counter_ inside their item's action view.
        // Each of the two menu items must therefore carry an action view layout that contains that
        // id.
        incCounterView = view1.findViewById(R.id.text_counter_);
        incCounterView.setText(valTotalInc);

        incCounterView.setGravity(Gravity.CENTER_VERTICAL);
        // The income and cost counters differ only in their background drawable. The padding of 5
        // on the left and right is passed as raw pixels, not dp.
        incCounterView.setBackground(getResources().getDrawable(R.drawable.extra1inc_));
        incCounterView.setTextColor(getResources().getColor(R.color.extra_txtw));
        incCounterView.setPadding(5, 0, 5, 0);

        MenuItem navItem2 = navMenu.findItem(R.id.nav_cst_lst);
        View view2 = navItem2.getActionView();
        cstCounterView = view2.findViewById(R.id.text_counter_);
        cstCounterView.setText(valTotalCst);

        cstCounterView.setGravity(Gravity.CENTER_VERTICAL);
        cstCounterView.setBackground(getResources().getDrawable(R.drawable.extra2cst_));
        cstCounterView.setTextColor(getResources().getColor(R.color.extra_txtw));
        cstCounterView.setPadding(5, 0, 5, 0);

        // Disable my accounts when couldn't find any
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_oth_myaccounts);
        // The item is hidden first and shown again only when the myaccounts dictionary has at
        // least one row, so a repeat call hides it when the count is 0. DictionaryLoader must be
        // initialized before this runs; onCreate does that ahead of its own setupNavHeader call.
        menuItem.setVisible(false);

        int rowCount = DictionaryLoader.instance.countRows(DictionaryLoader.DictionaryKind.myaccounts_);
        if (rowCount >= 1) {
            menuItem.setVisible(true);
        }
    }

    /**
     * Adds an item to the dictionary behind the settings section on screen. It casts the active
     * fragment to SettingsFragment without checking, so it must run only while settings is active,
     * which is the only case where onOptionsItemSelected calls it. It returns false in every case,
     * including after an item was added.
     */
    public boolean addFromSettings() {

        hideKeyboard();

        BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);

        if (fragment != null) {

            SettingsFragment settingsFragment = (SettingsFragment) fragment;

            SettingsFragment.IoKey ioKey = settingsFragment.currentSection();
            // This starting value is overwritten by every branch that reaches the add call. The
            // users section and any section without a dictionary return before anything is added.
            DictionaryLoader.DictionaryKind dictKind = DictionaryLoader.DictionaryKind.accounts_;

            if (ioKey == SettingsFragment.IoKey.io_banks_) {
                dictKind = DictionaryLoader.DictionaryKind.accounts_;
            } else if (ioKey == SettingsFragment.IoKey.io_sellers_) {
                dictKind = DictionaryLoader.DictionaryKind.employees_;
            } else if (ioKey == SettingsFragment.IoKey.io_users_) {
                return false;
            } else if (ioKey == SettingsFragment.IoKey.io_units_) {
                dictKind = DictionaryLoader.DictionaryKind.units_;
            } else if (ioKey == SettingsFragment.IoKey.io_pgroups_) {
                dictKind = DictionaryLoader.DictionaryKind.groupgs_;
            } else if (ioKey == SettingsFragment.IoKey.io_cgroups_) {
                dictKind = DictionaryLoader.DictionaryKind.groupcu_;
            } else if (ioKey == SettingsFragment.IoKey.io_ftpayments_) {
                dictKind = DictionaryLoader.DictionaryKind.paytypes_;
            } else if (ioKey == SettingsFragment.IoKey.io_labels_) {
                dictKind = DictionaryLoader.DictionaryKind.labels_;
            } else {
                return false;
            }

            // The second argument is 0 for every section that gets here.
            settingsFragment.addDictionaryItem(dictKind, 0);
        }

        return false;
    }

    /**
     * Reloads the current settings section, which drops any unsaved edits; the cancel action runs
     * this while settings is active. Every loader gets (1, 1). The users section matches a branch
     * with an empty body, so it reloads nothing. The method always returns false.
     */
    public boolean reloadSettings() {

        hideKeyboard();

        BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);

        if (fragment != null) {

            SettingsFragment settingsFragment = (SettingsFragment) fragment;

            SettingsFragment.IoKey ioKey = settingsFragment.currentSection();

            if (ioKey == SettingsFragment.IoKey.io_company_) {
                settingsFragment.loadCompany(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_taxes_) {
                settingsFragment.loadTaxes(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_logo_) {
                settingsFragment.loadLogo(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_packs_) {
                settingsFragment.loadPacks(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_disable_) {
                settingsFragment.loadCaptcha(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_templates_) {
                settingsFragment.loadTemplates(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_numbering_) {
                settingsFragment.loadNumbering(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_messages_) {
                settingsFragment.loadMessages(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_app_) {
                settingsFragment.loadApp(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_banks_) {
                settingsFragment.loadBanks(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_sellers_) {
                settingsFragment.loadSellers(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_users_) {
            } else if (ioKey == SettingsFragment.IoKey.io_units_) {
                settingsFragment.loadUnits(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_pgroups_) {
                settingsFragment.loadPgroups(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_cgroups_) {
                settingsFragment.loadCgroups(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_ftpayments_) {
                settingsFragment.loadFtPayments(1, 1);
            } else if (ioKey == SettingsFragment.IoKey.io_labels_) {
                settingsFragment.loadLabels(1, 1);
            }
        }
        return false;
    }

    /**
     * Saves only the eight sections for which updateMenuItems shows the save button: company,
     * taxes, logo, disable, templates, numbering, messages and app. For the disable section,
     * saving calls disableServiceRequest. Any other section, or no active fragment, saves nothing,
     * and the result is always false.
     */
    public boolean saveSettings() {

        hideKeyboard();

        BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);

        if (fragment != null) {

            SettingsFragment settingsFragment = (SettingsFragment) fragment;

            SettingsFragment.IoKey ioKey = settingsFragment.currentSection();

            if (ioKey == SettingsFragment.IoKey.io_company_) {
                settingsFragment.saveCompany(1);
            } else if (ioKey == SettingsFragment.IoKey.io_taxes_) {
                settingsFragment.saveTaxes(1);
            } else if (ioKey == SettingsFragment.IoKey.io_logo_) {
                settingsFragment.saveLogo(1);
            } else if (ioKey == SettingsFragment.IoKey.io_disable_) {
                settingsFragment.disableServiceRequest(1);
            } else if (ioKey == SettingsFragment.IoKey.io_templates_) {
                settingsFragment.saveTemplates(1);
            } else if (ioKey == SettingsFragment.IoKey.io_numbering_) {
                settingsFragment.saveNumbering(1);
            } else if (ioKey == SettingsFragment.IoKey.io_messages_) {
                settingsFragment.saveMessages(1);
            } else if (ioKey == SettingsFragment.IoKey.io_app_) {
                settingsFragment.saveApp(1);
            }
        }
        return false;
    }

    /**
     * Puts text into the query field after trimOrEmpty. It reads the search view from the options
     * menu each time, and does nothing while the menu is not yet inflated.
     */
    public void setSearchText(String text) {

        if (optionsMenu != null) {
            searchView = (SearchView) optionsMenu.findItem(R.id.action_search).getActionView();
            if (searchView != null) {
                EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
                searchText.setText(FormatUtils.defaultInstance.trimOrEmpty(text));
            }
        }
    }

    /**
     * Shows the myaccounts dictionary as a list to choose from. The click handler ignores which
     * and opens the account whose id AppController holds in dictSelectedId.
     */
    public void showMyAccounts() {

        DialogInterface.OnClickListener select = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppController.defaultInstance.openAccount(a02_main_.this, AppController.defaultInstance.dictSelectedId);
            }
        };

        AppController.defaultInstance.showDictionary(this, DictionaryLoader.DictionaryKind.myaccounts_, 0, select);
    }

    /**
     * prepareExit gets this activity before finish is called on it.
     */
    public void exitApp() {
        AppController.defaultInstance.prepareExit(this);
        finish();
    }

    /**
     * Saves cached values before the stored login and password are blanked in PrefStore. It then
     * starts the login activity, and finishing this one means Back from the login screen cannot
     * return here.
     */
    public void logout() {

        AppController.defaultInstance.saveCachedValues(this, true);

        PrefStore.instance.put("auth.login", "");
        PrefStore.instance.put("auth.pass", "");

        Intent intent = new Intent(this, a01_login_.class);
        startActivity(intent);
        finish();
    }

    /**
     * Hides the soft keyboard for the focused view. With no focused view it does nothing. Any
     * exception is swallowed, so the settings helpers that call it first always go on to their own
     * work.
     */
    private void hideKeyboard() {

        try {

            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Handles a drawer item id. Branches that open an editor or a dialog, and branches that fail a
     * permission check, return early. The other branches leave a fragment in fragment, and the
     * final check pushes it. onNavigationItemSelected calls this, and onCreate calls it with
     * nav_home on a fresh start.
     */
    public void navigateTo(int itemId) {

        BaseFragment fragment = null;

        // An empty document that only the two invoice editor branches pass on; every other branch
        // ignores it.
        InvoiceDocument itemSource = new InvoiceDocument();

        // Only the scan branch uses drawer directly. The other paths close the drawer through
        // showFragment, openInvoiceEditor or openSettings.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (itemId == R.id.nav_home) {

            fragment = new AccountHomeFragment();

        } else if (itemId == R.id.nav_inc_new) {

            // Open new/edit income invoice
            if (FeatureFlags.PermissionRules.hasPermission("1,10,100") && FeatureFlags.PermissionRules.hasPermission("1,10,101")) {
                // The shared invoice item carries state between screens. Both filter ids and
                // its data are reset, so a new editor or list does not inherit the previous one.
                InvoiceDocument.sharedInstance.filterCustomerId = 0;
                InvoiceDocument.sharedInstance.filterProductId = 0;
                InvoiceDocument.sharedInstance.clearFilter();
                // Inside this branch itemId is nav_inc_new, so the last argument is always true.
                // The second argument, costItem, is false here and true in the cost branch.
                openInvoiceEditor(itemSource, false, false, (itemId != R.id.nav_home));
            } else {
                AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));
            }

            // Terminate process
            return;

        } else if (itemId == R.id.nav_inc_lst) {

            // Show all incomes
            if (FeatureFlags.PermissionRules.hasPermission("1,10,100")) {

                InvoiceDocument.sharedInstance.filterCustomerId = 0;
                InvoiceDocument.sharedInstance.filterProductId = 0;
                InvoiceDocument.sharedInstance.clearFilter();

                fragment = new InvoiceListFragment();

            } else {
                AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));

                // Terminate process
                return;
            }

        } else if (itemId == R.id.nav_inc_def) {

            if (FeatureFlags.PermissionRules.hasPermission("1,10,100") && FeatureFlags.PermissionRules.hasPermission("1,10,115")) {

                InvoiceDocument.sharedInstance.filterCustomerId = 0;
                InvoiceDocument.sharedInstance.filterProductId = 0;
                InvoiceDocument.sharedInstance.clearFilter();

                fragment = new InvoiceDefinitionsFragment();

            } else {
                AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));

                // Terminate process
                return;
            }

        } else if (itemId == R.id.nav_inc_scn) {

            // Scan documents
            if (FeatureFlags.PermissionRules.hasPermission("1,10,200") && FeatureFlags.PermissionRules.hasPermission("1,10,217")) {
                // This branch closes the drawer itself before showFragment, which closes it again.
                // CameraFragment always goes on the back stack.
                drawer.closeDrawer(Gravity.START);
                showFragment(new CameraFragment(), true);
            } else {
                AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));
            }

            return;

        } else if (itemId == R.id.nav_cst_new) {

            // Open new/edit cost invoice
            if (FeatureFlags.PermissionRules.hasPermission("1,10,200") && FeatureFlags.PermissionRules.hasPermission("1,10,201")) {
                InvoiceDocument.sharedInstance.filterCustomerId = 0;
                InvoiceDocument.sharedInstance.filterProductId = 0;
                InvoiceDocument.sharedInstance.clearFilter();
                openInvoiceEditor(itemSource, true, false, (itemId != R.id.nav_home));
            } else {
                AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));
            }

            return;

        } else if (itemId == R.id.nav_cst_lst) {

            // Show all costs
            if (FeatureFlags.PermissionRules.hasPermission("1,10,200")) {

                InvoiceDocument.sharedInstance.filterCustomerId = 0;
                InvoiceDocument.sharedInstance.filterProductId = 0;
                InvoiceDocument.sharedInstance.clearFilter();

                fragment = new CostListFragment();

            } else {
                AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));
                return;
            }

        } else if (itemId == R.id.nav_fld_cst) {

            // Customers
            if (FeatureFlags.PermissionRules.hasPermission("1,10,105") || FeatureFlags.PermissionRules.hasPermission("1,10,205")) {

                // Only filterCustomerId and the customer filter are reset, which leaves product state
                // untouched.
                InvoiceDocument.sharedInstance.filterCustomerId = 0;
                Customer.current.customersSearchKey = "";

                fragment = new CustomerListFragment();

            } else {
                AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));
                return;
            }

        } else if (itemId == R.id.nav_fld_pro) {

            // Products
            if (FeatureFlags.PermissionRules.hasPermission("1,10,106") || FeatureFlags.PermissionRules.hasPermission("1,10,206")) {

                // Only filterProductId and the product filter are reset. The products entry opens
                // ProductListFragment.
                InvoiceDocument.sharedInstance.filterProductId = 0;
                Product.shared.filter = "";

                fragment = new ProductListFragment();

            } else {
                AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));
                return;
            }

        } else if (itemId == R.id.nav_acc_pit) {

            // Each of the three accounting entries needs the same first permission plus one of its
            // own. onCreate hides these items when accounting is off, but these checks apply
            // whenever their ids arrive.
            if (FeatureFlags.PermissionRules.hasPermission("1,10,300") && FeatureFlags.PermissionRules.hasPermission("1,10,303")) {
                fragment = new PitListFragment();
            } else {
                AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));
                return;
            }

        } else if (itemId == R.id.nav_acc_vat) {

            if (FeatureFlags.PermissionRules.hasPermission("1,10,300") && FeatureFlags.PermissionRules.hasPermission("1,10,305")) {
                fragment = new VatListFragment();
            } else {
                AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));
                return;
            }

        } else if (itemId == R.id.nav_acc_zus) {

            if (FeatureFlags.PermissionRules.hasPermission("1,10,300") && FeatureFlags.PermissionRules.hasPermission("1,10,311")) {
                fragment = new ZusFragment();
            } else {
                AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));
                return;
            }

        } else if (itemId == R.id.nav_oth_settings) {

            // Open section settings
            openSettings(false);

            return;

        } else if (itemId == R.id.nav_oth_myaccounts) {

            // Open dialog with list of accounts
            showMyAccounts();

            return;

        } else if (itemId == R.id.nav_oth_logout) {

            // Logout waits for the user to confirm in a message dialog, and only the dialog's
            // click handler calls logout. The branch does not return, so it goes on to the final
            // check with fragment still null.
            DialogInterface.OnClickListener select = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                }
            };

            AppController.defaultInstance.showMessage(a02_main_.this, getResources().getString(R.string.inf_logout), select);

        } else if (itemId == R.id.nav_oth_exit) {

            // Close application
            exitApp();
        }

        // Home is pushed with no back-stack entry and every other fragment with one, so Back from
        // a list returns to home. A null fragment here comes from the logout branch, the exit
        // branch or an id that no branch matches, and it is only logged.
        if (fragment != null) {
            showFragment(fragment, (itemId >= 1 && itemId != R.id.nav_home));
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Sets the toolbar title and the visible action buttons from the exact class of the active
     * fragment. All eight buttons are hidden first, and then each branch turns on its own set, so
     * an unlisted fragment class shows none. Because the class must match exactly, a subclass of a
     * listed fragment gets the default title. Nothing happens before the menu is inflated or when
     * no fragment is active.
     */
    public void updateMenuItems() {

        // Every branch below sets rsId, so this 0 never reaches getString.
        int rsId = 0;

        if (optionsMenu != null) {

            BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);
            if (fragment != null) {

                MenuItem m1 = optionsMenu.findItem(R.id.action_add_new);
                MenuItem m2 = optionsMenu.findItem(R.id.action_filter);
                MenuItem m3 = optionsMenu.findItem(R.id.action_search);

                MenuItem m10 = optionsMenu.findItem(R.id.action_share);
                MenuItem m11 = optionsMenu.findItem(R.id.action_send);
                MenuItem m12 = optionsMenu.findItem(R.id.action_edit);
                MenuItem m13 = optionsMenu.findItem(R.id.action_save);
                MenuItem m14 = optionsMenu.findItem(R.id.action_cancel);

                m1.setVisible(false);
                m2.setVisible(false);
                m3.setVisible(false);
                m10.setVisible(false);
                m11.setVisible(false);
                m12.setVisible(false);
                m13.setVisible(false);
                m14.setVisible(false);

                // The pattern is this: lists get add and search, edit screens get save and cancel,
                // and detail screens get edit. Each of these buttons has a matching case in
                // onOptionsItemSelected.
                if (fragment.getClass().equals(AccountHomeFragment.class)) {
                    rsId = R.string.title_start;
                } else if (fragment.getClass().equals(InvoiceListFragment.class) || fragment.getClass().equals(InvoiceDefinitionsFragment.class)) {
                    rsId = R.string.title_invoices;
                    m1.setVisible(true);
                    m3.setVisible(true);
                } else if (fragment.getClass().equals(SalesInvoiceEditFragment.class)) {
                    rsId = R.string.title_invoices;
                    m13.setVisible(true);
                    m14.setVisible(true);
                } else if (fragment.getClass().equals(SalesInvoiceFragment.class)) {

                    // For a sales invoice, share and send need isEditable, and edit shows only
                    // outside preview. Example: preview shown and not editable gives the preview
                    // title and no buttons. No preview and editable gives share, send and edit.
                    SalesInvoiceFragment frg = (SalesInvoiceFragment) fragment;
                    boolean isEditable = frg.isEditable();

                    if (frg.isPreviewShown()) {
                        rsId = R.string.title_preview;

                        if (isEditable) {
                            m10.setVisible(true);
                            m11.setVisible(true);
                        }
                    } else {

                        rsId = R.string.title_invoices;

                        if (isEditable) {
                            m10.setVisible(true);
                            m11.setVisible(true);
                        }

                        m12.setVisible(true);
                    }

                } else if (fragment.getClass().equals(CostListFragment.class)) {
                    rsId = R.string.title_costs;
                    m1.setVisible(true);
                    m3.setVisible(true);
                } else if (fragment.getClass().equals(CameraFragment.class)) {
                    rsId = R.string.title_costs;
                } else if (fragment.getClass().equals(FileListFragment.class)) {
                    rsId = R.string.title_costs_p;
                } else if (fragment.getClass().equals(PagePreviewFragment.class)) {
                    rsId = R.string.title_costs_prv;
                } else if (fragment.getClass().equals(CostInvoiceEditFragment.class)) {
                    rsId = R.string.title_costs;
                    m13.setVisible(true);
                    m14.setVisible(true);
                } else if (fragment.getClass().equals(CostInvoiceFragment.class)) {
                    rsId = R.string.title_costs;
                    m12.setVisible(true);
                } else if (fragment.getClass().equals(CustomerListFragment.class)) {
                    rsId = R.string.title_customers;
                    m1.setVisible(true);
                    m3.setVisible(true);
                } else if (fragment.getClass().equals(CustomerEditFragment.class)) {
                    rsId = R.string.title_customers;
                    m13.setVisible(true);
                    m14.setVisible(true);
                } else if (fragment.getClass().equals(CustomerDetailFragment.class)) {
                    rsId = R.string.title_customers;
                    m12.setVisible(true);
                } else if (fragment.getClass().equals(ProductListFragment.class)) {
                    rsId = R.string.title_products;
                    m1.setVisible(true);
                    m3.setVisible(true);
                } else if (fragment.getClass().equals(ProductEditFragment.class)) {
                    rsId = R.string.title_products;
                    m13.setVisible(true);
                    m14.setVisible(true);
                } else if (fragment.getClass().equals(ProductDetailFragment.class)) {
                    rsId = R.string.title_products;
                    m12.setVisible(true);
                } else if (fragment.getClass().equals(PitListFragment.class) || fragment.getClass().equals(PitDetailFragment.class)) {
                    rsId = R.string.title_acc_pit;
                } else if (fragment.getClass().equals(VatListFragment.class) || fragment.getClass().equals(VatDetailFragment.class)) {
                    rsId = R.string.title_acc_vat;
                } else if (fragment.getClass().equals(ZusFragment.class) || fragment.getClass().equals(ZusStatusFragment.class)) {
                    rsId = R.string.title_acc_zus;
                } else if (fragment.getClass().equals(SettingsFragment.class)) {

                    rsId = R.string.title_settings;

                    SettingsFragment frg = (SettingsFragment) fragment;
                    SettingsFragment.IoKey key = frg.currentSection();

                    // These eight sections are exactly the ones saveSettings handles, so save
                    // appears only where it has an effect. Cancel in these sections reloads
                    // through reloadSettings.
                    if (key == SettingsFragment.IoKey.io_company_ ||
                            key == SettingsFragment.IoKey.io_taxes_ ||
                            key == SettingsFragment.IoKey.io_logo_ ||
                            key == SettingsFragment.IoKey.io_disable_ ||
                            key == SettingsFragment.IoKey.io_messages_ ||
                            key == SettingsFragment.IoKey.io_numbering_ ||
                            key == SettingsFragment.IoKey.io_templates_ ||
                            key == SettingsFragment.IoKey.io_app_) {
                        m13.setVisible(true);
                        m14.setVisible(true);
                    } else if (key == SettingsFragment.IoKey.io_packs_) {
                        m13.setVisible(false);
                        m14.setVisible(true);
                    } else if (key != null && key != SettingsFragment.IoKey.io_packs_) {
                        m1.setVisible(true);
                        m14.setVisible(true);
                    }

                } else {
                    rsId = R.string.title_dradavex;
                }

                // Whenever search is hidden, leaving search mode restores the normal toolbar and
                // status bar colors. This keeps a screen without search from keeping the search
                // colors.
                if (!m3.isVisible()) {
                    setSearchMode(false);
                }

                String s1 = getResources().getString(rsId);
                // getSupportActionBar is set in onCreate by setSupportActionBar, before any menu
                // exists.
                getSupportActionBar().setTitle(s1);
            }
        }
    }

    /**
     * Switches the toolbar and status bar between search colors and normal colors. In search mode,
     * with the menu present, it also hides add, shows filter only for the income and cost lists,
     * and focuses the search view. That part reads the active fragment's class, so a fragment must
     * be showing. Leaving search mode sets the status bar to the transparent color.
     */
    public void setSearchMode(boolean searchMode) {

        ActionBar actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable();

        if (searchMode) {
            if (optionsMenu != null) {

                MenuItem item1 = optionsMenu.findItem(R.id.action_add_new);
                MenuItem item0 = optionsMenu.findItem(R.id.action_filter);

                item1.setVisible(false);

                BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);

                if (fragment.getClass().equals(InvoiceListFragment.class) || fragment.getClass().equals(CostListFragment.class)) {
                    item0.setVisible(true);
                } else {
                    item0.setVisible(false);
                }

                MenuItem item2 = optionsMenu.findItem(R.id.action_search);
                searchView = (SearchView) item2.getActionView();
                searchView.requestFocus();
            }

            // API 23 and later use the getColor overload that takes a theme; older versions use
            // the form with one argument. The same split appears in the branch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                colorDrawable.setColor(getResources().getColor(R.color.colorSearch, getTheme()));
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorSearch, getTheme()));
            } else {
                colorDrawable.setColor(getResources().getColor(R.color.colorSearch));
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorSearch));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                colorDrawable.setColor(getResources().getColor(R.color.colorPrimary, getTheme()));

                getWindow().setStatusBarColor(getResources().getColor(R.color.app_transparent, getTheme()));
            } else {
                colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));

                getWindow().setStatusBarColor(getResources().getColor(R.color.app_transparent));
            }
        }

        // The drawable is set in both modes, so each call replaces the whole toolbar background.
        actionBar.setBackgroundDrawable(colorDrawable);

    }

    /**
     * Sets the lock mode of the navigation drawer
     */
    public void setDrawerLockMode(int lockMode) {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(lockMode);
    }

    /**
     * While the company data is not set up (mode 1) the drawer stays closed: the home screen's
     * setup form is the only way on.
     */
    public void setSetupMode(int mode) {
        // Example: mode 1 or 2 locks the drawer closed, and 0 or a negative value unlocks it.
        setDrawerLockMode(mode >= 1 ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Shows the account info just read in the drawer header (company, totals, linked accounts).
     */
    public void updateNavigation() {
        // Rebuilds the whole header on each call, which resets the counters, the buy row
        // visibility and the my accounts item.
        setupNavHeader();
    }

    /**
     * Handles navigation view item clicks here.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Every id is passed on, including ids that navigateTo does not match. Returning true lets
        // the navigation view show the item as selected.
        int id = item.getItemId();

        // Perform action
        navigateTo(id);

        return true;
    }

    /**
     * Hands off to RecordController with the two kind flags and the source document, then closes
     * the drawer. Every caller here passes the leading 1, the three zeros and the trailing null
     * unchanged.
     */
    private void openInvoiceEditor(InvoiceDocument itemSource, boolean costItem, boolean isProforma, boolean isEditor) {

        RecordController.defaultInstance.openInvoiceEditor(1, costItem, isProforma, isEditor, itemSource, 0, 0, 0, this, null);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Shows settings only with permission. If settings is already the active fragment, no second
     * one is pushed, but the drawer still closes. isMenuVisible is true from the header's buy
     * button and false from the drawer item and the toolbar action.
     */
    private void openSettings(boolean isMenuVisible) {

        boolean hasPermission = FeatureFlags.PermissionRules.hasPermission("1,10,600");

        if (hasPermission) {

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);

            if (!fragment.getClass().equals(SettingsFragment.class)) {
                showFragment(new SettingsFragment(isMenuVisible), true);
            }
            drawer.closeDrawer(GravityCompat.START);

        } else {
            AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));
        }
    }

    /**
     * Every fragment change in this activity goes through here, and this also closes the drawer,
     * so callers need not close it themselves.
     */
    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        AppController.defaultInstance.addFragment(this, fragment, addToBackStack);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Runs on every change to the search text. The other criteria are filled with empty strings,
     * -1 for the years and the document type, and zero amounts. Only custName, which carries the
     * query, is read. Example: typing "ab" calls applySearch("a") and then applySearch("ab") on
     * the active list.
     */
    public void search(String query) {
        dispatchSearch("", "", "", "", "", -1, -1, query, 0, 0, 0, 0, -1);
    }

    /**
     * Sends the name part of a search to the active list fragment and reads none of the other
     * parameters. Fragments other than the five list screens do not receive the search.
     */
    public void dispatchSearch(String invNumber, String invSeries, String invSymb, String custId, String invNote,
                               int yearFrom, int yearTo, String custName, double amountFrom, double amountTo, double amountVatFrom, double amountVatTo, int docType) {

        BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);

        if (fragment.getClass().equals(InvoiceListFragment.class)) {
            InvoiceListFragment frg = (InvoiceListFragment) fragment;
            frg.applySearch(custName);
        } else if (fragment.getClass().equals(InvoiceDefinitionsFragment.class)) {
            InvoiceDefinitionsFragment frg = (InvoiceDefinitionsFragment) fragment;
            frg.applySearch(custName);
        } else if (fragment.getClass().equals(CostListFragment.class)) {
            CostListFragment frg = (CostListFragment) fragment;
            frg.applySearch(custName);
        } else if (fragment.getClass().equals(CustomerListFragment.class)) {
            CustomerListFragment frg = (CustomerListFragment) fragment;
            frg.applySearch(custName);
        } else if (fragment.getClass().equals(ProductListFragment.class)) {
            ProductListFragment frg = (ProductListFragment) fragment;
            frg.applySearch(custName);
        }
    }

    /**
     * Wires the search view of the given menu, or of optionsMenu when menu is null, and then
     * refreshes the buttons. It runs from the delayed inflate, so it repeats each time the menu is
     * rebuilt, for example after invalidateOptionsMenu in onBackPressed.
     */
    public void setupSearchView(Menu menu) {

        Menu menuItems = null;
        if (menu == null) {
            if (optionsMenu != null) {
                menuItems = optionsMenu;
            }
        } else {
            menuItems = menu;
        }

        if (menuItems != null) {

            // The close handler below clears the search on the fragment captured here at setup
            // time, not on one looked up when search closes.
            BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);
            MenuItem searchItem = menuItems.findItem(R.id.action_search);
            searchView = (SearchView) searchItem.getActionView();

            styleSearchView(searchView, menuItems);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit returns false, which leaves the default handling in place; results
                    // already follow every text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {

                    search(query);

                    return false;
                }
            });

            // Show search modal
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // updateMenuItems runs first because it calls setSearchMode(false) when the
                    // search item is hidden. Calling setSearchMode(true) afterwards makes search
                    // mode the final state.
                    updateMenuItems();
                    setSearchMode(true);
                }
            });

            // Hide search modal
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {

                    if (fragment.getClass().equals(InvoiceListFragment.class)) {
                        InvoiceListFragment frg = (InvoiceListFragment) fragment;
                        frg.clearSearch();
                    } else if (fragment.getClass().equals(InvoiceDefinitionsFragment.class)) {
                        InvoiceDefinitionsFragment frg = (InvoiceDefinitionsFragment) fragment;
                        frg.clearSearch();
                    } else if (fragment.getClass().equals(CostListFragment.class)) {
                        CostListFragment frg = (CostListFragment) fragment;
                        frg.clearSearch();
                    } else if (fragment.getClass().equals(CustomerListFragment.class)) {
                        CustomerListFragment frg = (CustomerListFragment) fragment;
                        frg.clearSearch();
                    } else if (fragment.getClass().equals(ProductListFragment.class)) {
                        ProductListFragment frg = (ProductListFragment) fragment;
                        frg.clearSearch();
                    }

                    // The list drops its search first, and then the buttons and colors are reset.
                    // Returning false lets the search view clear its text and collapse as usual.
                    updateMenuItems();
                    setSearchMode(false);

                    return false;
                }
            });
            updateMenuItems();
        }
    }

    /**
     * Restyles the search field: white text, the search IME action, no suggestions and a hint from
     * resources, then custom selection handles, cursor and icons. Each reflective block has its
     * own try, so a field lookup that fails skips only that block's change.
     */
    private void styleSearchView(SearchView searchView, Menu menu) {

        searchView.setQueryHint(null);
        EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(Color.WHITE);
        // This empty hint is replaced a few lines down by the hint from resources.
        searchText.setHint("");

        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchText.setHint(getResources().getString(R.string.action_search_hint));

        // Change color of selectors and cursors
        try {

            TextView textView = searchText;

            // mEditor and the handle fields are private platform fields read through reflection.
            // If any of them is missing, the exception is swallowed and the default handles stay.
            Field mEditor = TextView.class.getDeclaredField("mEditor");
            mEditor.setAccessible(true);
            Object editor = mEditor.get(textView);

            Field mSelectHandleLeft = editor.getClass().getDeclaredField("mSelectHandleLeft");
            Field mSelectHandleRight = editor.getClass().getDeclaredField("mSelectHandleRight");
            Field mSelectHandleCenter = editor.getClass().getDeclaredField("mSelectHandleCenter");

            mSelectHandleLeft.setAccessible(true);
            mSelectHandleRight.setAccessible(true);
            mSelectHandleCenter.setAccessible(true);

            Resources resources = getResources();

            // The highlight color is set only after all three handle fields are found, so a failed
            // lookup skips it too.
            textView.setHighlightColor(resources.getColor(R.color.colorSelection));

            mSelectHandleLeft.set(editor, resources.getDrawable(R.drawable.ic_pointer0_));
            mSelectHandleCenter.set(editor, resources.getDrawable(R.drawable.ic_pointer1_));
            mSelectHandleRight.set(editor, resources.getDrawable(R.drawable.ic_pointer2_));

        } catch (Exception ignored) {
        }

        /*
         * Change cursor color
         */
        try {

            TextView textView = searchText;

            // Writes a drawable resource id into TextView's private cursor field, which changes
            // the cursor look.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(textView, R.drawable.search_cursor_);

        } catch (Exception ignored) {
        }


        /*
         * Change icons
         */
        try {

            // mCloseButton is read through reflection, while the search button, plate and
            // magnifying glass are found by their view ids.
            Field f1c = SearchView.class.getDeclaredField("mCloseButton");
            f1c.setAccessible(true);

            ImageView closeBtn = (ImageView) f1c.get(searchView);
            closeBtn.setImageResource(R.drawable.icm_cancel_white);

            closeBtn = (ImageView) searchView.findViewById(R.id.search_button);
            closeBtn.setImageResource(R.drawable.icm_search_white);

            ViewGroup plate = (ViewGroup) searchView.findViewById(R.id.search_plate);

            plate.setPadding(0, 0, 0, 0);

            ImageView magnifyingGlass = (ImageView) searchView.findViewById(R.id.search_mag_icon);

            // Zero-size layout params together with GONE keep the magnifying glass from taking up
            // any room in the plate.
            LinearLayout.LayoutParams lprm = new LinearLayout.LayoutParams(0, 0);
            magnifyingGlass.setLayoutParams(lprm);
            magnifyingGlass.setVisibility(View.GONE);

        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Only lookup and access failures are caught and logged here; other exception types
            // leave the method.
            Log.e("SearchView", e.getMessage(), e);
        }
    }

    /**
     * Back first closes an open drawer. Otherwise some fragments consume it: a sales invoice in
     * preview returns to its normal view, and settings inside a section that is not direct returns
     * to its menu. A page preview with rotation or edits saves them. Only when none of these
     * applies does the default Back run. Exceptions are swallowed, and the options menu is always
     * invalidated, which rebuilds it and runs setupSearchView again.
     */
    @Override
    public void onBackPressed() {

        try {

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            if (drawer.isDrawerOpen(GravityCompat.START)) {

                drawer.closeDrawer(GravityCompat.START);

            } else {

                // Close any dialogs and current fragment(s)

                BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);

                if (fragment.getClass().equals(SalesInvoiceFragment.class)) {
                    SalesInvoiceFragment frg = (SalesInvoiceFragment) fragment;
                    if (frg.isPreviewShown()) {
                        frg.showStandardView();
                    } else {
                        super.onBackPressed();
                    }
                } else if (fragment.getClass().equals(SettingsFragment.class)) {

                    SettingsFragment frg = (SettingsFragment) fragment;
                    if (frg.currentSection() != null && !frg.isDirectSection()) {
                        frg.showMenu();
                    } else {
                        super.onBackPressed();
                    }
                } else if (fragment.getClass().equals(PagePreviewFragment.class)) {

                    PagePreviewFragment frg = (PagePreviewFragment) fragment;
                    // With a rotated or edited page, this press saves and stays on the screen
                    // instead of leaving.
                    if (frg.isRotated() || frg.isEdited()) {
                        frg.saveChanges();
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception ex) {
        }

        invalidateOptionsMenu();

    }

    /**
     * Acts only when all four conditions hold: payments are enabled, the request code is 1001, the
     * result is OK and RESPONSE_CODE is 0. A missing RESPONSE_CODE reads as 1 and so is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (CompanyInfo.current.paymentsEnabled < 1) {
            return;
        }

        if (requestCode == 1001) {

            if (resultCode == RESULT_OK) {

                int responseCode = data.getIntExtra("RESPONSE_CODE", 1);

                if (responseCode == 0) {

                    // Both extras pass through trimOrEmpty, and both must be non-empty before any
                    // JSON parsing.
                    String purchaseData = FormatUtils.defaultInstance.trimOrEmpty(data.getStringExtra("INAPP_PURCHASE_DATA"));
                    String dataSignature = FormatUtils.defaultInstance.trimOrEmpty(data.getStringExtra("INAPP_DATA_SIGNATURE"));

                    if (purchaseData.length() >= 1 && dataSignature.length() >= 1) {

                        try {

                            FormatUtils.defaultInstance.logPair("a", "--1");

                            // Malformed purchase data throws JSONException, which the outer catch
                            // absorbs with no effect. Each field read has its own try, so a
                            // missing key does not stop the reads after it.
                            JSONObject purchase = new JSONObject(purchaseData);

                            String p_orderid_ = "";

                            try {
                                p_orderid_ = FormatUtils.defaultInstance.trimOrEmpty(purchase.getString("orderId"));
                            } catch (Exception ex) {
                            }

                            try {
                                FormatUtils.defaultInstance.trimOrEmpty(purchase.getString("packageName"));
                            } catch (Exception ex) {
                            }

                            try {
                                FormatUtils.defaultInstance.trimOrEmpty(purchase.getString("productId"));
                            } catch (Exception ex) {
                            }

                            try {
                                FormatUtils.defaultInstance.trimOrEmpty(purchase.getString("purchaseTime"));
                            } catch (Exception ex) {
                            }

                            FormatUtils.defaultInstance.logPair("a", "--2");

                            try {
                                FormatUtils.defaultInstance.trimOrEmpty(purchase.getString("purchaseToken"));
                            } catch (Exception ex) {
                            }

                            FormatUtils.defaultInstance.logPair("a", "--3");
                            FormatUtils.defaultInstance.logPair("a", "p_orderid_=" + p_orderid_);
                            FormatUtils.defaultInstance.logPair("a", "--4");

                            try {
                                FormatUtils.defaultInstance.logPair("a", "--7");
                                FormatUtils.defaultInstance.logPair("a", "--8");
                                FormatUtils.defaultInstance.logPair("a", "--9");
                            } catch (Exception ex) {
                                FormatUtils.defaultInstance.logPair("a", "--10");
                            }

                            FormatUtils.defaultInstance.formatNumber(0, true, true);

                            FormatUtils.defaultInstance.logPair("a", "--11");
                            FormatUtils.defaultInstance.logPair("a", "--12");

                        } catch (JSONException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the screen in this order: layout, toolbar and navigation bar colors, portrait lock,
     * action bar and drawer toggle, the home fragment on a fresh start, dictionary and settings
     * attachment, accounting items, the drawer header, and finally settings load and cached data
     * restore.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx02_main_);

        AppController.defaultInstance.analytics.setCurrentScreen(this, "main_form", null);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // isDarkTheme returns an int, and 0 or less counts as a light theme, which gets dark
        // navigation bar icons below.
        int darkTheme = AppController.defaultInstance.isDarkTheme(this);

        toolbar.setTitleTextColor(getResources().getColor(R.color.actionTextColor));

        // Update color of navigation bar
        getWindow().setNavigationBarColor(getResources().getColor(R.color.app_nav));

        if (darkTheme <= 0) {
            // Make navigation bar icons dark
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // Lint flags locking the orientation in code, and the SuppressLint annotation on this
        // method covers this call.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Drawable overflowIcon = toolbar.getOverflowIcon();

        if (overflowIcon != null) {
            Integer color = getResources().getColor(R.color.actionTextColor);
            // MULTIPLY tints the overflow icon toward the action text color.
            overflowIcon.setColorFilter(color == null ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }

        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The toggle is registered as the drawer listener and drives the arrow icon. syncState
        // then matches the icon to the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.getDrawerArrow().setColor(getResources().getColor(R.color.actionTextColor));

        toggle.syncState();

        // On recreation the fragment manager restores the earlier fragments, so home is added only
        // on a fresh start.
        if (savedInstanceState == null) {
            navigateTo(R.id.nav_home);
        }

        // setupNavHeader below counts dictionary rows, so the dictionary must be initialized
        // before it runs.
        DictionaryLoader.instance.initialize(getApplicationContext());

        Settings.instance.attach(this);

        // Hide the accounting sections when they are not available
        if (CompanyInfo.current.accountingModule >= 1 && CompanyInfo.current.accountingEnabled >= 1) {

        } else {
            // Reached unless accountingModule and accountingEnabled are both 1 or more. The three
            // accounting items are then hidden from the drawer.
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            Menu m = navigationView.getMenu();
            m.findItem(R.id.nav_acc_pit).setVisible(false);
            m.findItem(R.id.nav_acc_vat).setVisible(false);
            m.findItem(R.id.nav_acc_zus).setVisible(false);
        }

        setupNavHeader();

        // Settings load and cached data restore run last, after the drawer header has been filled.
        AppController.defaultInstance.settings.load(this);

        AppController.defaultInstance.restoreCachedData(this);

    }

    /**
     * Inflation is posted with zero delay, so it runs after this method returns. Returning true
     * keeps the menu, which is filled when the runnable runs, and until then optionsMenu is null.
     * Each rebuild, for example after invalidateOptionsMenu, inflates again into the new menu.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                getMenuInflater().inflate(R.menu.main, menu);

                optionsMenu = menu;
                // The eight action ids always sit on the toolbar, and every other item goes to the
                // overflow. updateMenuItems, called through setupSearchView, then decides which of
                // them are visible.
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    int id = item.getItemId();
                    if (id == R.id.action_search ||
                            id == R.id.action_add_new ||
                            id == R.id.action_edit ||
                            id == R.id.action_share ||
                            id == R.id.action_send ||
                            id == R.id.action_save ||
                            id == R.id.action_cancel ||
                            id == R.id.action_filter) {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    } else {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                }
                setupSearchView(menu);
            }
        }, 0);

        return true;
    }

    /**
     * Most actions branch on the exact class of the active fragment. An unmatched class falls
     * through and still returns true, so on that screen the action does nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_add_new: {

                BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);

                // Add opens the editor matching the list. The income list opens a regular invoice,
                // InvoiceDefinitionsFragment opens a proforma through the third argument, and the cost list
                // opens a cost invoice.
                if (fragment.getClass().equals(InvoiceListFragment.class)) {
                    if (FeatureFlags.PermissionRules.hasPermission("1,10,100") && FeatureFlags.PermissionRules.hasPermission("1,10,101")) {
                        InvoiceDocument itemSource = new InvoiceDocument();
                        InvoiceDocument.sharedInstance.filterCustomerId = 0;
                        InvoiceDocument.sharedInstance.filterProductId = 0;
                        InvoiceDocument.sharedInstance.clearFilter();
                        openInvoiceEditor(itemSource, false, false, true);
                        return true;
                    }
                } else if (fragment.getClass().equals(InvoiceDefinitionsFragment.class)) {
                    if (FeatureFlags.PermissionRules.hasPermission("1,10,100") && FeatureFlags.PermissionRules.hasPermission("1,10,115")) {
                        InvoiceDocument itemSource = new InvoiceDocument();
                        InvoiceDocument.sharedInstance.filterCustomerId = 0;
                        InvoiceDocument.sharedInstance.filterProductId = 0;
                        InvoiceDocument.sharedInstance.clearFilter();
                        openInvoiceEditor(itemSource, false, true, true);
                        return true;
                    }
                } else if (fragment.getClass().equals(CostListFragment.class)) {
                    if (FeatureFlags.PermissionRules.hasPermission("1,10,200") && FeatureFlags.PermissionRules.hasPermission("1,10,201")) {
                        InvoiceDocument itemSource = new InvoiceDocument();
                        InvoiceDocument.sharedInstance.filterCustomerId = 0;
                        InvoiceDocument.sharedInstance.filterProductId = 0;
                        InvoiceDocument.sharedInstance.clearFilter();
                        openInvoiceEditor(itemSource, true, false, true);
                        return true;
                    }
                } else if (fragment.getClass().equals(CustomerListFragment.class)) {
                    openNewCustomer();
                    return true;
                } else if (fragment.getClass().equals(ProductListFragment.class)) {
                    openNewProduct();
                    return true;
                } else if (fragment.getClass().equals(SettingsFragment.class)) {
                    addFromSettings();
                    return true;
                } else {
                    return true;
                }

                // Reached only when an invoice or cost list matched but its permission check
                // failed. Customers, products and settings return true earlier and report their
                // own errors.
                AppController.defaultInstance.showError(this, getResources().getString(R.string.inf_no_permission));

                return false;
            }

            // action buttons
            case R.id.action_settings: {
                openSettings(false);
                return true;
            }
            case R.id.action_edit: {
                BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);
                if (fragment.getClass().equals(SalesInvoiceFragment.class)) {
                    SalesInvoiceFragment frg = (SalesInvoiceFragment) fragment;
                    frg.openEditor();
                } else if (fragment.getClass().equals(CostInvoiceFragment.class)) {
                    CostInvoiceFragment frg = (CostInvoiceFragment) fragment;
                    frg.openEditor();
                } else if (fragment.getClass().equals(CustomerDetailFragment.class)) {
                    CustomerDetailFragment frg = (CustomerDetailFragment) fragment;
                    frg.openEditor();
                } else if (fragment.getClass().equals(ProductDetailFragment.class)) {
                    ProductDetailFragment frg = (ProductDetailFragment) fragment;
                    frg.openEditor();
                }
                return true;
            }
            // On settings, save goes through saveSettings, which acts only on the sections that
            // show a save button.
            case R.id.action_save: {
                BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);
                if (fragment.getClass().equals(SalesInvoiceEditFragment.class)) {
                    SalesInvoiceEditFragment frg = (SalesInvoiceEditFragment) fragment;
                    frg.onSaveClicked();
                } else if (fragment.getClass().equals(CostInvoiceEditFragment.class)) {
                    CostInvoiceEditFragment frg = (CostInvoiceEditFragment) fragment;
                    frg.onSaveClicked();
                } else if (fragment.getClass().equals(CustomerEditFragment.class)) {
                    CustomerEditFragment frg = (CustomerEditFragment) fragment;
                    frg.saveCustomerAsync();
                } else if (fragment.getClass().equals(ProductEditFragment.class)) {
                    ProductEditFragment frg = (ProductEditFragment) fragment;
                    frg.onSaveClicked();
                } else if (fragment.getClass().equals(SettingsFragment.class)) {
                    saveSettings();
                }

                return true;
            }
            // Cancel calls closeDialog on the customer editor and reloads the current section on
            // settings; the other editors use their own cancel handlers.
            case R.id.action_cancel: {
                BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);
                if (fragment.getClass().equals(SalesInvoiceEditFragment.class)) {
                    SalesInvoiceEditFragment frg = (SalesInvoiceEditFragment) fragment;
                    frg.onCancelClicked();
                } else if (fragment.getClass().equals(CostInvoiceEditFragment.class)) {
                    CostInvoiceEditFragment frg = (CostInvoiceEditFragment) fragment;
                    frg.onCancelClicked();
                } else if (fragment.getClass().equals(CustomerEditFragment.class)) {
                    CustomerEditFragment frg = (CustomerEditFragment) fragment;
                    frg.closeDialog();
                } else if (fragment.getClass().equals(ProductEditFragment.class)) {
                    ProductEditFragment frg = (ProductEditFragment) fragment;
                    frg.onCancelClicked();
                } else if (fragment.getClass().equals(SettingsFragment.class)) {
                    reloadSettings();
                }
                return true;
            }
            // Search returns true without acting here; the listeners from setupSearchView handle
            // opening and closing the search view.
            case R.id.action_search: {

                AppController.defaultInstance.getActiveFragmentName(this);
                AppController.defaultInstance.findActiveFragment(this);

                return true;
            }
            // Share and send act only on a sales invoice, the only screen where updateMenuItems
            // shows them.
            case R.id.action_share: {
                BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);
                if (fragment.getClass().equals(SalesInvoiceFragment.class)) {

                    SalesInvoiceFragment frg = (SalesInvoiceFragment) fragment;
                    frg.requestShare();
                }
                return true;
            }
            case R.id.action_send: {
                BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this);
                if (fragment.getClass().equals(SalesInvoiceFragment.class)) {
                    SalesInvoiceFragment frg = (SalesInvoiceFragment) fragment;
                    frg.openSendDialog();
                }
                return true;
            }
            // The confirm handler looks up the active fragment again when it is clicked, and it
            // covers the definitions list as well. The filter button itself is shown only on the
            // income and cost lists in search mode.
            case R.id.action_filter: {
                getResources().getString(R.string.title_filters);
                DialogInterface.OnClickListener select2 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list on screen asks again with the filters the dialog set.
                        BaseFragment fragment = AppController.defaultInstance.findActiveFragment(a02_main_.this);
                        if (fragment.getClass().equals(InvoiceListFragment.class)) {
                            ((InvoiceListFragment) fragment).applyFilters();
                        } else if (fragment.getClass().equals(InvoiceDefinitionsFragment.class)) {
                            ((InvoiceDefinitionsFragment) fragment).requestWithFilters();
                        } else if (fragment.getClass().equals(CostListFragment.class)) {
                            ((CostListFragment) fragment).refreshWithFilters();
                        }
                    }
                };
                AppController.defaultInstance.showFilterDialog(this, null, select2);
                return true;
            }
            // The about text has a {0} placeholder that is replaced by versionName and shown
            // through showError. If the package info cannot be read, nothing is shown.
            case R.id.action_about: {
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    String t = getResources().getString(R.string.info_about);
                    t = t.replace("{0}", version);
                    AppController.defaultInstance.showError(this, t);
                } catch (PackageManager.NameNotFoundException e) {
                }
                return true;
            }

            default:
                break;
        }

        // Ids not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Settings.instance is paused and resumed together with this activity, each time after the
        // superclass call.
        Settings.instance.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Settings.instance.resume();
    }

    @Override
    protected void onStop() {
        // AppController's mode is set to 1 on every stop, before the superclass onStop runs.
        AppController.defaultInstance.mode = 1;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
