/*
 * Builds the account home screen: six tab buttons, each opening one panel (summary with two
 * pagers, incomes, costs, customers, products, books), plus a company setup form and shortcut
 * buttons that open other screens. onCreateView finds the views, adjusts paddings on layouts not
 * tagged "size_large", restores the stored tab, wires listeners and sends an "acinfo" request;
 * while setup is not done it also starts a captcha request. Requests go through ApiTask with this
 * fragment registered as the ResponseHandler, and onResponse routes each request code back into
 * the matching method with state 0, which parses the reply stored under requestId. The progress
 * bar's visibility is the shared busy flag that blocks a second request, and bindListeners is
 * rerun after every account refresh or save to reload AccountState into the views and switch
 * between setup layout and normal layout.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dradavex.pl.AppController;
import com.dradavex.pl.R;
import com.dradavex.pl.a02_main_;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountHomeFragment extends BaseFragment implements ResponseHandler {

    /**
     * Id returned by ApiTask.register for the latest captcha, lookup or settings request; the
     * state-0 handlers read their reply with getResponseAt(requestId). requestAccountInfo does not
     * store its id here, so an account refresh never changes this value.
     */
    public int requestId = 0;

    /**
     * Filled with the trimmed "xsid" field of a captcha reply, and only when ok, xsid and session
     * all pass the check in fetchGusCaptcha.
     */
    public String sessionXsid = "";
    /**
     * Trimmed "session" field of the same reply. The untrimmed value goes to
     * AppController.setSessionId.
     */
    public String sessionToken = "";

    // picked image as Base64 text
    public String imageBase64 = "";

    // views
    public ScrollView scrollView;
    /**
     * Shown only while AccountState.setupDone is below 1. bindListeners also checks its visibility
     * to detect the one-time switch from setup mode to the normal tabs.
     */
    public Button updateButton;
    public Button summaryButton;
    public Button incomesButton;
    public Button costsButton;
    public Button customersButton;
    public Button productsButton;
    public Button booksButton;
    /**
     * Holds the setup form. Its visibility follows updateButton in bindListeners.
     */
    public RelativeLayout updateLayout;
    /**
     * Pager with the summary figures. It alternates with chartPager, and showChartPanel keeps
     * exactly one of the two visible.
     */
    public ViewPager infoPager;
    /**
     * Starts at 1, so the pager opens on its second page. The page listener keeps it current, so
     * the adapter rebuilt in bindListeners goes back to the page the user last chose.
     */
    public int infoPageIndex=1;
    /**
     * Pager with the summary charts. It has its own adapter instance and its own page index.
     */
    public ViewPager chartPager;
    /**
     * Same role as infoPageIndex, but for chartPager. It also starts on the second page.
     */
    public int chartPageIndex=1;
    /**
     * Records which pager showChartPanel last displayed. bindListeners reapplies it, so a refresh
     * keeps the info or chart view the user picked.
     */
    public boolean chartPanelShown=false;
    /**
     * Tapping this calls showChartPanel(false), which shows the info pager.
     */
    public ImageView switchToInfoView;
    /**
     * Tapping this calls showChartPanel(true), which shows the chart pager.
     */
    public ImageView switchToChartView;
    public RelativeLayout summaryLayout;
    public RelativeLayout incomesLayout;
    public RelativeLayout costsLayout;
    public RelativeLayout customersLayout;
    public RelativeLayout productsLayout;
    public RelativeLayout booksLayout;
    /**
     * Starts the tax id lookup through fetchGusData(1). It is hidden after a successful lookup or
     * once the manual fields are shown, and nothing in this class shows it again.
     */
    public Button getGusButton;
    /**
     * Tapping this shows every address field so they can be typed by hand.
     */
    public TextView manualLabel;
    /**
     * Stays visible in every state of the setup form. Its text is both sent in the lookup request
     * and saved as "taxid".
     */
    public EditText taxIdEdit;
    public EditText companyNameEdit;
    public EditText streetEdit;
    public EditText houseNrEdit;
    public EditText flatNrEdit;
    public EditText postCodeEdit;
    public EditText cityEdit;
    public Button logoutButton;
    public Button saveButton;
    public Button addInvoiceButton;
    public Button invoiceListButton;
    public ImageButton invoiceListDefaultButton;
    public Button addCostButton;
    public ImageButton costListButton;
    public Button costPhotoButton;
    public ImageButton costPhotoUploadButton;
    public ImageButton costPhotoListButton;
    public Button addCustomerButton;
    public ImageButton customerListButton;
    public Button addProductButton;
    public ImageButton productListButton;
    /**
     * Its visibility is the busy flag read by isRequestRunning. Each sending branch (state 1)
     * shows it and each handling branch (state 0) hides it.
     */
    public ProgressBar progressBar;
    // values
    public TextView pitLabel;
    /**
     * bindListeners fills the PIT, VAT and ZUS rows. The value views get formatPrice output with "
     * zł" appended, while the paid and total views get the AccountState strings as they are.
     */
    public TextView pitValueView;
    public TextView pitPaidView;
    public TextView pitTotalView;
    public TextView vatLabel;
    public TextView vatValueView;
    public TextView vatPaidView;
    public TextView vatTotalView;
    public TextView zusLabel;
    public TextView zusValueView;
    public TextView zusPaidView;
    public TextView zusTotalView;

    // ------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout may come in several size variants. Every variant must tag the scroll view,
        // because the tag is read with toString() below and a null tag would throw.
        View view = inflater.inflate(R.layout.fx10_01_home_, container, false);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view_);
        updateButton = (Button) view.findViewById(R.id.acco_update_);
        summaryButton = (Button) view.findViewById(R.id.acco_summary_);
        incomesButton = (Button) view.findViewById(R.id.acco_incomes_);
        customersButton = (Button) view.findViewById(R.id.acco_cat_customers_);
        productsButton = (Button) view.findViewById(R.id.acco_cat_products_);
        costsButton = (Button) view.findViewById(R.id.acco_costs_);
        booksButton = (Button) view.findViewById(R.id.acco_books_);
        // Only the first four tab backgrounds are set here. selectTab, called near the end of this
        // method, resets all six to match the stored tab.
        summaryButton.setBackground(getResources().getDrawable(R.drawable.bb2sel_));
        incomesButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
        costsButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
        booksButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
        updateLayout = (RelativeLayout) view.findViewById(R.id.layout_update_);
        switchToInfoView = (ImageView) view.findViewById(R.id.shitch_to_info_);
        switchToChartView = (ImageView) view.findViewById(R.id.shitch_to_chart_);

        // pagers
        summaryLayout = (RelativeLayout) view.findViewById(R.id.layout_summary_);
        infoPager = (ViewPager) view.findViewById(R.id.layout_summary_pager_info_);
        // Each pager gets its own adapter instance. bindListeners later swaps both for fresh ones
        // built from refreshed data.
        IncomeCostPagerAdapter infoPagerAdapter = new IncomeCostPagerAdapter(getActivity());
        infoPager.setAdapter(infoPagerAdapter);
        // The starting page is set before the listener is added, so this initial jump does not go
        // through onPageSelected.
        infoPager.setCurrentItem(infoPageIndex);
        infoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            public void onPageSelected(int position) {
                // Remembers the selected page so bindListeners can restore it after replacing the
                // adapter.
                infoPageIndex=position;
            }
        });
        chartPager = (ViewPager) view.findViewById(R.id.layout_summary_pager_chart_);
        IncomeCostPagerAdapter chartPagerAdapter = new IncomeCostPagerAdapter(getActivity());
        chartPager.setAdapter(chartPagerAdapter);
        chartPager.setCurrentItem(chartPageIndex);
        chartPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            public void onPageSelected(int position) {
                // Same bookkeeping for the chart pager, which keeps a position independent of the
                // info pager.
                chartPageIndex=position;
            }
        });

        incomesLayout = (RelativeLayout) view.findViewById(R.id.layout_incomes_);
        costsLayout = (RelativeLayout) view.findViewById(R.id.layout_costs_);
        customersLayout = (RelativeLayout) view.findViewById(R.id.layout_catalog_customers_);
        productsLayout = (RelativeLayout) view.findViewById(R.id.layout_catalog_products_);
        booksLayout = (RelativeLayout) view.findViewById(R.id.layout_books_);
        // tags
        String sizeTag = scrollView.getTag().toString();
        // padding
        int screenWidth = FormatUtils.defaultInstance.getScreenWidth(getActivity());
        // Screen height in pixels. It is converted to dp below and handed to
        // AppController.getHomeSpacing.
        int screenHeight = FormatUtils.defaultInstance.getScreenHeight(getActivity());
        // Pixels per dp, read as the pixel size of 1 dp. Every padding below is divided by this
        // value into dp and multiplied by it again when applied.
        double density = FormatUtils.defaultInstance.dpToPx(getActivity(), 1);
        // The clamp keeps the divisions below finite even if the conversion returns 0 or a
        // negative number.
        if (density <= 0.01) density = 0.01;
        // Paddings are moved into dp so the dp offsets from getHomeSpacing can be added. For
        // example, with density 2.0, a 16 px top padding becomes 8 dp; adding sizes[0] = 4 gives
        // 12 dp, which is written back as 24 px. The (int) cast truncates any fraction.
        double bttnPadLeft = (double) incomesButton.getPaddingLeft() / density;
        double bttnPadRight = (double) incomesButton.getPaddingRight() / density;
        double bttnPadTop = (double) incomesButton.getPaddingTop() / density;
        double bttnPadBottom = (double) incomesButton.getPaddingBottom() / density;
        // Padding of the summary panel. The a to e suffixes below hold the same four values for
        // the incomes, costs, customers, products and books panels.
        double margin1 = (double) summaryLayout.getPaddingLeft() / density;
        double margin2 = (double) summaryLayout.getPaddingRight() / density;
        double margin3 = (double) summaryLayout.getPaddingTop() / density;
        double margin4 = (double) summaryLayout.getPaddingBottom() / density;
        double margin1a = (double) incomesLayout.getPaddingLeft() / density;
        double margin2a = (double) incomesLayout.getPaddingRight() / density;
        double margin3a = (double) incomesLayout.getPaddingTop() / density;
        double margin4a = (double) incomesLayout.getPaddingBottom() / density;
        double margin1b = (double) costsLayout.getPaddingLeft() / density;
        double margin2b = (double) costsLayout.getPaddingRight() / density;
        double margin3b = (double) costsLayout.getPaddingTop() / density;
        double margin4b = (double) costsLayout.getPaddingBottom() / density;
        double margin1c = (double) customersLayout.getPaddingLeft() / density;
        double margin2c = (double) customersLayout.getPaddingRight() / density;
        double margin3c = (double) customersLayout.getPaddingTop() / density;
        double margin4c = (double) customersLayout.getPaddingBottom() / density;
        double margin1d = (double) productsLayout.getPaddingLeft() / density;
        double margin2d = (double) productsLayout.getPaddingRight() / density;
        double margin3d = (double) productsLayout.getPaddingTop() / density;
        double margin4d = (double) productsLayout.getPaddingBottom() / density;
        double margin1e = (double) booksLayout.getPaddingLeft() / density;
        double margin2e = (double) booksLayout.getPaddingRight() / density;
        double margin3e = (double) booksLayout.getPaddingTop() / density;
        double margin4e = (double) booksLayout.getPaddingBottom() / density;
        FormatUtils.defaultInstance.pxToDp(getActivity(), screenWidth);
        // Height in dp, used to pick the spacing. The width is converted on the line above, but
        // that result is not kept.
        int height = FormatUtils.defaultInstance.pxToDp(getActivity(), screenHeight);
        // Layouts tagged "size_large" keep their XML paddings unchanged; every other layout
        // receives the extra vertical spacing computed below.
        if (!sizeTag.equals("size_large")) {

            // sizes[0] is added to the top and bottom padding of every tab button, and sizes[1] to
            // the top and bottom of every panel. The incomes, costs, customers and products panels
            // get 5 dp more per side than summary and books.
            int sizes[] = AppController.getHomeSpacing(height);
            bttnPadTop += sizes[0];
            bttnPadBottom += sizes[0];
            margin3 += sizes[1];
            margin4 += sizes[1];
            margin3a += sizes[1] + 5;
            margin4a += sizes[1] + 5;
            margin3b += sizes[1] + 5;
            margin4b += sizes[1] + 5;
            margin3c += sizes[1] + 5;
            margin4c += sizes[1] + 5;
            margin3d += sizes[1] + 5;
            margin4d += sizes[1] + 5;
            margin3e += sizes[1];
            margin4e += sizes[1];
            // The left and right values are written back at their original pixel size, apart from
            // truncation; only the top and bottom grow.
            summaryButton.setPadding(
                    (int) (bttnPadLeft * density),
                    (int) (bttnPadTop * density),
                    (int) (bttnPadRight * density),
                    (int) (bttnPadBottom * density)
            );
            incomesButton.setPadding(
                    (int) (bttnPadLeft * density),
                    (int) (bttnPadTop * density),
                    (int) (bttnPadRight * density),
                    (int) (bttnPadBottom * density)
            );
            costsButton.setPadding(
                    (int) (bttnPadLeft * density),
                    (int) (bttnPadTop * density),
                    (int) (bttnPadRight * density),
                    (int) (bttnPadBottom * density)
            );
            // The customers and products buttons end up with zero horizontal padding, whatever
            // their layout had, and keep only the new vertical padding.
            customersButton.setPadding(
                    0,
                    (int) (bttnPadTop * density),
                    0,
                    (int) (bttnPadBottom * density)
            );
            productsButton.setPadding(
                    0,
                    (int) (bttnPadTop * density),
                    0,
                    (int) (bttnPadBottom * density)
            );
            booksButton.setPadding(
                    (int) (bttnPadLeft * density),
                    (int) (bttnPadTop * density),
                    (int) (bttnPadRight * density),
                    (int) (bttnPadBottom * density)
            );
            // Panel paddings are applied in setPadding's left, top, right, bottom order, which is
            // why margin3 and margin4 fill the second and fourth arguments.
            summaryLayout.setPadding(
                    (int) (margin1 * density),
                    (int) (margin3 * density),
                    (int) (margin2 * density),
                    (int) (margin4 * density)
            );
            incomesLayout.setPadding(
                    (int) (margin1a * density),
                    (int) (margin3a * density),
                    (int) (margin2a * density),
                    (int) (margin4a * density)
            );
            costsLayout.setPadding(
                    (int) (margin1b * density),
                    (int) (margin3b * density),
                    (int) (margin2b * density),
                    (int) (margin4b * density)
            );
            customersLayout.setPadding(
                    (int) (margin1c * density),
                    (int) (margin3c * density),
                    (int) (margin2c * density),
                    (int) (margin4c * density)
            );
            productsLayout.setPadding(
                    (int) (margin1d * density),
                    (int) (margin3d * density),
                    (int) (margin2d * density),
                    (int) (margin4d * density)
            );
            booksLayout.setPadding(
                    (int) (margin1e * density),
                    (int) (margin3e * density),
                    (int) (margin2e * density),
                    (int) (margin4e * density)
            );
        }

        // Setup form views. Their visibility is switched between the lookup state and the full
        // form by the code below, fetchGusData and showManualFields.
        getGusButton = (Button) view.findViewById(R.id.btn_get_gus);
        manualLabel = (TextView) view.findViewById(R.id.set_manual);
        taxIdEdit = (EditText) view.findViewById(R.id.text_taxid_);
        companyNameEdit = (EditText) view.findViewById(R.id.text_cname_);
        streetEdit = (EditText) view.findViewById(R.id.text_street_);
        houseNrEdit = (EditText) view.findViewById(R.id.text_housenr_);
        flatNrEdit = (EditText) view.findViewById(R.id.text_flatnr_);
        postCodeEdit = (EditText) view.findViewById(R.id.text_code_);
        cityEdit = (EditText) view.findViewById(R.id.text_city_);
        logoutButton = (Button) view.findViewById(R.id.btn_logout);
        saveButton = (Button) view.findViewById(R.id.btn_update);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_);
        // Hidden at start, so isRequestRunning reports idle until the first request is sent.
        progressBar.setVisibility(View.GONE);

        // invoices
        addInvoiceButton = (Button) view.findViewById(R.id.bigico_invoice_add_);
        invoiceListButton = (Button) view.findViewById(R.id.bigico_invoice_lst_);
        invoiceListDefaultButton = (ImageButton) view.findViewById(R.id.bigico_invoice_lst_def_);
        // costs
        addCostButton = (Button) view.findViewById(R.id.bigico_cost_add_);
        costListButton = (ImageButton) view.findViewById(R.id.bigico_cost_lst_);
        costPhotoButton = (Button) view.findViewById(R.id.bigico_cost_photo_);
        costPhotoUploadButton = (ImageButton) view.findViewById(R.id.bigico_cost_photo_upl_);
        costPhotoListButton = (ImageButton) view.findViewById(R.id.bigico_cost_photo_lst_);
        // Forced visible in code, whatever its XML visibility is.
        costPhotoButton.setVisibility(View.VISIBLE);
        // customers
        addCustomerButton = (Button) view.findViewById(R.id.bigico_customer_add_);
        customerListButton = (ImageButton) view.findViewById(R.id.bigico_customer_lst_);
        // products
        addProductButton = (Button) view.findViewById(R.id.bigico_product_add_);
        productListButton = (ImageButton) view.findViewById(R.id.bigico_product_lst_);

        // values
        pitLabel = (TextView) view.findViewById(R.id.txt_pit_);
        pitValueView = (TextView) view.findViewById(R.id.txt_pit_v_value_);
        pitPaidView = (TextView) view.findViewById(R.id.txt_pit_p_value_);
        pitTotalView = (TextView) view.findViewById(R.id.txt_pit_t_value_);
        vatLabel = (TextView) view.findViewById(R.id.txt_vat_);
        vatValueView = (TextView) view.findViewById(R.id.txt_vat_v_value_);
        vatPaidView = (TextView) view.findViewById(R.id.txt_vat_p_value_);
        vatTotalView = (TextView) view.findViewById(R.id.txt_vat_t_value_);
        zusLabel = (TextView) view.findViewById(R.id.txt_zus_);
        zusValueView = (TextView) view.findViewById(R.id.txt_zus_v_value_);
        zusPaidView = (TextView) view.findViewById(R.id.txt_zus_p_value_);
        zusTotalView = (TextView) view.findViewById(R.id.txt_zus_t_value_);

        // The form opens in the lookup state, with only the tax id field and the manual-entry
        // label visible; the address fields stay hidden until a lookup succeeds or manual entry is
        // chosen.
        manualLabel.setVisibility(View.VISIBLE);
        taxIdEdit.setVisibility(View.VISIBLE);
        companyNameEdit.setVisibility(View.GONE);
        streetEdit.setVisibility(View.GONE);
        houseNrEdit.setVisibility(View.GONE);
        flatNrEdit.setVisibility(View.GONE);
        postCodeEdit.setVisibility(View.GONE);
        cityEdit.setVisibility(View.GONE);
        // tab
        selectTab(AppController.defaultInstance.mode, false);
        // Runs before the account refresh, so the values already held in AccountState appear at
        // once; the "acinfo" reply calls bindListeners again.
        bindListeners();
        // gus
        if (AccountState.instance.setupDone <= 0) {
            // Sends the captcha request and shows the progress bar. Until the reply arrives,
            // lookup and save taps return without doing anything.
            fetchGusCaptcha(1);
        }

        // Prefills the form from AccountState, so a finished setup shows its saved company data
        // even in hidden fields.
        String companyName = FormatUtils.defaultInstance.trimOrEmpty(AccountState.instance.companyName);
        String street = FormatUtils.defaultInstance.trimOrEmpty(AccountState.instance.street);
        String houseNr = FormatUtils.defaultInstance.trimOrEmpty(AccountState.instance.houseNr);
        String flatNr = FormatUtils.defaultInstance.trimOrEmpty(AccountState.instance.flatNr);
        String postCode = FormatUtils.defaultInstance.trimOrEmpty(AccountState.instance.postCode);
        String city = FormatUtils.defaultInstance.trimOrEmpty(AccountState.instance.city);
        String taxId = FormatUtils.defaultInstance.trimOrEmpty(AccountState.instance.taxId);

        companyNameEdit.setText(companyName);
        streetEdit.setText(street);
        houseNrEdit.setText(houseNr);
        flatNrEdit.setText(flatNr);
        postCodeEdit.setText(postCode);
        cityEdit.setText(city);
        taxIdEdit.setText(taxId);
        // This request never touches the progress bar, so it can run while the captcha request is
        // in flight.
        requestAccountInfo();
        // For the "invo" brand the full form is shown straight away and the lookup button is
        // hidden.
        if ("invo".equals(AppController.defaultInstance.brand)) {
            showManualFields();
        }
        return view;
    }

    /**
     * Dispatches on the request code registered with ApiTask. The generic response is used only
     * for "acinfo"; the other codes re-enter their method in state 0, which reads its own reply
     * through requestId. Unknown codes are ignored.
     */
    @Override
    public void onResponse(int requestId, String requestCode) {

        String result = AppController.defaultInstance.getResponse();

        if (requestCode.equals("acinfo")) {
            // The reply is parsed into shared state and saved before the rebind, so bindListeners
            // reads the updated values.
            AppController.defaultInstance.parseAccountInfo(result);
            AppController.defaultInstance.saveAccountInfo(getActivity());
            bindListeners();
            return;
        }
        if (requestCode.equals("register.gus.captcha")) {
            // Handles the reply to the request sent by fetchGusCaptcha(1).
            requestGusCaptcha();
            return;
        }
        if (requestCode.equals("register.gus.read")) {
            // Handles the reply to the lookup sent by fetchGusData(1).
            requestGusRead();
            return;
        }
        if (requestCode.equals("settings.start")) {
            // Handles the reply to the save sent by saveSettings(1).
            requestSaveSettings();
            return;
        }
        if (requestCode.equals("cost.save")) {
            // The "cost.save" code is answered with sendCostSave, which calls openDialog in mode 0
            // with empty data.
            sendCostSave();
            return;
        }
    }

    /**
     * Expects at least two parameters, the code and then the message; fewer would throw
     * ArrayIndexOutOfBoundsException before anything is shown.
     */
    @Override
    public void onMessage(int requestId, String... params) {
        String code = params[0];
        String message = params[1];
        AppController.defaultInstance.showServerMessage(requestId, code, message);
    }

    /**
     * Sends "acinfo" with a refresh flag of 0 or 1. Calls come from onCreateView, and the reply is
     * handled in onResponse.
     */
    public final void requestAccountInfo() {
        // acinfo: ask for a refresh only when one is pending and the account qualifies
        int refresh = 0;
        // AppController.pendingRequest counts only for accounts of type "+K" or with openCount of
        // 1 or more; otherwise refresh stays 0.
        if (AccountState.instance.accountType.equals("+K") || (AccountState.instance.openCount >= 1))
            refresh = AppController.defaultInstance.pendingRequest;
        // Clamps to 0 or 1. For example, pendingRequest 3 with openCount 2 gives refresh 1, while
        // any pendingRequest with openCount 0 and another account type gives 0.
        if (refresh >= 1) {
            refresh = 1;
        } else {
            refresh = 0;
        }
        ApiTask task = new ApiTask();
        task.register(this, "acinfo");
        // The body is hand-built JSON such as {"refresh":1}.
        task.execute(new String[]{"acinfo", "{\"refresh\":" + Integer.toString(refresh) + "}"});
        // Clearing happens after every call, even when the flag was ignored, so a pending refresh
        // is used by at most one request.
        AppController.defaultInstance.pendingRequest = 0;
    }

    /**
     * Reply entry point for "register.gus.captcha".
     */
    public void requestGusCaptcha() {
        fetchGusCaptcha(0);
    }

    // state >= 1 sends the request, otherwise the response is handled
    public void fetchGusCaptcha(int state) {
        // ok, xsid and session keep these defaults whenever the reply lacks a field, so the
        // validity check below fails for them.
        int ok = 0;
        String xsid = "";
        String session = "";
        if (state >= 1) {
            // A request already in flight makes this a no-op. Nothing is queued and no message is
            // shown.
            if (isRequestRunning()) return;
            else {
                progressBar.setVisibility(View.VISIBLE);
                ApiTask task = new ApiTask();
                // The returned id is how the state-0 branch finds this reply.
                requestId = task.register(this, "register.gus.captcha");
                task.execute(new String[]{"register", "{\"action\":\"gus\", \"what\":\"captcha\"}"});
            }
        } else {
            // The progress bar is hidden before parsing, so the busy flag clears on every outcome,
            // including errors.
            progressBar.setVisibility(View.GONE);
            try {
                // Empty or non-JSON text throws JSONException and ends in the catch below with the
                // same error message.
                JSONObject responseObj = new JSONObject(FormatUtils.defaultInstance.trimOrEmpty(AppController.defaultInstance.getResponseAt(requestId)));
                // Each field is read in its own try, so one missing or mistyped field does not
                // stop the rest from being read.
                try { ok = responseObj.getInt("ok"); } catch (Exception e) {}
                try { xsid = responseObj.getString("xsid"); } catch (Exception e) {}
                try { session = responseObj.getString("session"); } catch (Exception e) {}
                // All three must hold: ok at least 1 and non-empty xsid and session. For example,
                // {"ok":1,"xsid":"","session":"s"} is rejected.
                if (
                        (ok < 1) ||
                                (xsid.length() < 1) ||
                                (session.length() < 1)
                ) {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.err_gus_captcha));
                } else {
                    sessionXsid = xsid.trim();
                    sessionToken = session.trim();
                    // The untrimmed session string is passed on here, while the field above keeps
                    // the trimmed copy.
                    AppController.defaultInstance.setSessionId(session);
                    // Focus moves to the tax id field so the number can be typed at once.
                    taxIdEdit.requestFocus();
                    return;
                }
            } catch (JSONException e) {
                AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.err_gus_captcha));
            }
        }
    }

    /**
     * Reply entry point for "register.gus.read".
     */
    public void requestGusRead() {
        fetchGusData(0);
    }

    // state >= 1 sends the request, otherwise the response is handled
    public void fetchGusData(int state) {
        // As in fetchGusCaptcha, each value keeps its default when the reply lacks the field.
        int ok = 0;
        String name = "";
        String street = "";
        String houseNr = "";
        String flatNr = "";
        String postCode = "";
        String city = "";
        String nip = "";
        String nr = "";
        // The tax id is read in both states but is only used when sending.
        nr = taxIdEdit.getText().toString().trim();
        if (state >= 1) {
            // A lookup is ignored while any other request shows the progress bar.
            if (isRequestRunning()) return;
            else {
                progressBar.setVisibility(View.VISIBLE);
                ApiTask task = new ApiTask();
                requestId = task.register(this, "register.gus.read");
                // The number is passed through escapeJs before being placed in the hand-built
                // JSON, so quotes in the input do not end the string early.
                task.execute(new String[]{"register", "{\"action\":\"gus\", \"what\":\"read\", \"gusid\":\"" + FormatUtils.defaultInstance.escapeJs(nr) + "\"}"});
            }
        } else {
            progressBar.setVisibility(View.GONE);
            try {
                // Same parsing pattern as the captcha reply: trimmed text, then each field read on
                // its own.
                JSONObject responseObj = new JSONObject(FormatUtils.defaultInstance.trimOrEmpty(AppController.defaultInstance.getResponseAt(requestId)));
                try { ok = responseObj.getInt("ok"); } catch (Exception e) {}
                try { name = responseObj.getString("name"); } catch (Exception e) {}
                try { street = responseObj.getString("street"); } catch (Exception e) {}
                try { houseNr = responseObj.getString("housenr"); } catch (Exception e) {}
                try { flatNr = responseObj.getString("flatnr"); } catch (Exception e) {}
                try { postCode = responseObj.getString("pcode"); } catch (Exception e) {}
                try { city = responseObj.getString("city"); } catch (Exception e) {}
                try { nip = responseObj.getString("nip"); } catch (Exception e) {}
                // On success the form is filled and switched to the full form; any field missing
                // from the reply becomes empty text.
                if (ok >= 1) {
                    companyNameEdit.setText(FormatUtils.defaultInstance.trimOrEmpty(name));
                    streetEdit.setText(FormatUtils.defaultInstance.trimOrEmpty(street));
                    houseNrEdit.setText(FormatUtils.defaultInstance.trimOrEmpty(houseNr));
                    flatNrEdit.setText(FormatUtils.defaultInstance.trimOrEmpty(flatNr));
                    postCodeEdit.setText(FormatUtils.defaultInstance.trimOrEmpty(postCode));
                    cityEdit.setText(FormatUtils.defaultInstance.trimOrEmpty(city));
                    nip = FormatUtils.defaultInstance.trimOrEmpty(nip);
                    // The returned "nip" replaces the typed tax id only when it is non-empty, so a
                    // reply without it keeps the user's input.
                    if (nip.length() >= 1) taxIdEdit.setText(nip);
                    // Same visibility as showManualFields, after which the lookup button cannot be
                    // reached again.
                    getGusButton.setVisibility(View.GONE);
                    manualLabel.setVisibility(View.GONE);
                    taxIdEdit.setVisibility(View.VISIBLE);
                    companyNameEdit.setVisibility(View.VISIBLE);
                    streetEdit.setVisibility(View.VISIBLE);
                    houseNrEdit.setVisibility(View.VISIBLE);
                    flatNrEdit.setVisibility(View.VISIBLE);
                    postCodeEdit.setVisibility(View.VISIBLE);
                    cityEdit.setVisibility(View.VISIBLE);
                    // Posting defers the scroll until the newly shown fields have been laid out,
                    // so scrolling to the bottom reaches them.
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    return;
                } else {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.err_gus_read));
                    // A rejected lookup also requests a new captcha, which shows the progress bar
                    // again. A reply that is not JSON only shows the error, in the catch below.
                    fetchGusCaptcha(1);
                }
            } catch (JSONException e) {
                AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.err_gus_read));
            }
        }
    }

    // mode: animate the panels instead of switching them at once
    public final void selectTab(int tab, boolean mode) {
        // tabs below 1 fall back to the summary tab
        switch (tab < 1 ? 1 : tab) {
            // Incomes tab. On a failed permission check it returns before changing
            // AppController.mode or any view. Values below 1 become tab 1 in the switch, and
            // values above 6 match no case and change nothing.
            case 2:
                // check permission
                if (!FeatureFlags.PermissionRules.isEnabled("1,10,100")) {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
                    return;
                }
                // The stored mode is what onCreateView passes back to selectTab the next time the
                // fragment's view is built.
                AppController.defaultInstance.mode = 2;
                // bb2sel_ marks the selected button and bb2_ the others; every case rewrites all
                // six so exactly one looks selected.
                summaryButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                incomesButton.setBackground(getResources().getDrawable(R.drawable.bb2sel_));
                costsButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                customersButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                productsButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                booksButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                // When animating, the other panels collapse and the target expands only if it is
                // not already visible, so a repeated tap does not replay the animation.
                if (mode) {
                    BaseActivity.collapsePanel(summaryLayout);
                    BaseActivity.setCompoundDrawables(summaryButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    if (incomesLayout.getVisibility() != View.VISIBLE) {
                        BaseActivity.expandPanel(incomesLayout);
                        BaseActivity.setCompoundDrawables(incomesButton, null, null, getResources().getDrawable(R.drawable.ico05_), null);
                    }
                    BaseActivity.collapsePanel(costsLayout);
                    BaseActivity.setCompoundDrawables(costsButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    BaseActivity.collapsePanel(customersLayout);
                    BaseActivity.collapsePanel(productsLayout);
                    BaseActivity.collapsePanel(booksLayout);
                } else {
                    // Without animation, visibility is set directly. expandPanel is still called
                    // on the target after it becomes visible.
                    summaryLayout.setVisibility(View.GONE);
                    BaseActivity.setCompoundDrawables(summaryButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    incomesLayout.setVisibility(View.VISIBLE);
                    BaseActivity.expandPanel(incomesLayout);
                    BaseActivity.setCompoundDrawables(incomesButton, null, null, getResources().getDrawable(R.drawable.ico05_), null);
                    costsLayout.setVisibility(View.GONE);
                    BaseActivity.setCompoundDrawables(costsButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    customersLayout.setVisibility(View.GONE);
                    productsLayout.setVisibility(View.GONE);
                    booksLayout.setVisibility(View.GONE);
                }
                // The books button icon is reset at the end of every case except books itself.
                BaseActivity.setCompoundDrawables(booksButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                return;

            // Summary tab. It is the only tab with no permission check, which makes it the
            // fallback for values below 1.
            case 1:
                AppController.defaultInstance.mode = 1;
                summaryButton.setBackground(getResources().getDrawable(R.drawable.bb2sel_));
                incomesButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                costsButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                customersButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                productsButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                booksButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                if (mode) {
                    // The summary panel is expanded only when hidden, the same guard the other
                    // tabs use.
                    if (summaryLayout.getVisibility() != View.VISIBLE) {
                        BaseActivity.expandPanel(summaryLayout);
                        BaseActivity.setCompoundDrawables(summaryButton, null, null, getResources().getDrawable(R.drawable.ico05_), null);
                    }
                    BaseActivity.collapsePanel(incomesLayout);
                    BaseActivity.setCompoundDrawables(incomesButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    BaseActivity.collapsePanel(costsLayout);
                    BaseActivity.setCompoundDrawables(costsButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    BaseActivity.collapsePanel(customersLayout);
                    BaseActivity.collapsePanel(productsLayout);
                    BaseActivity.collapsePanel(booksLayout);
                } else {
                    summaryLayout.setVisibility(View.VISIBLE);
                    BaseActivity.setCompoundDrawables(summaryButton, null, null, getResources().getDrawable(R.drawable.ico05_), null);
                    incomesLayout.setVisibility(View.GONE);
                    BaseActivity.setCompoundDrawables(incomesButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    costsLayout.setVisibility(View.GONE);
                    BaseActivity.setCompoundDrawables(costsButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    customersLayout.setVisibility(View.GONE);
                    productsLayout.setVisibility(View.GONE);
                    booksLayout.setVisibility(View.GONE);
                }
                BaseActivity.setCompoundDrawables(booksButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                return;

            // Costs tab, gated by its own permission string. It has the same layout and icon
            // handling as incomes.
            case 3:
                // check permission
                if (!FeatureFlags.PermissionRules.isEnabled("1,10,200")) {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
                    return;
                }
                AppController.defaultInstance.mode = 3;
                summaryButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                incomesButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                costsButton.setBackground(getResources().getDrawable(R.drawable.bb2sel_));
                customersButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                productsButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                booksButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                if (mode) {
                    BaseActivity.collapsePanel(summaryLayout);
                    BaseActivity.setCompoundDrawables(summaryButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    BaseActivity.collapsePanel(incomesLayout);
                    BaseActivity.setCompoundDrawables(incomesButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    if (costsLayout.getVisibility() != View.VISIBLE) {
                        BaseActivity.expandPanel(costsLayout);
                        BaseActivity.setCompoundDrawables(costsButton, null, null, getResources().getDrawable(R.drawable.ico05_), null);
                    }
                    BaseActivity.collapsePanel(customersLayout);
                    BaseActivity.collapsePanel(productsLayout);
                    BaseActivity.collapsePanel(booksLayout);
                } else {
                    summaryLayout.setVisibility(View.GONE);
                    BaseActivity.setCompoundDrawables(summaryButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    incomesLayout.setVisibility(View.GONE);
                    BaseActivity.setCompoundDrawables(incomesButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    costsLayout.setVisibility(View.VISIBLE);
                    BaseActivity.expandPanel(costsLayout);
                    BaseActivity.setCompoundDrawables(costsButton, null, null, getResources().getDrawable(R.drawable.ico05_), null);
                    customersLayout.setVisibility(View.GONE);
                    productsLayout.setVisibility(View.GONE);
                    booksLayout.setVisibility(View.GONE);
                }
                BaseActivity.setCompoundDrawables(booksButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                return;

            // Customers tab. Either of two permission strings is enough; when both are refused,
            // the error at the end of this case is shown.
            case 4:
                AppController.defaultInstance.mode = 4;
                // check permission
                if (
                        FeatureFlags.PermissionRules.isEnabled("1,10,105") ||
                                FeatureFlags.PermissionRules.isEnabled("1,10,205")
                ) {
                    summaryButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                    incomesButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                    costsButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                    customersButton.setBackground(getResources().getDrawable(R.drawable.bb2sel_));
                    productsButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                    booksButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                    if (mode) {
                        BaseActivity.collapsePanel(summaryLayout);
                        BaseActivity.setCompoundDrawables(summaryButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                        BaseActivity.collapsePanel(incomesLayout);
                        BaseActivity.setCompoundDrawables(incomesButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                        BaseActivity.collapsePanel(costsLayout);
                        BaseActivity.setCompoundDrawables(costsButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                        // The customers button gets only its background here, with no compound
                        // icon change.
                        if (customersLayout.getVisibility() != View.VISIBLE) {
                            BaseActivity.expandPanel(customersLayout);
                        }
                        BaseActivity.collapsePanel(productsLayout);
                        BaseActivity.collapsePanel(booksLayout);
                    } else {
                        summaryLayout.setVisibility(View.GONE);
                        BaseActivity.setCompoundDrawables(summaryButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                        incomesLayout.setVisibility(View.GONE);
                        BaseActivity.setCompoundDrawables(incomesButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                        costsLayout.setVisibility(View.GONE);
                        BaseActivity.setCompoundDrawables(costsButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                        customersLayout.setVisibility(View.VISIBLE);
                        BaseActivity.expandPanel(customersLayout);
                        productsLayout.setVisibility(View.GONE);
                        booksLayout.setVisibility(View.GONE);
                    }
                    BaseActivity.setCompoundDrawables(booksButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    return;
                }
                AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
                return;

            // Products tab, with the same two-permission check and layout handling as customers.
            case 5:
                AppController.defaultInstance.mode = 5;
                // check permission
                if (
                        FeatureFlags.PermissionRules.isEnabled("1,10,106") ||
                                FeatureFlags.PermissionRules.isEnabled("1,10,206")
                ) {
                    summaryButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                    incomesButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                    costsButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                    customersButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                    productsButton.setBackground(getResources().getDrawable(R.drawable.bb2sel_));
                    booksButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                    if (mode) {
                        BaseActivity.collapsePanel(summaryLayout);
                        BaseActivity.setCompoundDrawables(summaryButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                        BaseActivity.collapsePanel(incomesLayout);
                        BaseActivity.setCompoundDrawables(incomesButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                        BaseActivity.collapsePanel(costsLayout);
                        BaseActivity.setCompoundDrawables(costsButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                        BaseActivity.collapsePanel(customersLayout);
                        if (productsLayout.getVisibility() != View.VISIBLE) {
                            BaseActivity.expandPanel(productsLayout);
                        }
                        BaseActivity.collapsePanel(booksLayout);
                    } else {
                        summaryLayout.setVisibility(View.GONE);
                        BaseActivity.setCompoundDrawables(summaryButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                        incomesLayout.setVisibility(View.GONE);
                        BaseActivity.setCompoundDrawables(incomesButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                        costsLayout.setVisibility(View.GONE);
                        BaseActivity.setCompoundDrawables(costsButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                        customersLayout.setVisibility(View.GONE);
                        productsLayout.setVisibility(View.VISIBLE);
                        BaseActivity.expandPanel(productsLayout);
                        booksLayout.setVisibility(View.GONE);
                    }
                    BaseActivity.setCompoundDrawables(booksButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    return;
                }
                AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
                return;

            // Books tab. With animation the panel expands only if hidden; without animation it is
            // only made visible, with no expandPanel call.
            case 6:
                AppController.defaultInstance.mode = 6;
                // check permission
                if (!FeatureFlags.PermissionRules.isEnabled("1,10,300")) {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
                    return;
                }
                summaryButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                incomesButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                costsButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                customersButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                productsButton.setBackground(getResources().getDrawable(R.drawable.bb2_));
                booksButton.setBackground(getResources().getDrawable(R.drawable.bb2sel_));
                if (mode) {
                    BaseActivity.collapsePanel(summaryLayout);
                    BaseActivity.setCompoundDrawables(summaryButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    BaseActivity.collapsePanel(incomesLayout);
                    BaseActivity.setCompoundDrawables(incomesButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    BaseActivity.collapsePanel(costsLayout);
                    BaseActivity.setCompoundDrawables(costsButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    BaseActivity.collapsePanel(customersLayout);
                    BaseActivity.collapsePanel(productsLayout);
                    if (booksLayout.getVisibility() != View.VISIBLE) {
                        BaseActivity.expandPanel(booksLayout);
                        // The expanded icon is set inside the guard, so a repeated animated tap
                        // leaves the icon as it was.
                        BaseActivity.setCompoundDrawables(booksButton, null, null, getResources().getDrawable(R.drawable.ico05_), null);
                    }
                } else {
                    summaryLayout.setVisibility(View.GONE);
                    BaseActivity.setCompoundDrawables(summaryButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    incomesLayout.setVisibility(View.GONE);
                    BaseActivity.setCompoundDrawables(incomesButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    costsLayout.setVisibility(View.GONE);
                    BaseActivity.setCompoundDrawables(costsButton, null, null, getResources().getDrawable(R.drawable.ico04x_), null);
                    customersLayout.setVisibility(View.GONE);
                    productsLayout.setVisibility(View.GONE);
                    booksLayout.setVisibility(View.VISIBLE);
                    BaseActivity.setCompoundDrawables(booksButton, null, null, getResources().getDrawable(R.drawable.ico05_), null);
                }
                // The books case does not reset its own icon to the collapsed one, unlike the
                // other cases.
                return;

        }
    }

    /**
     * Runs at view creation and again after every account refresh and settings save. Each run
     * replaces all click listeners and pager adapters, reloads the figures from AccountState, and
     * chooses between the setup layout and the tabs.
     */
    public final void bindListeners() {

        // summary selection
        summaryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tab taps animate. selectTab runs the permission check, so a refused tab leaves
                // the current panel open.
                selectTab(1, true);
            }
        });

        // incomes selection
        incomesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(2, true);
            }
        });

        // costs selection
        costsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(3, true);
            }
        });
        // customers
        customersButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(4, true);
            }
        });
        // products
        productsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(5, true);
            }
        });
        // books
        booksButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(6, true);
            }
        });

        getGusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // State 1 sends the lookup with the current tax id text.
                fetchGusData(1);
            }
        });
        manualLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the full form so the address can be typed without a lookup.
                showManualFields();
            }
        });
        // The host activity must be a02_main_ or the cast throws. The same holds for every
        // navigation listener below.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((a02_main_) getActivity()).logout();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // State 1 sends the form. The reply switches the screen out of setup mode.
                saveSettings(1);
            }
        });

        // pager button
        switchToInfoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the info pager and remembers the choice for later rebinds.
                showChartPanel(false);
            }
        });
        switchToChartView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the chart pager and remembers the choice for later rebinds.
                showChartPanel(true);
            }
        });
        // invoices
        addInvoiceButton.setOnClickListener(new View.OnClickListener() {
            // Each shortcut below checks its own permission string and shows the no-permission
            // message when it fails.
            public void onClick(View v) {
                // check permission
                if (
                        FeatureFlags.PermissionRules.isEnabled("1,10,101")
                ) {
                    // The shared document's customer and product filters are cleared before the
                    // editor opens, so the new document does not start with a leftover filter from
                    // a list screen.
                    InvoiceDocument newInvoice = new InvoiceDocument();
                    InvoiceDocument.sharedInstance.filterCustomerId = 0;
                    InvoiceDocument.sharedInstance.filterProductId = 0;
                    InvoiceDocument.sharedInstance.clearFilter();
                    // The cost button below makes the same call with the second argument true;
                    // that flag is the only difference between adding an invoice and adding a cost
                    // here.
                    RecordController.defaultInstance.openInvoiceEditor(1, false, false, true, newInvoice, 0, 0, 0, (HostActivity) getActivity(), null);
                } else {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
                }
            }
        });
        invoiceListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // check permission
                if (
                        FeatureFlags.PermissionRules.isEnabled("1,10,100")
                ) {
                    // List screens also clear the shared filters, so they open unfiltered.
                    InvoiceDocument.sharedInstance.filterCustomerId = 0;
                    InvoiceDocument.sharedInstance.filterProductId = 0;
                    InvoiceDocument.sharedInstance.clearFilter();
                    InvoiceListFragment fragment = new InvoiceListFragment();
                    ((a02_main_) getActivity()).showFragment(fragment, true);
                } else {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
                }
            }
        });
        invoiceListDefaultButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // check permission
                if (
                        FeatureFlags.PermissionRules.isEnabled("1,10,100")
                ) {
                    InvoiceDocument.sharedInstance.filterCustomerId = 0;
                    InvoiceDocument.sharedInstance.filterProductId = 0;
                    InvoiceDocument.sharedInstance.clearFilter();
                    // Same permission and filter reset as the invoice list, but opens
                    // InvoiceDefinitionsFragment.
                    InvoiceDefinitionsFragment fragment = new InvoiceDefinitionsFragment();
                    ((a02_main_) getActivity()).showFragment(fragment, true);
                } else {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
                }
            }
        });
        // costs
        addCostButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // check permission
                if (
                        FeatureFlags.PermissionRules.isEnabled("1,10,201")
                ) {
                    InvoiceDocument newInvoice = new InvoiceDocument();
                    InvoiceDocument.sharedInstance.filterCustomerId = 0;
                    InvoiceDocument.sharedInstance.filterProductId = 0;
                    InvoiceDocument.sharedInstance.clearFilter();
                    // Same call as for a new invoice, except that the second argument is true.
                    RecordController.defaultInstance.openInvoiceEditor(1, true, false, true, newInvoice, 0, 0, 0, (HostActivity) getActivity(), null);
                } else {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
                }
            }
        });
        costListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // check permission
                if (
                        FeatureFlags.PermissionRules.isEnabled("1,10,200")
                ) {
                    InvoiceDocument.sharedInstance.filterCustomerId = 0;
                    InvoiceDocument.sharedInstance.filterProductId = 0;
                    InvoiceDocument.sharedInstance.clearFilter();
                    // Opens the cost list after the same filter reset.
                    CostListFragment fragment = new CostListFragment();
                    ((a02_main_) getActivity()).showFragment(fragment, true);
                } else {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
                }
            }
        });
        costPhotoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // check permission
                if (
                        FeatureFlags.PermissionRules.isEnabled("1,10,217")
                ) {
                    // The camera button, the upload button and the photo list share one permission
                    // string.
                    CameraFragment fragment = new CameraFragment();
                    ((a02_main_) getActivity()).showFragment(fragment, true);
                } else {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
                }
            }
        });
        costPhotoUploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // check permission
                if (
                        FeatureFlags.PermissionRules.isEnabled("1,10,217")
                ) {
                    // pickImage may only ask for storage permission and return, in which case the
                    // user must tap again after granting it.
                    pickImage();
                } else {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
                }
            }
        });
        costPhotoListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // check permission
                if (
                        FeatureFlags.PermissionRules.isEnabled("1,10,217")
                ) {
                    // Opens the file list screen.
                    FileListFragment fragment = new FileListFragment();
                    ((a02_main_) getActivity()).showFragment(fragment, true);
                } else {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
                }
            }
        });
        // customers
        addCustomerButton.setOnClickListener(new View.OnClickListener() {
            // The customer and product buttons have no permission check in this class and hand
            // straight off to the host activity.
            public void onClick(View v) {
                ((a02_main_) getActivity()).openNewCustomer();
            }
        });
        customerListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((a02_main_) getActivity()).navigateTo(R.id.nav_fld_cst);
            }
        });
        // products
        addProductButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((a02_main_) getActivity()).openNewProduct();
            }
        });
        productListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((a02_main_) getActivity()).navigateTo(R.id.nav_fld_pro);
            }
        });
        // pager
        infoPager.setAdapter(null);
        // A fresh adapter per rebind, after detaching the old one, makes the pages rebuild from
        // the refreshed data.
        IncomeCostPagerAdapter infoPagerAdapter = new IncomeCostPagerAdapter(getActivity());
        infoPager.setAdapter(infoPagerAdapter);
        // Restores the page remembered by the page-change listener.
        infoPager.setCurrentItem(infoPageIndex);
        chartPager.setAdapter(null);
        IncomeCostPagerAdapter chartPagerAdapter = new IncomeCostPagerAdapter(getActivity());
        chartPager.setAdapter(chartPagerAdapter);
        chartPager.setCurrentItem(chartPageIndex);

        // values
        // PIT
        String p = FormatUtils.defaultInstance.formatPrice(AccountState.instance.pitValue) + " zł";
        // The value figure is formatted as a price with the " zł" suffix.
        pitValueView.setText(p);
        // Paid and total text is shown exactly as stored in AccountState.
        pitPaidView.setText(AccountState.instance.pitPaid);
        pitTotalView.setText(AccountState.instance.pitTotal);
        // VAT
        p = FormatUtils.defaultInstance.formatPrice(AccountState.instance.vatValue) + " zł";
        // VAT row, filled the same way as the PIT row.
        vatValueView.setText(p);
        vatPaidView.setText(AccountState.instance.vatPaid);
        vatTotalView.setText(AccountState.instance.vatTotal);
        // ZUS
        p = FormatUtils.defaultInstance.formatPrice(AccountState.instance.zusValue) + " zł";
        // ZUS row, filled the same way as the PIT row.
        zusValueView.setText(p);
        zusPaidView.setText(AccountState.instance.zusPaid);
        zusTotalView.setText(AccountState.instance.zusTotal);

        // books
        if ("invo".equals(AppController.defaultInstance.brand)) {
            // For the "invo" brand the books tab only shows an information message, replacing the
            // tab listener set above.
            booksButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_funct_books2country));
                }
            });
        } else {
            // Without a license or with no subscription days left, the books tab is replaced by an
            // explanation, and its panel is hidden.
            if (
                    (AccountState.instance.licenseCount < 1) ||
                            (AccountState.instance.subscriptionDays < 1)
            ) {
                booksButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A missing license takes priority. The buy dialog layout depends on
                        // whether buyStatus is at least 1.
                        if (AccountState.instance.licenseCount <= 0) {
                            String title = getResources().getString(R.string.settings_buy_title);
                            if (AccountState.instance.buyStatus >= 1) {
                                AppController.defaultInstance.showSimpleDialog((HostActivity) getActivity(), title, R.layout.fx_dialog_acc_b1_, null);
                            } else {
                                AppController.defaultInstance.showSimpleDialog((HostActivity) getActivity(), title, R.layout.fx_dialog_acc_b0_, null);
                            }
                        } else if (AccountState.instance.subscriptionDays <= 0) {
                            // A license with no subscription days left leads to a configuration
                            // hint instead of the buy dialog.
                            AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_funct_books2config));
                        }
                    }
                });
                // Hides a books panel that may have been open from an earlier tab selection.
                booksLayout.setVisibility(View.GONE);
            }
        }

        // update
        if (AccountState.instance.setupDone >= 1) {
            // Tells the host that setup is finished. Any exception, such as a host of another
            // class, is swallowed.
            try {
                ((a02_main_) getActivity()).setSetupMode(0);
            } catch (Exception e) {}
            // The tabs are revealed only when the setup button is still visible, so this
            // transition runs once. Later rebinds keep the current tab.
            if (updateButton.getVisibility() == View.VISIBLE) {
                updateButton.setVisibility(View.GONE);
                updateLayout.setVisibility(View.GONE);
                // All six tab buttons reappear together after setup.
                for (View tab : new View[] {summaryButton, incomesButton, costsButton, customersButton, productsButton, booksButton}) {
                    tab.setVisibility(View.VISIBLE);
                }
                // After setup the summary tab opens without animation.
                selectTab(1, false);
                // The duplicate warning is checked only at this transition, so it appears at most
                // once per setup completion in this view.
                if (AccountState.instance.duplicateWarning >= 1) {
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_app_duplicate_info));
                }
            }
        } else {
            // In setup mode only the setup button and form are shown, and every tab button and
            // panel is hidden.
            try {
                ((a02_main_) getActivity()).setSetupMode(1);
            } catch (Exception e) {}
            // Showing the setup button here is what later triggers the one-time switch to the
            // tabs.
            updateButton.setVisibility(View.VISIBLE);
            updateLayout.setVisibility(View.VISIBLE);
            summaryButton.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.GONE);
            incomesButton.setVisibility(View.GONE);
            incomesLayout.setVisibility(View.GONE);
            costsButton.setVisibility(View.GONE);
            costsLayout.setVisibility(View.GONE);
            customersButton.setVisibility(View.GONE);
            customersLayout.setVisibility(View.GONE);
            productsButton.setVisibility(View.GONE);
            productsLayout.setVisibility(View.GONE);
            booksButton.setVisibility(View.GONE);
            booksLayout.setVisibility(View.GONE);
        }

        // Navigation is refreshed after every rebind. Failures are only logged, with separate tags
        // for a null pointer and for other exceptions.
        try {
            ((a02_main_) getActivity()).updateNavigation();
        } catch (NullPointerException npe) {
            Log.e("e1", "NullPointerException");
        } catch (Exception e) {
            Log.e("e2", "Exception");
        }
        // Reapplies the remembered info or chart choice to the pagers.
        showChartPanel(chartPanelShown);

        // dialogs
        new Handler().postDelayed(new Runnable() {
            // Runs one second after the rebind, through a Handler bound to the calling thread.
            // Each rebind schedules another call, and the ratingShown flag set below keeps later
            // calls from showing the dialogs again.
            public void run() {
                showStartupDialogs();
            }
        }, 1000);
    }

    /**
     * Asks for read access to external storage with request code 1. pickImage returns right after
     * asking, so nothing is picked on this tap.
     */
    public final void requestStoragePermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Shows at most one dialog per call: either the end-of-service style dialog or the rating
     * prompt. Both are delayed and both set ratingShown.
     */
    public void showStartupDialogs() {

        // Nothing runs until the account state marks startup data as ready.
        if (AccountState.instance.startupReady >= 1) {

            // Values are copied into locals for the checks below. startupJson must not be null,
            // since trim() is called on it.
            final int startup = AccountState.instance.openCount;
            final int rating = AccountState.instance.ratingCount;
            final int ratingDone = AccountState.instance.ratingShown;
            final int warningLimit = AccountState.instance.billingCount;
            final int warningCount = AccountState.instance.billingLimit;
            final String startupJson = AccountState.instance.startupJson.trim();
            // show defaults to 1. For example, an empty startupJson throws JSONException, leaves
            // show at 1 and warningMessage empty, and so skips the first dialog.
            int show = 1;
            String warningMessage = "";
            try {
                JSONObject responseObj = new JSONObject(startupJson);
                try { show = responseObj.getInt("show"); } catch (Exception e) {}
                try { warningMessage = responseObj.getString("warning"); } catch (Exception e) {}
            } catch (JSONException e) {
                show = 1;
            }
            // The first dialog needs every condition: the two counters in that order, openCount at
            // most 0, no earlier prompt, show at least 1, setup done, and a non-blank warning.
            if (
                    (warningLimit >= warningCount) &&
                            (startup <= 0) &&
                            (ratingDone == 0) &&
                            (show >= 1) &&
                            (AccountState.instance.setupDone >= 1) &&
                            (warningMessage.trim().length() >= 1)
            ) {
                if (startupJson.length() < 1) return;

                // A second one-second delay follows. Exceptions, such as those from a fragment no
                // longer attached, are dropped.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            String title = getResources().getString(R.string.settings_buy_title);
                            AppController.defaultInstance.showSimpleDialog((HostActivity) getActivity(), title, R.layout.fx_dialog_eos_, null);
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
                // Set before the delayed dialog appears, so a rebind in the meantime does not
                // schedule it twice.
                AccountState.instance.ratingShown = 1;
                return;
            }
            // The rating prompt is considered only when ratingCount is at least 1 and no prompt
            // has been shown in this state.
            if (
                    (rating >= 1) &&
                            (ratingDone == 0)
            ) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // the rating dialog is offered once every 100 runs
                        String rateString = FormatUtils.defaultInstance.trimOrEmpty(PrefStore.instance.get("rating_loop"));
                        int rateVar = 0;
                        try {
                            rateVar = Integer.valueOf(rateString);
                        } catch (Exception e) {
                        }
                        // The counter wraps from 101 back to 1, and the prompt is offered only
                        // when it equals 1. Stored "" fails to parse, becomes 0, then 1, so the
                        // prompt shows; "100" becomes 101, then 1, so it shows; "5" becomes 6, so
                        // it does not.
                        rateVar++;
                        if (rateVar > 100) rateVar = 1;
                        PrefStore.instance.put("rating_loop", Integer.toString(rateVar));
                        // "rating_ok" equal to 1 turns the prompt off for good. It is written only
                        // by the positive button.
                        rateString = FormatUtils.defaultInstance.trimOrEmpty(PrefStore.instance.get("rating_ok"));
                        int rateOk = 0;
                        try {
                            rateOk = Integer.valueOf(rateString);
                        } catch (Exception e) {
                        }
                        if ((rateVar == 1) && (rateOk == 0)) {
                            try {
                                String title = getResources().getString(R.string.dialog_rating_title);
                                String msg = getResources().getString(R.string.dialog_rating_message);
                                String positive = getResources().getString(R.string.dialog_rating_yes);
                                String negative = getResources().getString(R.string.dialog_rating_no);
                                DialogInterface.OnClickListener onClickListener1 = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Tries the store app URI first and falls back to the web
                                        // page when no activity handles it.
                                        String appPackageName = getActivity().getPackageName();
                                        try {
                                            Uri uri = Uri.parse("market://details?id=" + appPackageName);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException anfe) {
                                            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                            startActivity(intent);
                                        }
                                        // Runs after either branch, so the prompt stops even when
                                        // the web page was opened.
                                        PrefStore.instance.put("rating_ok", "1");
                                    }
                                };
                                // The negative button does nothing extra. The counter has already
                                // advanced, so the next offer comes after another full cycle of
                                // 100 runs.
                                DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                };
                                // The last arguments give the two button labels; the boolean
                                // passed before them is false.
                                AppController.defaultInstance.buildMessageDialog((HostActivity) getActivity(), msg, title, onClickListener1, onClickListener2, false, positive, negative);
                            } catch (Exception e) {
                            }
                        }
                    }
                }, 1000);
                // Marks the prompt as handled for this account state, even when the loop counter
                // decided not to show it.
                AccountState.instance.ratingShown = 1;
                return;
            }
        }
    }

    /**
     * Reply entry point for "settings.start".
     */
    public void requestSaveSettings() {
        saveSettings(0);
    }

    // state >= 1 sends the request, otherwise the response is handled
    public void saveSettings(int state) {
        // Stays 0 unless the reply holds an integer "ok" field.
        int ok = 0;
        if (state >= 1) {
            // A save tapped while another request runs is dropped without a message.
            if (isRequestRunning()) return;
            else {
                // Every field is read even when hidden, so values prefilled from AccountState are
                // sent unless the user changed them.
                String companyName = FormatUtils.defaultInstance.trimOrEmpty(companyNameEdit.getText().toString());
                String street = FormatUtils.defaultInstance.trimOrEmpty(streetEdit.getText().toString());
                String houseNr = FormatUtils.defaultInstance.trimOrEmpty(houseNrEdit.getText().toString());
                String flatNr = FormatUtils.defaultInstance.trimOrEmpty(flatNrEdit.getText().toString());
                String postCode = FormatUtils.defaultInstance.trimOrEmpty(postCodeEdit.getText().toString());
                String city = FormatUtils.defaultInstance.trimOrEmpty(cityEdit.getText().toString());
                String taxId = FormatUtils.defaultInstance.trimOrEmpty(taxIdEdit.getText().toString());
                progressBar.setVisibility(View.VISIBLE);
                ApiTask task = new ApiTask();
                requestId = task.register(this, "settings.start");
                // Hand-built JSON with each value passed through escapeJs. The keys are what the
                // server reads: "cname", "street", "housenr", "flatnr", "code", "city" and
                // "taxid".
                task.execute(new String[]{"settings", "{\"what\":\"start\", \"action\":\"set\", \"cname\":\"" +
                        FormatUtils.defaultInstance.escapeJs(companyName) + "\", \"street\":\"" + FormatUtils.defaultInstance.escapeJs(street) + "\", \"housenr\":\"" + FormatUtils.defaultInstance.escapeJs(houseNr) + "\", \"flatnr\":\"" + FormatUtils.defaultInstance.escapeJs(flatNr) +
                        "\", \"code\":\"" + FormatUtils.defaultInstance.escapeJs(postCode) + "\", \"city\":\"" + FormatUtils.defaultInstance.escapeJs(city) + "\", \"taxid\":\"" + FormatUtils.defaultInstance.escapeJs(taxId) + "\" }"});
            }
        } else {
            progressBar.setVisibility(View.GONE);
            try {
                // Parsed the same way as the other replies; text that is not JSON shows the start
                // error.
                JSONObject responseObj = new JSONObject(FormatUtils.defaultInstance.trimOrEmpty(AppController.defaultInstance.getResponseAt(requestId)));
                try { ok = responseObj.getInt("ok"); } catch (Exception e) {}
                if (ok >= 1) {
                    // The reply itself is parsed as account info. setupDone is forced to 1 so the
                    // following bindListeners hides the form and shows the tabs.
                    AppController.defaultInstance.parseAccountInfo(responseObj.toString());
                    AccountState.instance.setupDone = 1;
                    bindListeners();
                    return;
                } else {
                    // On failure the form stays as it was, so the user can correct it and save
                    // again.
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.err_start));
                }
            } catch (JSONException e) {
                AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.err_start));
            }
        }
    }

    public void pickImage() {
        // Without read permission it asks for it and stops; the picker opens only on a later tap.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
            return;
        }
        // Request code 10 is the one onActivityResult checks for.
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10);
    }

    /**
     * Shows one pager and hides the other, then records the choice for the next rebind.
     */
    public void showChartPanel(boolean chart) {
        if (chart) {
            chartPager.setVisibility(View.VISIBLE);
            infoPager.setVisibility(View.GONE);
        } else {
            chartPager.setVisibility(View.GONE);
            infoPager.setVisibility(View.VISIBLE);
        }
        chartPanelShown = chart;
    }

    // ------------------------------------------------------------------------------------------------
    public final boolean isRequestRunning() {
        // Only the state-0 handlers and onCreateView hide the bar, so the fragment counts as busy
        // from the moment a request is sent until its reply is handled.
        if (progressBar.getVisibility() == View.VISIBLE) return true;
        return false;
    }

    /**
     * Reveals every form field and hides both the lookup button and the manual label; the same
     * result as a successful lookup, but without filling any data.
     */
    public final void showManualFields() {
        getGusButton.setVisibility(View.GONE);
        manualLabel.setVisibility(View.GONE);
        taxIdEdit.setVisibility(View.VISIBLE);
        companyNameEdit.setVisibility(View.VISIBLE);
        streetEdit.setVisibility(View.VISIBLE);
        houseNrEdit.setVisibility(View.VISIBLE);
        flatNrEdit.setVisibility(View.VISIBLE);
        postCodeEdit.setVisibility(View.VISIBLE);
        cityEdit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base call runs first; only results with RESULT_OK are handled, so a cancelled pick
        // is ignored.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // image picked from the gallery
            if (requestCode == 10) {
                // The confirm button reads imageBase64 when it is tapped, so it sends whatever was
                // encoded last.
                DialogInterface.OnClickListener onClickListener1 = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openDialog(1, imageBase64);
                    }
                };
                String path;
                // The picked image's URI comes from the result intent's data.
                Uri selectedImageUri = data.getData();
                path = getImagePath(selectedImageUri);
                // A null path becomes an empty file name, which never exists, so it ends in the
                // permission error below.
                File file = new File(path == null ? "" : path);
                if (file.exists()) {
                    try {
                        // decodeFile returns null for a file it cannot decode; compress then
                        // throws, and the catch shows the error message.
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The image is re-encoded as JPEG at quality 90 before Base64 encoding,
                        // whatever its original format.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                        byte[] b = baos.toByteArray();
                        // Base64.DEFAULT inserts line breaks, and these count toward the size
                        // shown to the user.
                        b = Base64.encode(b, Base64.DEFAULT);
                        imageBase64 = new String(b);
                        // Size of the encoded text in MB. For example, 2,621,440 characters gives
                        // 2.5, and roundTo keeps one decimal.
                        double dataLengthMb = imageBase64.length() / (1024 * 1024.0);
                        // The "{0}" placeholder in the message is replaced with the rounded size.
                        String warningText = getResources().getString(R.string.invoice_image_send).replace("{0}", Double.toString(FormatUtils.defaultInstance.roundTo(dataLengthMb, 1)));
                        AppController.defaultInstance.showMessageWithButtons((HostActivity) getActivity(), warningText, onClickListener1, null);
                    } catch (Exception e) {
                        AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.invoice_image_permission));
                        e.printStackTrace();
                    }
                } else {
                    // An image path that does not point to an existing file gets the same message
                    // as a failed decode.
                    AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.invoice_image_permission));
                }
            }
        }
    }

    /**
     * Returns null for a null URI. Otherwise it returns the DATA column of the first row (null
     * without a row), with the cursor closed in the finally block. When the resolver gives no
     * cursor, the URI's own path is used.
     */
    public String getImagePath(Uri uri) {
        if (uri == null) return null;
        String[] projection = {
                MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // DATA column; the finally block still closes the cursor.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (!cursor.moveToFirst()) return null;
                return cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        }
        // The URI path is used only when the resolver returns no cursor.
        return uri.getPath();
    }

    /**
     * Hands the mode and data to ScanController.saveScan, with 0 as the second argument and this
     * fragment passed as the last argument.
     */
    public final void openDialog(int mode, String data) {
        ScanController.instance.saveScan(mode, 0, data, (HostActivity) getActivity(), this);
    }

    public final void sendCostSave() {
        // Called for the "cost.save" reply; it uses mode 0 with empty data instead of the picked
        // image.
        openDialog(0, "");
    }

}
