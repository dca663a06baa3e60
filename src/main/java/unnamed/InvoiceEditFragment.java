/*
 * Edits one sale or cost document in a form and sends it to the server as a JSON string built by
 * hand. Dictionary pickers, date pickers and item dialogs write into the working copy, and
 * saveInvoice reads the whole form back into it before sending. Pickers and dialogs hand over
 * their result through AppController fields such as dictSelectedId, selectedIds, selectedItem,
 * selectedProduct, statusValue and statusDate, so each onOk callback reads them at once. Two item
 * lists show the same document: one shows items with status 0, the other shows items with status
 * -1, for corrections. The progress bar's visibility doubles as the busy flag that stops a second
 * request.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dradavex.pl.AppController;
import com.dradavex.pl.DictionaryLoader;
import com.dradavex.pl.DictionaryLoader.DictionaryKind;
import com.dradavex.pl.R;

/**
 * Edit screen for one sale or cost document. All edits go to the clone in invoice; originalInvoice
 * is written back only after an existing document is saved. Server calls run in two phases. A
 * method called with fromServer >= 1 sends the request under a callback name. onResponse maps that
 * name back to the same method (or a thin wrapper) with 0, and that phase reads
 * AppController.defaultInstance.getResponse(). Everywhere, buyFlag >= 1 marks a cost document and
 * buyFlag <= 0 a sale document.
 */
@SuppressLint("ValidFragment")
public class InvoiceEditFragment extends BaseFragment implements ResponseHandler {

    /**
     * Customer and product ids given to the constructor, with 0 meaning none. onCreateView loads
     * each one that is 1 or more and then sets it back to 0. A later call of onCreateView
     * therefore finds nothing pending and does not load it a second time.
     */
    public int pendingCustomer1Id = 0;
    public int pendingCustomer2Id = 0;
    public int pendingProductId = 0;
    /**
     * Step of the last number request, already clamped to -1..1 by requestNumber. When it is not
     * 0, the response phase moves focus to numberInput and selects its text, so the user can
     * overwrite a stepped number at once.
     */
    public int nrxDelta = 0;
    /**
     * Populate flag of the last number request. When it is true, the response phase also calls
     * updateSeriesVisibility(true).
     */
    public boolean nrxPopulate = false;
    /**
     * Mirrors whether numberInput has focus. While it is true, saving and the two step buttons
     * first send the typed number to checkNumber and go on only from its response.
     */
    public boolean numberFocused = false;
    /**
     * Set to true just before the currency date picker opens. The currency date watcher acts only
     * while it is true and clears it, so text that code writes into that field does not start a
     * rate request.
     */
    public boolean currencyDateChanging = false;
    /**
     * Set to true just before the issue or sales date picker opens. Both date watchers read and
     * clear this one flag, so only the first change after a pick runs the date logic. The setText
     * calls inside that logic then find it false and do nothing.
     */
    public boolean dateChanging = false;
    public boolean pendingFlag = false;
    /**
     * Last amount that parsed from paidInput. When the field holds text that is not a number, the
     * focus listener falls back to this value instead of 0.
     */
    public double paidValue = 0.0;
    /**
     * Document passed to the constructor. It changes only through copyFrom, after the server
     * confirms the save of a document that already had a documentId. A new document is loaded
     * again by its new id instead.
     */
    public InvoiceDocument originalInvoice;
    /**
     * Working clone that every method here edits. Cancelling leaves the screen without copying
     * anything back, so its changes never reach originalInvoice.
     */
    public InvoiceDocument invoice;
    public EditText titleInput;
    public EditText seriesInput;
    public EditText numberInput;
    public ImageButton nrxUpButton;
    public ImageButton nrxDownButton;
    public EditText cost2Input;
    public EditText car2Input;
    public EditText mdateInput;
    public EditText sdateInput;
    public EditText tdateInput;
    public EditText paymentTypeInput;
    public EditText placeInput;
    public RelativeLayout optionsLayout;
    public CheckBox fv2parCheck;
    public CheckBox reg2noVatCheck;
    public CheckBox split2pCheck;
    public CheckBox importCheck;
    public EditText importComboInput;
    public EditText v7rtInput;
    public EditText language1Input;
    public EditText language2Input;
    public EditText currencyInput;
    public EditText currencyDateInput;
    public TextView currencyRateText;
    public TextView statusText;
    public TextView paymentDateText;
    public EditText bankInput;
    public EditText bankVatInput;
    public EditText issuingInput;
    public EditText noticesInput;
    public RelativeLayout orderLayout;
    public EditText orderInput;
    public TextView customer1Label;
    public TextView customer1Name;
    public TextView customer1Address;
    public TextView customer1TaxId;
    public TextView customer2Label;
    public TextView customer2Name;
    public TextView customer2Address;
    public TextView customer2TaxId;
    public Button customer1AddButton;
    public Button customer1SelectButton;
    public Button customer2AddButton;
    public Button customer2SelectButton;
    public ImageButton customer1ExtButton;
    public ImageButton customer2ClearButton;
    public RelativeLayout customer2Layout;
    public EditText reasonInput;
    public EditText descriptionInput;
    public EditText paidInput;
    public TextView sumCountText;
    public TextView sumNettoText;
    public TextView sumBruttoText;
    public TextView currencyText;
    public TextView summaryLabel;
    public TextView itemsLabel;
    public TextView itemsInfoLabel;
    public CheckBox bruttoPricesCheck;
    public Button addItemButton;
    public Button addItemToCostButton;
    public Button selectItemButton;
    public Button saveButton;
    public Button cancelButton;
    public ListView itemsList;
    /**
     * Adapter for items with status 0, the list the user edits. It is rebuilt from
     * buildItemRows(0) after every item change.
     */
    public InvoiceItemAdapter itemsAdapter;
    public TextView correctionBeforeLabel;
    public ListView prevItemsList;
    /**
     * Adapter for items with status -1, the state before a correction. Its list is shown only on
     * sale documents of type "+KOR" or "+KOR2", and it is disabled for clicks.
     */
    public InvoiceItemAdapter prevItemsAdapter;
    public TextView correctionAfterLabel;
    /**
     * Besides showing progress, its visibility is the busy flag that isBusy reads. Request phases
     * show it and response phases hide it.
     */
    public ProgressBar progressBar;
    public TextView descriptionLabel;
    public TextView currencyLabel;

    /**
     * No-argument constructor. Every field keeps its default value and invoice stays null.
     */
    public InvoiceEditFragment() {
    }

    /**
     * Ids of 0 or below become 0, so the checks in onCreateView, which look for 1 or more, treat
     * them as nothing pending. The form works on a clone, so originalInvoice changes only through
     * a successful save.
     */
    public InvoiceEditFragment(InvoiceDocument invoice, int customer1Id, int customer2Id, int productId) {
        this.pendingCustomer1Id = customer1Id <= 0 ? 0 : customer1Id;
        this.pendingCustomer2Id = customer2Id <= 0 ? 0 : customer2Id;
        this.pendingProductId = productId <= 0 ? 0 : productId;
        this.originalInvoice = invoice;
        this.invoice = (InvoiceDocument) invoice.clone();
    }

    /**
     * Rebuilds both item lists without touching the paid amount.
     */
    public void refreshItems() {

        this.refreshItemsList(false);
    }

    /**
     * Rebuilds the current list from items with status 0 and the before-correction list from items
     * with status -1, resizes both lists and recomputes their totals. With populate true, the paid
     * amount is recomputed as well, from the pay type whose name paymentTypeInput shows. Any
     * exception ends the refresh quietly, so a failure in the second list leaves the first one
     * already updated.
     */
    public void refreshItemsList(boolean populate) {

        try {
            ArrayList<DocumentItemRow> costItems = this.buildItemRows(0);
            this.itemsAdapter.replaceItems(costItems);
            this.itemsList.setAdapter(this.itemsAdapter);

            ListViewUtil.setListViewHeight(this.itemsList);
            this.itemsAdapter.notifyDataSetChanged();
            // Both adapters were given the same two sum text views when onCreateView built them.
            this.itemsAdapter.recalculateTotals();

            costItems = buildItemRows(-1);
            this.prevItemsAdapter.replaceItems(costItems);
            this.prevItemsList.setAdapter(this.prevItemsAdapter);

            ListViewUtil.setListViewHeight(this.prevItemsList);
            this.prevItemsAdapter.notifyDataSetChanged();
            this.prevItemsAdapter.recalculateTotals();

            // findId maps the shown pay type name back to an id. updatePaidAmount does nothing for
            // ids below 1, so a name it cannot find leaves paidInput as it is.
            if (populate)
                this.updatePaidAmount(DictionaryLoader.sharedInstance.findId(DictionaryKind.paytypes_, this.paymentTypeInput.getText().toString()));
        } catch (Exception e) {
        }
    }

    /**
     * The order picker is offered only on sale documents with definitionFlag <= 0 whose type is "+FZ" or
     * "+FK".
     */
    public final void updateOrderVisibility() {

        int visibility = View.GONE;

        if ((this.invoice.documentTypeCode.equals("+FZ") || this.invoice.documentTypeCode.equals("+FK"))
                && this.invoice.buyFlag <= 0 && this.invoice.definitionFlag <= 0) {
            visibility = View.VISIBLE;
        }
        this.orderLayout.setVisibility(visibility);
    }

    /**
     * Adds the pay type's rate value, cut to whole days by the int cast, to mdate, and returns the
     * sum as formatDate writes it. For example, a rate value of 14.0 gives the date 14 days after
     * mdate, and 7.9 gives 7 days. Here taxKind is a paytypes_ id, and mdate must be in the form
     * that toEnglishDate produces.
     */
    public final String calculatePaymentDateFor(int taxKind, String mdate) {

        StringUtil su = StringUtil.instance;
        int days = (int) DictionaryLoader.sharedInstance.getRateValue(DictionaryKind.paytypes_, taxKind);
        Date date = su.parseDate(mdate);
        Date date2 = su.addDays(date, days);

        return su.formatDate(date2);
    }

    /**
     * Gross mode is on for any grossPrices of 1 or more. The brutto checkbox writes 1 or 0.
     */
    public final boolean isBruttoMode() {
        return this.invoice.grossPrices >= 1;
    }

    // purchase (cost) document
    public final boolean isPurchase() {
        return this.invoice.buyFlag >= 1;
    }

    /**
     * Copies the document into the form and fills defaults first. Empty ship dates become today,
     * and the payment date is derived from the issueDate date. issueDate must therefore be defaulted
     * before dueDate is computed.
     */
    public void loadInvoiceFields() {

        DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
        StringUtil su = StringUtil.instance;
        Resources resources = getResources();

        invoice.resolveImport();

        if (su.trimOrEmpty(invoice.issueDate).length() <= 0)
            invoice.issueDate = su.getTodayDate();

        if (su.trimOrEmpty(invoice.salesDate).length() <= 0)
            invoice.salesDate = su.getTodayDate();

        if (su.trimOrEmpty(invoice.dueDate).length() <= 0)
            invoice.dueDate = this.calculatePaymentDateFor(invoice.payTypeId, su.trimOrEmpty(invoice.issueDate));

        titleInput.setText(su.trimOrEmpty(invoice.documentTitle));
        numberInput.setText(su.trimOrEmpty(invoice.documentNumber));

        // The series field shows the trimmed dictionary name of numberSeriesId. saveInvoice never
        // reads it back, but requestNumber turns the shown name back into an id when it sends.
        String name = pLoader.lookupName(DictionaryKind.series_, invoice.numberSeriesId);
        seriesInput.setText(su.trimOrEmpty(name));

        // An empty cost type is replaced by "+KF" before the lookup. The code becomes an id
        // through findIdByName, and the id becomes the shown label through lookupName. saveInvoice
        // reverses this, from label to id to code.
        invoice.costType = su.trimOrEmpty(invoice.costType);
        if (invoice.costType.length() <= 0)
            invoice.costType = "+KF";

        int id = pLoader.findIdByName(DictionaryKind.c2types_, invoice.costType);
        String c2_name = pLoader.lookupName(DictionaryKind.c2types_, id);
        // The order field shows the proforma dictionary name for fromProformaId. The order picker
        // later stores the chosen id back into fromProformaId.
        String pr2FZName = pLoader.lookupName(DictionaryKind.proforma_, invoice.fromProformaId);

        orderInput.setText(pr2FZName);
        String reason = su.trimOrEmpty(invoice.correctionReason);
        reasonInput.setText(reason);
        cost2Input.setText(su.trimOrEmpty(c2_name));

        String car2Name = pLoader.lookupName(DictionaryKind.stcars_, invoice.carId);
        car2Input.setText(su.trimOrEmpty(car2Name));
        // The document keeps dates in the form that toEnglishDate produces, and the fields show
        // them through toPolishDate. saveInvoice, requestNumber and the date watchers turn the
        // text back with toEnglishDate.
        mdateInput.setText(su.toPolishDate(invoice.issueDate));
        sdateInput.setText(su.toPolishDate(invoice.salesDate));
        tdateInput.setText(su.toPolishDate(invoice.dueDate));
        placeInput.setText(su.trimOrEmpty(invoice.issuePlace));

        // With true, the customer 2 panel is also shown or hidden from customer2Id on sale
        // documents.
        this.refreshCustomerFields(true);

        // Recomputes the paid amount from the stored pay type. A payTypeId below 1 leaves
        // paidInput unchanged.
        updatePaidAmount(invoice.payTypeId);

        // Documents with definitionFlag >= 1 show a different number hint and always have both options
        // unchecked.
        if (invoice.definitionFlag >= 1) {
            numberInput.setHint(resources.getString(R.string.invoice_defname_hint));
            fv2parCheck.setChecked(false);
            split2pCheck.setChecked(false);
        }
        else {
            numberInput.setHint(resources.getString(R.string.invoice_number_hint));
            if (invoice.receiptInvoiceFlag >= 1)
                fv2parCheck.setChecked(true);
            else
                fv2parCheck.setChecked(false);

            if (invoice.splitPaymentFlag >= 1)
                split2pCheck.setChecked(true);
            else {
                split2pCheck.setChecked(false);
            }
        }

        if (invoice.grossPrices >= 1)
            bruttoPricesCheck.setChecked(true);
        else
            bruttoPricesCheck.setChecked(false);

        descriptionInput.setText(su.trimOrEmpty(invoice.costDescription));

        // The currency code is shown after the totals with a leading space, for example " EUR".
        String curr = su.trimOrEmpty(invoice.currencyCode);
        String currencySuffix = " " + curr;
        currencyText.setText(currencySuffix);
        paymentTypeInput.setText(pLoader.lookupName(DictionaryKind.paytypes_, invoice.payTypeId));
        currencyInput.setText(invoice.currencyCode);
        currencyDateInput.setText(su.toPolishDate(invoice.currencyRateDate));
        // Four decimals in the default locale, so a rate of 4.2 shows as 4.2000, or with a comma
        // where the locale uses one.
        currencyRateText.setText(String.format("%.4f", Double.valueOf(invoice.currencyRate)));

        updateStatusView();

        // An empty currency date is filled by updateCurrencyDate from the issue or sales date, and
        // that call also starts a rate request.
        if (su.trimOrEmpty(currencyDateInput.getText().toString()).length() <= 0)
            this.updateCurrencyDate();

        // Cost documents hide the bank, issuer, language and product-picker fields, but their
        // notices are still filled.
        if (invoice.buyFlag >= 1) {

            bankInput.setVisibility(View.GONE);
            bankVatInput.setVisibility(View.GONE);
            issuingInput.setVisibility(View.GONE);
            noticesInput.setText(su.trimOrEmpty(invoice.publicNotes));
            selectItemButton.setVisibility(View.GONE);
            language1Input.setVisibility(View.GONE);
            language2Input.setVisibility(View.GONE);

            // The import box is ticked exactly when importCode still has at least one character
            // after trimming. updateImportFields then fills a default import code and name when
            // either the code or the combo text is empty.
            if (su.trimOrEmpty(invoice.importCode).length() >= 1)
                importCheck.setChecked(true);
            else
                importCheck.setChecked(false);

            if (invoice.noVatDeductionFlag >= 1)
                reg2noVatCheck.setChecked(true);
            else {
                reg2noVatCheck.setChecked(false);
            }

            this.updateImportFields();
        }
        else {
            // Name and account are joined by a space and trimmed, so a missing name leaves only
            // the account. For example "" and "123" give "123", and two empty parts give "".
            String name1 = su.trimOrEmpty(invoice.stdBankName);
            String numer1 = su.trimOrEmpty(invoice.stdBankAccount);

            bankInput.setText(su.trimOrEmpty(name1 + " " + numer1));

            String name2 = su.trimOrEmpty(invoice.vatBankName);
            String numer2 = su.trimOrEmpty(invoice.vatBankAccount);

            // Split payment is set by default only for new sale documents with definitionFlag <= 0. For
            // accountType >= 2 with filterProductId >= 1, the account's default account becomes the VAT
            // account and split payment is turned on. Otherwise split payment is on exactly when
            // accountType >= 1.
            if (invoice.documentId <= 0 && invoice.buyFlag <= 0 && invoice.definitionFlag <= 0) {

                AccountState account = AccountState.current;
                // Keeps only the digits of accountType and puts "0" in front, so a value with no
                // digits parses as 0 instead of throwing. For example "abc" gives "0" and so 0,
                // while "type2" gives "02" and so 2.
                int accountType = Integer.parseInt("0" + account.accountType.replaceAll("\\D", ""));
                boolean split;

                if (accountType >= 2 && invoice.filterProductId >= 1) {

                    // The account's default account id becomes the VAT account, and its bank name
                    // and number come from the accounts dictionary. name2 and numer2 are read
                    // again so that the VAT field below shows the new account.
                    invoice.vatBankAccountId = account.defaultAccountId;
                    invoice.vatBankName = pLoader.getAccountBankName(invoice.vatBankAccountId);
                    invoice.vatBankAccount = pLoader.getAccountNumber(invoice.vatBankAccountId);
                    name2 = su.trimOrEmpty(invoice.vatBankName);
                    numer2 = su.trimOrEmpty(invoice.vatBankAccount);
                    split = true;
                } else
                    split = accountType >= 1;

                if (split) {
                    invoice.splitPaymentFlag = 1;
                    split2pCheck.setChecked(true);
                } else {
                    invoice.splitPaymentFlag = 0;
                    split2pCheck.setChecked(false);
                }
            }

            bankVatInput.setText(su.trimOrEmpty(name2 + " " + numer2));

            // Only a new document with no issuing person gets a default. The employee id from
            // AppController wins over the remembered "issuing" name. A name the employees dictionary
            // does not know falls back to the default employee.
            if (invoice.documentId <= 0 && su.trimOrEmpty(invoice.issuerName).length() <= 0)
            {
                int employeeId = AppController.defaultInstance.getEmployeeId();

                // The name that the last saveInvoice call stored under "issuing". An employee id
                // of 1 or more from AppController replaces it.
                String default_seller = PrefStore.instance.get("issuing").toString();

                if (employeeId >= 1)
                    default_seller = pLoader.lookupName(DictionaryKind.employees_, employeeId);

                default_seller = su.trimOrEmpty(default_seller);

                int sellerIndex = pLoader.findId(DictionaryKind.employees_, default_seller);

                if (sellerIndex <= 0) {

                    employeeId = pLoader.getDefaultEmployeeId();
                    default_seller = pLoader.lookupName(DictionaryKind.employees_, employeeId);
                }

                invoice.issuerName = su.trimOrEmpty(default_seller);
            }

            issuingInput.setText(su.trimOrEmpty(invoice.issuerName));

            noticesInput.setText(su.trimOrEmpty(invoice.publicNotes));

            // language codes are stored as two 2-letter codes one after another
            String sourceCode = su.trimOrEmpty(invoice.languageCodes);
            // The first two characters give the first code and the next two give the second, each
            // trimmed. For example "ABCD" gives "AB" and "CD". saveInvoice builds the same string
            // by joining the two codes.
            String lang = su.safeSubstring(sourceCode, 0, 2).trim();
            String lang2 = su.safeSubstring(sourceCode, 2, 2).trim();
            id = pLoader.findIdByName(DictionaryKind.langs_, lang);
            int id2 = pLoader.findIdByName(DictionaryKind.langs_, lang2);
            language1Input.setText(pLoader.lookupName(DictionaryKind.langs_, id));
            language1Input.setVisibility(View.VISIBLE);

            // language2Input starts with the none label and shows a language only when the second
            // code was found with an id of 1 or more.
            String none_value = resources.getString(R.string.label_none);

            language2Input.setText(none_value);

            if (id2 >= 1)
                language2Input.setText(pLoader.lookupName(DictionaryKind.langs_, id2));

            language2Input.setVisibility(View.VISIBLE);

            // Draws each chosen language's image next to its field.
            this.updateLanguageFlagsImages();
        }

        // These last steps refresh the v7rt field, the order picker's visibility and the totals,
        // on both kinds of document.
        this.updateV7rtLabel();
        this.updateOrderVisibility();
        this.itemsAdapter.recalculateTotals();
    }

    /**
     * Split payment needs a VAT account: without one (vatBankAccountId < 1) it is switched off.
     */
    public final void resetSplitPayment() {

        if (invoice.vatBankAccountId < 1) {
            invoice.splitPaymentFlag = 0;
            split2pCheck.setChecked(false);
        }
    }

    /**
     * Response step for the "invoice.curr" tag.
     */
    public final void onCurrencyRateResponse() {

        this.loadCurrencyRate(0);
    }

    /**
     * With fromServer >= 1 it requests the newest currency row. With 0 it reads that row and sets
     * the document's currency code, table, date and rate. The request lists five columns, and the
     * response names them c1 to c5 in that order: id, nbptab, the account-currency column, the
     * document-currency column and date.
     */
    public final void loadCurrencyRate(int fromServer) {

        StringUtil su = StringUtil.instance;

        // The company currency is trimmed and lowercased, and an empty one falls back to "EUR".
        // accountColumn is "curr_" followed by that code, so a company currency "USD" gives
        // "curr_usd".
        String accountCurrency = su.trimOrEmpty(CompanyInfo.current.currency).toLowerCase();

        if (accountCurrency.length() <= 0)
            accountCurrency = "EUR";

        String accountColumn = su.trimOrEmpty("curr_" + accountCurrency);

        String currency = su.trimOrEmpty(this.currencyInput.getText().toString());

        // The date is sent in the form that toEnglishDate gives. Sorting by date descending with
        // limit 1 asks for a single row, the first in that order.
        String rateDate = su.toEnglishDate(this.currencyDateInput.getText().toString());

        if (fromServer >= 1) {

            ApiTask task = new ApiTask();
            task.setCallback(this, "invoice.curr");
            String jBuffer = "{\"action\":\"list\", \"what\":\"currencies\" ,\"date\":\"|" + su.escapeJs(rateDate) + "\", \"columns\":\"id,nbptab," +
                    accountColumn + ",curr_" + su.escapeJs(currency.toLowerCase()) + ",date\", \"sortby\":\"date desc\", \"limit\":1 }";
            task.execute("dictionaries", jBuffer);
        }
        else {

            String response = AppController.defaultInstance.getResponse();
            try {
                // Only the first row is read. A reply that is not JSON, or that has no rows,
                // throws JSONException, which is caught at the end, so the document's currency
                // fields stay as they were.
                JSONObject row_data = new JSONObject(response).getJSONArray("rows").getJSONObject(0);

                if (row_data == null)
                    return;

                int id = 0;
                double documentRate = 1;
                double rate = 1;
                String rateTable = "";
                String date = rateDate;

                // Each column is read in its own try, so a missing or malformed one keeps its
                // default: id 0, an empty table, both rates 1, and the requested date.
                try {
                    id = row_data.getInt("c1");
                } catch (Exception e) {
                }

                try {
                    rateTable = row_data.getString("c2");
                } catch (Exception e) {
                }

                try {
                    rate = row_data.getDouble("c3");
                } catch (Exception e) {
                }

                // Rates of 0 or below become 1. The division below therefore never divides by
                // zero, and a missing column acts as a rate of 1.
                if (rate <= 0)
                    rate = 1;

                try {
                    documentRate = row_data.getDouble("c4");
                } catch (Exception e) {
                }

                if (documentRate <= 0)
                    documentRate = 1;

                try {
                    date = row_data.getString("c5");
                } catch (Exception e) {
                }

                // Nothing is applied unless the row's id is 1 or more. The form fields are then
                // set from the stored values, and the item lists are redrawn in the new currency.
                if (id >= 1) {

                    invoice.currencyCode = currency.trim();
                    invoice.currencyTable = rateTable.trim();
                    invoice.currencyRateDate = date.trim();
                    // Converts through the two columns: currencyRate = document-currency value /
                    // account-currency value. For example, c4 = 4.2 and c3 = 1 give 4.2000; if c3
                    // is also 4.2 the result is 1.0000.
                    invoice.currencyRate = documentRate / rate;

                    currencyText.setText(" " + invoice.currencyCode);
                    currencyInput.setText(invoice.currencyCode);
                    currencyDateInput.setText(su.toPolishDate(invoice.currencyRateDate));
                    currencyRateText.setText(String.format("%.4f", Double.valueOf(invoice.currencyRate)));

                    this.refreshItems();
                }
            } catch (JSONException e) {
            }
        }
    }

    // Currency rate date = document date minus 1 day
    public final void updateCurrencyDate() {

        // currencyMode >= 1 takes the issue date, otherwise the sales date. The field text is
        // turned into the date form, one day is subtracted and the result is shown back, so a
        // document date on the 10th of a month gives the 9th. A rate request with fromServer 1
        // then follows.
        StringUtil su = StringUtil.instance;
        EditText dateInput;

        if (DictionaryLoader.sharedInstance.currencyMode >= 1)
            dateInput = this.mdateInput;
        else
            dateInput = this.sdateInput;

        String docdate = su.toEnglishDate(dateInput.getText().toString());

        Date date = su.parseDate(docdate);
        date = su.addDays(date, -1);
        docdate = su.formatDate(date);

        this.currencyDateInput.setText(su.toPolishDate(docdate));
        this.loadCurrencyRate(1);
    }

    /**
     * Writes both customers' name, address and tax id to the form and hides empty lines.
     * loadDependencies matters only on sale documents, where it sets the customer 2 panel from
     * customer2Id. Cost documents hide that panel on every call.
     */
    public final void refreshCustomerFields(boolean loadDependencies) {

        StringUtil su = StringUtil.instance;
        Resources resources = getResources();
        String data, data2, dec, dec2;

        if (this.invoice.buyFlag < 1) {

            if (loadDependencies) {

                if (this.invoice.customer2Id >= 1)
                    customer2Layout.setVisibility(View.VISIBLE);
                else
                    customer2Layout.setVisibility(View.GONE);
            }
        }
        else {
            customer2Layout.setVisibility(View.GONE);
        }

        // CUSTOMER 1
        String name = su.trimOrEmpty(invoice.customer1Name);
        this.customer1Name.setText(name);

        // The space between post code and city is added only when both exist, and ", " between
        // city and street only when both exist. Post code, space and city go through
        // replaceSpacesWithNbsp as one string, and the street on its own, while the ", " between
        // them does not. For example "12345", "Town" and "Main 1" give "12345 Town, Main 1". An
        // empty street gives "12345 Town".
        dec = su.trimOrEmpty(invoice.customer1PostCode).length() >= 1 && su.trimOrEmpty(invoice.customer1City).length() >= 1 ? " " : "";
        dec2 = su.trimOrEmpty(invoice.customer1City).length() >= 1 && su.trimOrEmpty(invoice.customer1Street).length() >= 1 ? ", " : "";

        data = su.trimOrEmpty(su.replaceSpacesWithNbsp(invoice.customer1PostCode + dec + invoice.customer1City) + dec2 + su.replaceSpacesWithNbsp(invoice.customer1Street));

        customer1Address.setText(data);

        data2 = su.trimOrEmpty(invoice.customer1TaxId);

        // The tax id line is built with its label in every case and is hidden below when the tax
        // id is empty.
        customer1TaxId.setText(resources.getString(R.string.invoice_item_taxid) + " " + data2);

        // An empty name shows the invoice_cutomer1_nochoose text instead.
        if (name.length() < 1)
            this.customer1Name.setText(resources.getString(R.string.invoice_cutomer1_nochoose));

        if (data.length() >= 1)
            this.customer1Address.setVisibility(View.VISIBLE);
        else
            this.customer1Address.setVisibility(View.GONE);

        if (data2.length() >= 1)
            this.customer1TaxId.setVisibility(View.VISIBLE);
        else
            this.customer1TaxId.setVisibility(View.GONE);

        // CUSTOMER 2
        name = su.trimOrEmpty(invoice.customer2Name);

        customer2Name.setText(name);

        dec = su.trimOrEmpty(invoice.customer2PostCode).length() >= 1 && su.trimOrEmpty(invoice.customer2City).length() >= 1 ? " " : "";
        dec2 = su.trimOrEmpty(invoice.customer2City).length() >= 1 && su.trimOrEmpty(invoice.customer2Street).length() >= 1 ? ", " : "";

        data = su.trimOrEmpty(su.replaceSpacesWithNbsp(invoice.customer2PostCode + dec + invoice.customer2City) + dec2 + su.replaceSpacesWithNbsp(invoice.customer2Street));

        customer2Address.setText(data);

        data2 = su.trimOrEmpty(invoice.customer2TaxId);

        customer2TaxId.setText(resources.getString(R.string.invoice_item_taxid) + " " + data2);

        if (name.length() < 1)
            this.customer2Name.setText(resources.getString(R.string.invoice_cutomer2_nochoose));

        if (data.length() >= 1)
            this.customer2Address.setVisibility(View.VISIBLE);
        else
            this.customer2Address.setVisibility(View.GONE);

        if (data2.length() >= 1)
            this.customer2TaxId.setVisibility(View.VISIBLE);
        else
            this.customer2TaxId.setVisibility(View.GONE);

        // The order picker's visibility is refreshed at the end of each customer redraw.
        this.updateOrderVisibility();
    }

    /**
     * Looks up each language field's text in the langs_ dictionary and treats describeItem's text
     * as a Base64 image. The decoded bitmap is scaled and set as the field's left icon. A null
     * description skips the field, and a failure while decoding or scaling leaves that field's
     * icon as it was.
     */
    public final void updateLanguageFlagsImages() {

        StringUtil su = StringUtil.instance;
        DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
        String lang, lang2, name;
        byte[] b;

        lang = su.trimOrEmpty(language1Input.getText().toString());

        int id1 = pLoader.findId(DictionaryKind.langs_, lang);

        name = pLoader.describeItem(DictionaryKind.langs_, id1);

        if (name != null) {

            try {

                b = Base64.decode(name, Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);

                int imgWidth = bmp.getWidth();
                int imgHeight = bmp.getHeight();

                // flags up to 12 px high are shown 12 dp high, keeping the ratio
                if (imgHeight <= 12 && imgWidth >= 1 && imgHeight >= 1) {
                    // Width follows the height's ratio, so a 16 by 11 image becomes (int)(12 * 16
                    // / 11) = 17 by 12. Both sizes are then read as dp and converted to pixels for
                    // this screen before scaling.
                    imgWidth = (int) (12 * ((float) imgWidth / imgHeight));
                    imgHeight = 12;
                }

                bmp = Bitmap.createScaledBitmap(bmp, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgWidth, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgHeight, getResources().getDisplayMetrics()), false);
                Drawable dIcon = new BitmapDrawable(getResources(), bmp);
                Drawable[] compoundDrawables = this.language1Input.getCompoundDrawables();

                // The right drawable, index 2, is kept, so the field keeps whatever icon it
                // already had on that side.
                this.language1Input.setCompoundDrawablesWithIntrinsicBounds(dIcon, null, compoundDrawables[2], null);
            }
            catch (Exception e) {
            }
        }

        lang2 = su.trimOrEmpty(language2Input.getText().toString());

        int id2 = pLoader.findId(DictionaryKind.langs_, lang2);

        name = pLoader.describeItem(DictionaryKind.langs_, id2);
        // The second field's icons are removed first, so a language without an image leaves that
        // field with no icon. The first field is not cleared this way.
        this.language2Input.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        if (name != null) {

            try {
                b = Base64.decode(name, Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);

                int imgWidth = bmp.getWidth();
                int imgHeight = bmp.getHeight();

                if (imgHeight <= 12 && imgWidth >= 1 && imgHeight >= 1) {
                    imgWidth = (int) (12 * ((float) imgWidth / imgHeight));
                    imgHeight = 12;
                }

                bmp = Bitmap.createScaledBitmap(bmp, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgWidth, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgHeight, getResources().getDisplayMetrics()), false);
                Drawable dIcon = new BitmapDrawable(getResources(), bmp);
                Drawable[] compoundDrawables2 = this.language2Input.getCompoundDrawables();

                this.language2Input.setCompoundDrawablesWithIntrinsicBounds(dIcon, null, compoundDrawables2[2], null);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Fills import defaults only when importCode or the combo text is empty. The code is looked up
     * in upper case, and a code that gives an id of 0 or below takes dictionary id 1. The stored
     * code and name are then both taken from that id.
     */
    public final void updateImportFields() {

        StringUtil su = StringUtil.instance;
        DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
        int id;
        String imp, imp_label;

        imp = su.trimOrEmpty(this.invoice.importCode).toUpperCase();
        imp_label = su.trimOrEmpty(this.importComboInput.getText().toString());

        if (imp.length() <= 0 || imp_label.length() <= 0) {
            id = pLoader.findIdByName(DictionaryKind.imports_, imp);

            if (id <= 0)
                id = 1;

            invoice.importCode = pLoader.getNameById(DictionaryKind.imports_, id);
            invoice.importName = pLoader.lookupName(DictionaryKind.imports_, id);

            this.importComboInput.setText(invoice.importName);
        }
    }

    /**
     * Shows the v7rt code for v7rtTypeId, the same text that the v7rt picker writes into the
     * field.
     */
    public final void updateV7rtLabel() {

        int v7rtid = this.invoice.v7rtTypeId;

        String v7rt = DictionaryLoader.sharedInstance.getNameById(DictionaryKind.v7rt_, v7rtid);

        this.v7rtInput.setText(StringUtil.instance.trimOrEmpty(v7rt));
    }

    /**
     * For a pay type id of 1 or more, sets paidInput to DictionaryLoader.calcDiscount for the
     * document and that pay type, written by String.valueOf, so 150 shows as "150.0". Ids of 0 or
     * below leave the field untouched. Callers pass a payTypeId here as taxKind.
     */
    public final void updatePaidAmount(int taxKind) {

        if (taxKind >= 1)
        {
            double amount = DictionaryLoader.sharedInstance.calcDiscount(invoice, taxKind);

            this.paidInput.setText(String.valueOf(amount));
        }
    }

    /**
     * documentStatus 1..5 selects a status text, background and text color; any other value shows status
     * 0. paidDate holds the payment date shown next to the status. When it is empty that text
     * is hidden.
     */
    public final void updateStatusView() {

        String statusLabel, date;
        Drawable d;
        int statusColor;

        // Each case reads its text, background and color from the resources. Statuses 1 to 4 use
        // app_white, status 5 uses app_black1 and any other value uses app_black2.
        switch (invoice.documentStatus) {

            case 1:
                statusLabel = this.getResources().getString(R.string.status_1);
                d = this.getResources().getDrawable(R.drawable.status1x_);
                statusColor = getResources().getColor(R.color.app_white);
                break;

            case 2:
                statusLabel = this.getResources().getString(R.string.status_2);
                d = this.getResources().getDrawable(R.drawable.status2x_);
                statusColor = getResources().getColor(R.color.app_white);
                break;

            case 3:
                statusLabel = this.getResources().getString(R.string.status_3);
                d = this.getResources().getDrawable(R.drawable.status3x_);
                statusColor = getResources().getColor(R.color.app_white);
                break;

            case 4:
                statusLabel = this.getResources().getString(R.string.status_4);
                d = this.getResources().getDrawable(R.drawable.status4x_);
                statusColor = getResources().getColor(R.color.app_white);
                break;

            case 5:
                statusLabel = this.getResources().getString(R.string.status_5);
                d = this.getResources().getDrawable(R.drawable.status5x_);
                statusColor = getResources().getColor(R.color.app_black1);
                break;

            default:
                statusLabel = this.getResources().getString(R.string.status_0);
                d = this.getResources().getDrawable(R.drawable.status0x_);
                statusColor = getResources().getColor(R.color.app_black2);
                break;
        }

        // Failures while updating the widgets are caught and ignored, so the status line then
        // stays as it was.
        try {

            this.statusText.setText(statusLabel);
            this.statusText.setBackground(d);
            this.statusText.setTextColor(statusColor);

            date = StringUtil.instance.toPolishDate(invoice.paidDate);

            if (StringUtil.instance.trimOrEmpty(date).length() >= 1) {
                this.paymentDateText.setText(date);
                this.paymentDateText.setVisibility(View.VISIBLE);
            }
            else {
                this.paymentDateText.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Response step for the "invoice.save" tag.
     */
    public void onSaveResponse() {

        saveInvoice(0);
    }

    /**
     * With fromServer >= 1 it sends an "edit" or "add" request with every document field and item.
     * With 0 it reads the saved id or the list of errors. The copy from the form into the document
     * runs in both phases, so the response phase first copies the form again. A document needs at
     * least one item counted by countItems(false), or neither phase sends or reads anything.
     */
    public void saveInvoice(int fromServer) {

        StringUtil su = StringUtil.instance;
        DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
        String jBuffer_items = "";
        String action;
        String jBuffer;

        // An unticked import box clears both import fields before setImportFlags recomputes the
        // import flags from them.
        if (!this.importCheck.isChecked()) {
            this.invoice.importCode = null;
            this.invoice.importName = null;
        }

        invoice.setImportFlags();
        invoice.documentTitle = su.trimOrEmpty(this.titleInput.getText().toString());
        invoice.documentNumber = su.trimOrEmpty(this.numberInput.getText().toString());
        invoice.issuePlace = su.trimOrEmpty(this.placeInput.getText().toString());
        // The cost field shows a label. findId turns it into an id, and that id gives the code
        // that is stored, the reverse of loadInvoiceFields.
        String cost = su.trimOrEmpty(this.cost2Input.getText().toString());
        int cost_id = pLoader.findId(DictionaryKind.c2types_, cost);
        String cost_val = pLoader.getNameById(DictionaryKind.c2types_, cost_id);
        invoice.costType = su.trimOrEmpty(cost_val);
        String car2 = su.trimOrEmpty(this.car2Input.getText().toString());
        // carId comes from the shown car label through findId.
        invoice.carId = pLoader.findId(DictionaryKind.stcars_, car2);
        invoice.issueDate = su.toEnglishDate(this.mdateInput.getText().toString());
        invoice.salesDate = su.toEnglishDate(this.sdateInput.getText().toString());
        invoice.dueDate = su.toEnglishDate(this.tdateInput.getText().toString());
        invoice.costDescription = su.trimOrEmpty(this.descriptionInput.getText().toString());
        invoice.publicNotes = su.trimOrEmpty(this.noticesInput.getText().toString());
        // Text that is not a number saves a paid amount of 0.
        String amount = su.trimOrEmpty(this.paidInput.getText().toString());

        try {
            invoice.paidAmount = Double.parseDouble(amount);
        }
        catch (NumberFormatException e) {
            invoice.paidAmount = 0;
        }

        // Each language label is turned back into its code and the two codes are joined, so "AB"
        // and "CD" give "ABCD", which loadInvoiceFields later splits into two-character halves.
        int languageId1 = pLoader.findId(DictionaryKind.langs_, this.language1Input.getText().toString());
        int languageId2 = pLoader.findId(DictionaryKind.langs_, this.language2Input.getText().toString());

        String lang1 = su.trimOrEmpty(pLoader.getNameById(DictionaryKind.langs_, languageId1));
        String lang2 = su.trimOrEmpty(pLoader.getNameById(DictionaryKind.langs_, languageId2));

        invoice.languageCodes = (lang1.trim() + lang2.trim()).trim();
        // The three option flags become 1 or 0 from their boxes, whether or not the boxes are
        // visible for this kind of document.
        invoice.receiptInvoiceFlag = su.booleanToInt(fv2parCheck.isChecked());
        invoice.noVatDeductionFlag = su.booleanToInt(reg2noVatCheck.isChecked());
        invoice.splitPaymentFlag = su.booleanToInt(split2pCheck.isChecked());
        invoice.correctionReason = su.trimOrEmpty(reasonInput.getText().toString());

        // The issuer name is remembered before anything is sent, even if the save then fails.
        // loadInvoiceFields offers it as the issuer of the next new document.
        PrefStore.instance.put("issuing", su.trimOrEmpty(this.issuingInput.getText().toString()));

        int count1 = invoice.countItems(false);

        if (count1 >= 1) {

            if (fromServer >= 1) {
                // While a request is in flight this save is dropped without a message, and the
                // fields copied above stay in the working copy.
                if (this.isBusy())
                    return;

                try {
                    this.progressBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }

                ApiTask task = new ApiTask();
                task.setCallback(this, "invoice.save");

                // documentId is the server id of a saved document: 1 or more edits that record,
                // anything else adds a new one.
                if (this.invoice.documentId >= 1)
                    action = "\"action\":\"edit\", \"id\":" + Integer.toString(this.invoice.documentId).trim();
                else
                    action = "\"action\":\"add\"";

                // Document fields in the form the server reads. Strings pass through escapeJs and
                // numbers are written as they are, though some numbers are sent inside quotes. The
                // issuer is sent as the employee id that findId gives for issuerName, not as the
                // name.
                jBuffer = "\"kid\":" + Integer.toString(invoice.correctedId) + ", \"type2\":\"" + invoice.documentTypeCode + "\", \"buy\":" + Integer.toString(invoice.buyFlag) + ", \"def\":" + Integer.toString(invoice.definitionFlag) + ", \"series\":" + Integer.toString(invoice.numberSeriesId) + ", \"nrx\":" + Integer.toString(invoice.numberCounter) + ", \"nrdoc\":\"" + su.escapeJs(invoice.documentNumber) + "\", \"place\":\"" + su.escapeJs(invoice.issuePlace) + "\", \"cost2\":\"" + su.escapeJs(invoice.costType) + "\", \"car2\":" + Integer.toString(invoice.carId) + ", \"mdate\":\"" + su.escapeJs(invoice.issueDate) + "\", \"sdate\":\"" + su.escapeJs(invoice.salesDate) + "\", \"tdate\":\"" + su.escapeJs(invoice.dueDate) + "\", \"pdate\":\"" + su.escapeJs(invoice.paidDate) + "\", \"c1id\":" + Integer.toString(invoice.customer1Id) + ", \"c2id\":\"" + Integer.toString(invoice.customer2Id) + "\", \"ptid\":" + Integer.toString(invoice.payTypeId) + ", \"status\":" + Integer.toString(invoice.documentStatus) + ", \"cdesc\":\"" + su.escapeJs(invoice.costDescription) + "\", \"lang\":\"" + su.escapeJs(invoice.languageCodes) + "\", \"currency\":\"" + su.escapeJs(invoice.currencyCode) + "\", \"currtab\":\"" + su.escapeJs(invoice.currencyTable) + "\", \"currval\":\"" + Double.toString(invoice.currencyRate) + "\", \"currdt\":\"" + su.escapeJs(invoice.currencyRateDate) + "\", \"paid\":\"" + Double.toString(invoice.paidAmount) + "\", \"bank_id\":\"" + Integer.toString(invoice.stdBankAccountId) + "\", \"bank_id_vat\":\"" + Integer.toString(invoice.vatBankAccountId) + "\", \"notices\":\"" + su.escapeJs(invoice.publicNotes) + "\", \"issuing\":\"" + Integer.toString(pLoader.findId(DictionaryKind.employees_, invoice.issuerName))
                        + "\", \"fv2par\":\"" + Integer.toString(invoice.receiptInvoiceFlag) + "\", \"split2p\":\"" + Integer.toString(invoice.splitPaymentFlag)
                        + "\", \"nuvt\":\"" + Integer.toString(invoice.noVatDeductionFlag) + "\", \"wnt\":\"" + Integer.toString(invoice.flagWnt) + "\", \"ius\":\"" + Integer.toString(invoice.flagIus) + "\", \"i28\":\"" + Integer.toString(invoice.flagI28) + "\", \"iup\":\"" + Integer.toString(invoice.flagIup) + "\", \"pvrn\":\"" + Integer.toString(invoice.flagPvrn) + "\", \"pf2fz\":\"" + Integer.toString(invoice.fromProformaId) + "\", \"pr2corr\":\"" + su.escapeJs(invoice.correctionReason) + "\", \"v7rtid\":\"" + Integer.toString(invoice.v7rtTypeId) + "\"";

                // automatic sending settings of sale documents
                if (invoice.buyFlag <= 0 && invoice.definitionFlag >= 1) {

                    // Only for sale documents with definitionFlag >= 1.
                    jBuffer += ", \"aufc\":\"" + Integer.toString(invoice.autoSendFc) + "\", \"aufq\":\"" + Integer.toString(invoice.autoSendFq)
                            + "\", \"auem\":\"" + su.escapeJs(invoice.autoSendEmail) + "\", \"aumsg\":\"" + su.escapeJs(invoice.autoSendMessage) + "\"";
                }

                // Products
                ArrayList<DocumentItem> items = invoice.getItems();

                if (items.size() >= 1) {
                    int size = items.size();

                    for (int i = 0; i < size; i++) {

                        int items_def = items.get(i).status;

                        // items before correction (kid -1) are sent only for corrections
                        boolean include = invoice.documentTypeCode.equals("+KOR")
                                || invoice.documentTypeCode.equals("+KOR2")
                                || items_def > -1;

                        String kidText = Integer.toString(items_def);
                        String nameText = su.escapeJs(items.get(i).name);
                        String productIdText = Integer.toString(items.get(i).productId);
                        int gtuId = items.get(i).gtuId;
                        String cnCodeText = su.escapeJs(items.get(i).cnCode);
                        String symbolText = su.escapeJs(items.get(i).productCode);
                        String priceCodeText = su.escapeJs(items.get(i).extraCode);
                        String countText = Double.toString(items.get(i).quantity);
                        String unitText = su.escapeJs(items.get(i).unitName);
                        String taxNameText = su.escapeJs(items.get(i).taxName);
                        String netPriceText = Double.toString(items.get(i).netPrice);
                        String grossPriceText = Double.toString(items.get(i).grossPrice);
                        String netValueText = Double.toString(items.get(i).netTotal);
                        String grossValueText = Double.toString(items.get(i).grossTotal);
                        String discountText = Double.toString(items.get(i).discountPercent);
                        String marginText = Double.toString(items.get(i).margin);

                        if (include) {

                            String itemBuffer;

                            // cost documents send values only
                            if (invoice.buyFlag >= 1) {

                                // Gross mode sends the item's grossTotal as "vbrutto", net mode
                                // its netTotal as "vnetto". Cost items carry no status, product
                                // id, codes, GTU or margin.
                                if (invoice.grossPrices >= 1) {
                                    itemBuffer = "," +
                                            "{\"product\":\"" + nameText +
                                            "\", \"cncode\":\"" + cnCodeText +
                                            "\", \"count\":" + countText +
                                            ", \"unitsm\":\"" + unitText +
                                            "\", \"vbrutto\":" + grossValueText +
                                            ", \"vatsm\":\"" + taxNameText +
                                            "\", \"discount\":" + discountText +
                                            "}";
                                } else {
                                    itemBuffer = "," +
                                            "{\"product\":\"" + nameText +
                                            "\", \"cncode\":\"" + cnCodeText +
                                            "\", \"count\":" + countText +
                                            ", \"unitsm\":\"" + unitText +
                                            "\", \"vnetto\":" + netValueText +
                                            ", \"vatsm\":\"" + taxNameText +
                                            "\", \"discount\":" + discountText +
                                            "}";
                                }
                            } else {
                                // Sale items send the unit price instead, grossPrice as "pbrutto"
                                // or netPrice as "pnetto", together with the status as "kid",
                                // product id, codes, GTU id and margin.
                                if (invoice.grossPrices >= 1) {
                                    itemBuffer = "," +
                                            "{\"kid\":" + kidText +
                                            ", \"gtuid\":" + Integer.toString(gtuId) +
                                            ", \"product\":\"" + nameText +
                                            "\", \"product_id\":" + productIdText +
                                            ", \"symbol\":\"" + symbolText +
                                            "\", \"prcode\":\"" + priceCodeText +
                                            "\", \"cncode\":\"" + cnCodeText +
                                            "\", \"count\":" + countText +
                                            ", \"unitsm\":\"" + unitText +
                                            "\", \"pbrutto\":" + grossPriceText +
                                            ", \"vatsm\":\"" + taxNameText +
                                            "\", \"discount\":" + discountText +
                                            ", \"margin\":" + marginText +
                                            "}";
                                } else {
                                    itemBuffer = "," +
                                            "{\"kid\":" + kidText +
                                            ", \"gtuid\":" + Integer.toString(gtuId) +
                                            ", \"product\":\"" + nameText +
                                            "\", \"product_id\":" + productIdText +
                                            ", \"symbol\":\"" + symbolText +
                                            "\", \"prcode\":\"" + priceCodeText +
                                            "\", \"cncode\":\"" + cnCodeText +
                                            "\", \"count\":" + countText +
                                            ", \"unitsm\":\"" + unitText +
                                            "\", \"pnetto\":" + netPriceText +
                                            ", \"vatsm\":\"" + taxNameText +
                                            "\", \"discount\":" + discountText +
                                            ", \"margin\":" + marginText +
                                            "}";
                                }
                            }

                            // Each item starts with a comma, and substring(1) drops the first one,
                            // so ",{a},{b}" becomes "{a},{b}" inside the "items" array.
                            jBuffer_items = jBuffer_items + itemBuffer;
                        }
                    }

                    jBuffer = jBuffer + ", \"items\":[" + jBuffer_items.substring(1).trim() + "]";
                }

                // The action part and the field list are joined and wrapped in braces to form the
                // request body.
                task.execute("invoices", "{" + action + ", " + jBuffer + "}");
            }
            else {
                // Response phase: the server's reply is read from AppController's shared response.
                String response = AppController.defaultInstance.getResponse().trim();

                try {
                    JSONObject json_data = new JSONObject(response);
                    int id = 0;

                    try {
                        // A missing or non-numeric "id" leaves 0, which takes the error path.
                        id = json_data.getInt("id");
                    } catch (Exception e) {
                    }

                    // An id of 1 or more means the server saved the document. filterProductId is cleared
                    // and pendingRequest is raised before leaving this screen.
                    if (id >= 1) {

                        invoice.filterProductId = 0;
                        AppController.defaultInstance.pendingRequest = 1;

                        // An existing document copies the working copy back into originalInvoice
                        // before leaving. A new document leaves and passes its new id to
                        // RecordController.loadInvoice.
                        if (invoice.documentId >= 1) {

                            originalInvoice.copyFrom(invoice);
                            AppController.defaultInstance.showFragment(this);
                        }
                        else {
                            AppController.defaultInstance.showFragment(this);
                            RecordController.defaultInstance.loadInvoice(id, getHostActivity(), this.progressBar);
                        }

                        // Saving a "+PF" document reloads the proforma dictionary, which the order
                        // picker reads.
                        if (invoice.documentTypeCode.equals("+PF")) {
                            pLoader.update(1, DictionaryKind.proforma_);
                        }

                    } else {
                        JSONObject errors_data = null;

                        try {
                            errors_data = json_data.getJSONObject("errors");
                        } catch (Exception e) {
                        }

                        // Without an "errors" object, the general save error is shown.
                        if (errors_data == null)
                            AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.err_save1));
                        else {
                            String errors = "";
                            int errorCount = 0;

                            // errors are numbered from 1 to 99
                            for (int i = 1; i <= 99; i++) {

                                // Missing keys are skipped. The messages found are joined with a
                                // line break before each one except the first, so "a" and "b" give
                                // "- a" and "- b" on the next line. If none is found, the general
                                // save error is shown.
                                String item = "";

                                try {
                                    item = errors_data.getString(Integer.toString(i));
                                } catch (Exception e) {
                                }

                                item = su.trimOrEmpty(item);

                                if (item.length() >= 1) {
                                    errorCount++;

                                    if (errorCount >= 2)
                                        errors += "\n";

                                    errors += "- " + item.trim();
                                }
                            }

                            if (errors.length() >= 1)
                                AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.err_save0) + "\n" + errors);
                            else
                                AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.err_save1));
                        }
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON shows the general save error.
                    AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.err_save1));
                }

                try {
                    // The progress bar is hidden after every response, whether or not the save
                    // succeeded.
                    this.progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        }
        else
            AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.inf_req_min1item));
    }

    /**
     * Response step for "customer1.load" (type 1) and "customer2.load" (type 2).
     */
    public void onCustomerResponse(int type) {

        loadCustomerData(type, 0);
    }

    /**
     * type selects customer 1 or 2, and any other value does nothing. Every call first clears that
     * customer's fields. An id of 1 or more then requests the customer, while an id of 0 or below
     * reads AppController's response and fills the fields from its first row. toggleCustomer2Panel
     * uses this second path, right after resetAndGetResponse(""), to clear customer 2.
     */
    public void loadCustomerData(int type, int id) {

        if (type >= 1 && type <= 2) {

            // Clear customer data
            if (type >= 2) {
                this.invoice.customer2Id = 0;
                this.invoice.customer2Name = "";
                this.invoice.customer2Street = "";
                this.invoice.customer2PostCode = "";
                this.invoice.customer2City = "";
                this.invoice.customer2TaxId = "";
                this.invoice.customer2EuTaxId = "";
                this.invoice.customer2TraId = "";
                this.invoice.customer2KrsId = "";
            } else {
                this.invoice.customer1Id = 0;
                this.invoice.customer1Name = "";
                this.invoice.customer1Street = "";
                this.invoice.customer1PostCode = "";
                this.invoice.customer1City = "";
                this.invoice.customer1TaxId = "";
                this.invoice.customer1EuTaxId = "";
                this.invoice.customer1TraId = "";
                this.invoice.customer1KrsId = "";
            }

            // Load customer
            if (id >= 1) {

                // A busy screen drops the request, but the customer's fields are already cleared
                // at this point.
                if (this.isBusy())
                    return;

                try {
                    this.progressBar.setVisibility(View.VISIBLE);
                }
                catch (Exception e) {
                }

                ApiTask task = new ApiTask();
                String callback = "";

                // The callback tag tells onResponse which customer slot the reply is for.
                if (type >= 2)
                    callback = "customer2.load";
                else if (type >= 1)
                    callback = "customer1.load";

                task.setCallback(this, callback);

                // The column list fixes the order c1 to c18 read in the response phase, for
                // example c1 id, c5 name, c10 tax id, c16 pay type, and c17 and c18 the two
                // account ids.
                String data = "{\"action\":\"list\", \"id\":" + Integer.toString(id)
                        + ", \"columns\":\"id,email,group,symbol,name,street,code,city,country,taxid,traid,krsid,bname,baccount,bswift,dptype,p2account,p2account_vat\"}";

                task.execute("customers", data);
            }
            else {

                // Shown here and hidden again at the end of this same call.
                try {
                    this.progressBar.setVisibility(View.VISIBLE);
                }
                catch (Exception e) {
                }

                StringUtil su = StringUtil.instance;
                DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
                String response = AppController.defaultInstance.getResponse();

                try {
                    JSONArray jArray = new JSONObject(response).getJSONArray("rows");

                    // An empty rows array leaves the cleared customer in place.
                    if (jArray.length() >= 1) {

                        JSONObject row_data = jArray.getJSONObject(0);

                        Customer customer = new Customer();

                        // A missing or non-numeric id counts as 0, and such a row is not applied.
                        try {
                            customer.id = row_data.getInt("c1");
                        } catch (Exception e) {
                            customer.id = 0;
                        }

                        if (customer.id >= 1) {

                            // Each text column is trimmed and read in its own try, so a missing
                            // one keeps the Customer field's initial value.
                            try {
                                customer.email = su.trimOrEmpty(row_data.getString("c2"));
                            } catch (Exception e) {
                            }
                            try {
                                customer.group = su.trimOrEmpty(row_data.getString("c3"));
                            } catch (Exception e) {
                            }
                            try {
                                customer.symbol = su.trimOrEmpty(row_data.getString("c4"));
                            } catch (Exception e) {
                            }
                            try {
                                customer.name = su.trimOrEmpty(row_data.getString("c5"));
                            } catch (Exception e) {
                            }
                            try {
                                customer.street = su.trimOrEmpty(row_data.getString("c6"));
                            } catch (Exception e) {
                            }
                            try {
                                customer.postalCode = su.trimOrEmpty(row_data.getString("c7"));
                            } catch (Exception e) {
                            }
                            try {
                                customer.city = su.trimOrEmpty(row_data.getString("c8"));
                            } catch (Exception e) {
                            }
                            try {
                                customer.country = su.trimOrEmpty(row_data.getString("c9"));
                            } catch (Exception e) {
                            }
                            try {
                                customer.taxId = su.trimOrEmpty(row_data.getString("c10"));
                            } catch (Exception e) {
                            }
                            try {
                                customer.traId = su.trimOrEmpty(row_data.getString("c11"));
                            } catch (Exception e) {
                            }
                            try {
                                customer.krsId = su.trimOrEmpty(row_data.getString("c12"));
                            } catch (Exception e) {
                            }
                            try {
                                customer.bankName = su.trimOrEmpty(row_data.getString("c13"));
                            } catch (Exception e) {
                            }
                            try {
                                customer.bankAccount = su.trimOrEmpty(row_data.getString("c14"));
                            } catch (Exception e) {
                            }
                            try {
                                customer.bankSwift = su.trimOrEmpty(row_data.getString("c15"));
                            } catch (Exception e) {
                            }
                            try {
                                customer.payType = row_data.getInt("c16");
                            } catch (Exception e) {
                            }
                            try {
                                customer.p2Account = row_data.getInt("c17");
                            } catch (Exception e) {
                                customer.p2Account = 0;
                            }
                            try {
                                customer.p2AccountVat = row_data.getInt("c18");
                            } catch (Exception e) {
                                customer.p2AccountVat = 0;
                            }

                            // A customer without a name is not applied, so the slot stays cleared.
                            if (su.trimOrEmpty(customer.name).length() >= 1) {

                                if (type >= 2) {

                                    // Customer 2 is stored as postCode into customer2PostCode, city
                                    // into customer2City and street into customerAddress.
                                    // refreshCustomerFields puts them back together in that order.
                                    this.invoice.customer2Id = customer.id;
                                    this.invoice.customer2Name = customer.name;
                                    this.invoice.customer2Street = customer.street;
                                    this.invoice.customer2PostCode = customer.postalCode;
                                    this.invoice.customer2City = customer.city;
                                    this.invoice.customer2TaxId = customer.taxId;
                                    this.invoice.customer2EuTaxId = "";
                                    this.invoice.customer2TraId = customer.traId;
                                    this.invoice.customer2KrsId = customer.krsId;
                                } else {

                                    this.invoice.customer1Id = customer.id;
                                    this.invoice.customer1Name = customer.name;
                                    this.invoice.customer1Street = customer.street;
                                    this.invoice.customer1PostCode = customer.postalCode;
                                    this.invoice.customer1City = customer.city;
                                    this.invoice.customer1TaxId = customer.taxId;
                                    // The EU tax id is emptied, since the response carries none.
                                    this.invoice.customer1EuTaxId = "";
                                    this.invoice.customer1TraId = customer.traId;
                                    this.invoice.customer1KrsId = customer.krsId;

                                    // customer's default bank account
                                    int bankIdAcc = customer.p2Account;
                                    if (bankIdAcc >= 1) {

                                        String accountBank = su.trimOrEmpty(pLoader.getAccountBankName(bankIdAcc));
                                        String accountNo = su.trimOrEmpty(pLoader.getAccountNumber(bankIdAcc));

                                        // The customer's account becomes the document's account
                                        // only when the dictionary has a bank name or a number for
                                        // it. Otherwise the document keeps its current account.
                                        if (su.trimOrEmpty(accountBank + accountNo).length() >= 1) {

                                            invoice.stdBankAccountId = customer.p2Account;
                                            invoice.stdBankName = pLoader.getAccountBankName(bankIdAcc);
                                            invoice.stdBankAccount = pLoader.getAccountNumber(bankIdAcc);
                                            invoice.stdBankSwift = pLoader.getAccountSwift(bankIdAcc);

                                            bankInput.setText(
                                                    pLoader.lookupName(DictionaryKind.accounts_, bankIdAcc));
                                        }
                                    }

                                    // customer's VAT bank account
                                    int bankIdVat = customer.p2AccountVat;
                                    if (bankIdVat >= 1) {

                                        String accountBank = su.trimOrEmpty(pLoader.getAccountBankName(bankIdVat));
                                        String accountNo = su.trimOrEmpty(pLoader.getAccountNumber(bankIdVat));

                                        if (su.trimOrEmpty(accountBank + accountNo).length() >= 1) {

                                            // The VAT account follows the same rule; the split
                                            // payment flag is not changed here.
                                            invoice.vatBankAccountId = customer.p2AccountVat;
                                            invoice.vatBankName = pLoader.getAccountBankName(bankIdVat);
                                            invoice.vatBankAccount = pLoader.getAccountNumber(bankIdVat);
                                            invoice.vatBankSwift = pLoader.getAccountSwift(bankIdVat);

                                            bankVatInput.setText(
                                                    pLoader.lookupName(DictionaryKind.accounts_, bankIdVat));
                                        }
                                    }
                                }

                                // payType
                                if (customer.payType >= 1 && this.invoice.buyFlag <= 0) {

                                    // Only sale documents take the customer's pay type. It is
                                    // handled like the pay type picker: the due date is derived
                                    // from the issue date and the paid amount is recomputed.
                                    invoice.payTypeId = customer.payType;
                                    paymentTypeInput.setText(pLoader.lookupName(DictionaryKind.paytypes_, invoice.payTypeId));
                                    String mdate = su.toEnglishDate(mdateInput.getText().toString());
                                    String tdate = this.calculatePaymentDateFor(invoice.payTypeId, mdate);
                                    tdateInput.setText(su.toPolishDate(tdate));
                                    this.updatePaidAmount(invoice.payTypeId);
                                }

                                // The order picker is opened with invoice.customer1Id, so any order
                                // chosen before is dropped once a customer row is applied.
                                this.orderInput.setText("");
                            }
                        }
                    }
                }
                catch (JSONException e) {
                }

                try {
                    this.progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                // false keeps the customer 2 panel's visibility as it is and only redraws the
                // texts.
                this.refreshCustomerFields(false);
            }
        }
    }

    /**
     * Adds the product with this id as a new item. The product becomes
     * AppController.selectedProduct, removeGroupItems runs first, a blank item is created, and
     * applyInput fills it in the document's price mode. The lists are then redrawn with the paid
     * amount recomputed. An id below 1, or one not in the products dictionary, does nothing.
     */
    public void addProductById(int id) {

        if (id >= 1) {

            DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
            int pos = pLoader.indexOfId(DictionaryKind.products_, id);

            if (pos >= 0)
            {
                AppController.defaultInstance.selectedProduct = pLoader.getProductAt(pos);

                this.invoice.removeGroupItems();

                int new_id = this.createEmptyItem();
                invoice.applyInput(new_id, AppController.defaultInstance.selectedProduct, invoice.grossPrices);

                refreshItemsList(true);
            }
        }
    }

    /**
     * Changes the status of a saved document. Documents with definitionFlag > 0 are skipped, and both
     * permissions are required. The chosen value and date are kept in AppController between the
     * request and the response, and the response phase applies them to documentStatus and paidDate.
     */
    public final void updateInvoiceStatusRemote(int id, int value, String date, int fromServer) {

        if (this.invoice.definitionFlag > 0)
            return;

        if (FeatureFlags.PermissionRules.allows("1,10,100") && FeatureFlags.PermissionRules.allows("1,10,109")) {

            if (fromServer >= 1) {
                if (this.isBusy())
                    return;

                AppController.defaultInstance.statusValue = value;
                String pdate = StringUtil.instance.normalizeDate(date);
                AppController.defaultInstance.statusDate = pdate;

                this.progressBar.setVisibility(View.VISIBLE);

                ApiTask task = new ApiTask();
                task.setCallback(this, "invoices.status");

                String jBuffer = "{\"action\":\"status\",  \"id\":" + Integer.toString(id) + ", \"value\":" + Integer.toString(value) + ", \"pdate\":\"" + pdate.trim() + "\"}";
                task.execute("invoices", jBuffer);
            } else {
                // pendingRequest is raised here as it is after a successful save.
                AppController.defaultInstance.pendingRequest = 1;

                invoice.documentStatus = AppController.defaultInstance.statusValue;
                invoice.paidDate = AppController.defaultInstance.statusDate;

                this.progressBar.setVisibility(View.GONE);
                updateStatusView();
            }
        }
        else {
            AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.inf_no_permission));
        }
    }

    /**
     * Sets defaults for a new document (documentId <= 0) before the fields are loaded. Cost documents
     * start with an empty number and counter 0. Sale documents take the defaults from
     * InvoiceDefaults.current. Default notices are taken only while filterProductId <= 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        StringUtil su = StringUtil.instance;

        if (this.invoice.documentId <= 0) {

            if (this.invoice.buyFlag >= 1) {
                this.invoice.documentTitle = InvoiceDefaults.current.title2c;
                this.invoice.documentNumber = "";
                this.invoice.numberCounter = 0;
            }
            else {
                this.invoice.documentTitle = InvoiceDefaults.current.title2s;
                this.invoice.documentNumber = su.trimOrEmpty(InvoiceDefaults.current.nrdoc);
                this.invoice.numberCounter = InvoiceDefaults.current.nrx;

                if (this.invoice.filterProductId <= 0)
                    this.invoice.publicNotes = su.trimOrEmpty(InvoiceDefaults.current.notices);

                // Document language
                String lang = su.getLanguageCode().toUpperCase();

                DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
                int id = pLoader.findIdByName(DictionaryKind.langs_, lang);

                if (id <= 0)
                    id = pLoader.getDefaultLanguageId();

                this.invoice.languageCodes = su.trimOrEmpty(pLoader.getNameById(DictionaryKind.langs_, id));
            }
        }

        this.loadInvoiceFields();

        // refreshItems is posted to a Handler on the calling thread's looper, so it runs after
        // onCreate returns rather than inside it.
        Runnable loadItems = new Runnable() {
            @Override
            public void run() {
                refreshItems();
            }
        };

        Handler handler = new Handler();
        handler.post(loadItems);
    }

    /**
     * Cost documents hide the series field and clear numberSeriesId on every call. Sale documents
     * change only with populate true: the series field is shown when the dictionary has series for
     * the document type and otherwise hidden and cleared, and type "+NF" hides the options panel.
     */
    public final void updateSeriesVisibility(boolean populate) {

        DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
        String seriesName, docType2ts;

        if (this.invoice.buyFlag >= 1) {

            seriesInput.setVisibility(View.GONE);

            invoice.numberSeriesId = 0;

            // The field then shows the series name for id 0.
            seriesName = pLoader.lookupName(DictionaryKind.series_, 0);
            this.seriesInput.setText(StringUtil.instance.trimOrEmpty(seriesName));
        }
        else if (populate) {

            docType2ts = this.invoice.documentTypeCode.trim();

            if (pLoader.hasSeries(docType2ts))
                seriesInput.setVisibility(View.VISIBLE);
            else {
                seriesInput.setVisibility(View.GONE);

                invoice.numberSeriesId = 0;

                seriesName = pLoader.lookupName(DictionaryKind.series_, 0);
                this.seriesInput.setText(StringUtil.instance.trimOrEmpty(seriesName));
            }

            if (docType2ts.equals("+NF"))
                this.optionsLayout.setVisibility(View.GONE);
            else {
                optionsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the layout, binds the widgets, adjusts the form to the kind of document and
        // wires all listeners. The pending customers and product are loaded part way through.
        View view = inflater.inflate(
                R.layout.fx10_02_comm_doc_e_, container, false);

        Resources resources = getResources();

        titleInput = ((EditText) view.findViewById(R.id.text_title_));
        seriesInput = ((EditText) view.findViewById(R.id.text_series_));
        numberInput = ((EditText) view.findViewById(R.id.text_number_));

        nrxUpButton = ((ImageButton) view.findViewById(R.id.btn_nrx_up_));
        nrxDownButton = ((ImageButton) view.findViewById(R.id.btn_nrx_down_));

        cost2Input = ((EditText) view.findViewById(R.id.text_cost2_));
        car2Input = ((EditText) view.findViewById(R.id.text_car2_));
        mdateInput = ((EditText) view.findViewById(R.id.text_mdate_));
        sdateInput = ((EditText) view.findViewById(R.id.text_sdate_));
        tdateInput = ((EditText) view.findViewById(R.id.text_tdate_));
        paymentTypeInput = ((EditText) view.findViewById(R.id.text_ptype_));
        placeInput = ((EditText) view.findViewById(R.id.text_place_));

        customer1Label = ((TextView) view.findViewById(R.id.label_customer1_));
        customer1Name = ((TextView) view.findViewById(R.id.text_name1_));
        customer1Address = ((TextView) view.findViewById(R.id.text_address1_));
        customer1TaxId = ((TextView) view.findViewById(R.id.text_taxid1_));
        customer1AddButton = ((Button) view.findViewById(R.id.btn_cust1_add_));
        customer1SelectButton = ((Button) view.findViewById(R.id.btn_cust1_sel_));
        customer1ExtButton = ((ImageButton) view.findViewById(R.id.btn_cust1_ext_));

        customer2Label = ((TextView) view.findViewById(R.id.label_customer2_));
        customer2Name = ((TextView) view.findViewById(R.id.text_name2_));
        customer2Address = ((TextView) view.findViewById(R.id.text_address2_));
        customer2TaxId = ((TextView) view.findViewById(R.id.text_taxid2_));
        customer2AddButton = ((Button) view.findViewById(R.id.btn_cust2_add_));
        customer2SelectButton = ((Button) view.findViewById(R.id.btn_cust2_sel_));
        customer2ClearButton = ((ImageButton) view.findViewById(R.id.btn_cust2_clr_));
        reasonInput = ((EditText) view.findViewById(R.id.text_reason_));

        orderLayout = ((RelativeLayout) view.findViewById(R.id.inv_lay_order));
        orderInput = ((EditText) view.findViewById(R.id.text_order_));

        descriptionLabel = ((TextView) view.findViewById(R.id.label_cdesc_));
        descriptionInput = ((EditText) view.findViewById(R.id.text_cdesc_));
        paidInput = ((EditText) view.findViewById(R.id.text_paid_));

        // Number input with sign and decimal point, so a negative paid amount can be typed for a
        // negative total.
        paidInput.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        customer2Label = ((TextView) view.findViewById(R.id.label_customer2_));
        customer2Layout = ((RelativeLayout) view.findViewById(R.id.inv_lay_cust2));

        addItemButton = ((Button) view.findViewById(R.id.btn_item_add_));
        addItemToCostButton = ((Button) view.findViewById(R.id.btn_item_add2cost));
        selectItemButton = ((Button) view.findViewById(R.id.btn_item_sel_));

        // Cost documents use the cost labels and hide the sale-only fields. Sale documents show
        // the pay type, place, paid amount and customer 2 panel.
        if (this.invoice.buyFlag >= 1) {
            customer1Label.setText(resources.getString(R.string.invoice_cutomer1c));
            sdateInput.setHint(resources.getString(R.string.invoice_odate));
            paymentTypeInput.setVisibility(View.GONE);
            placeInput.setVisibility(View.GONE);
            paidInput.setVisibility(View.GONE);
            descriptionLabel.setVisibility(View.VISIBLE);
            descriptionInput.setVisibility(View.VISIBLE);
            customer2Layout.setVisibility(View.GONE);

            addItemButton.setVisibility(View.GONE);
            addItemToCostButton.setVisibility(View.VISIBLE);
            selectItemButton.setVisibility(View.GONE);
        }
        else {

            customer1Label.setText(resources.getString(R.string.invoice_cutomer1));

            // "+PF" documents have no sales date field, and "+FZ" uses a different hint.
            // requestNumber repeats this after each number response, which follows a type change.
            if (this.invoice.documentTypeCode.equals("+PF")) {
                sdateInput.setVisibility(View.GONE);
            } else {

                if (this.invoice.documentTypeCode.equals("+FZ"))
                    sdateInput.setHint(resources.getString(R.string.invoice_zdate));
                else
                    sdateInput.setHint(resources.getString(R.string.invoice_sdate));

                sdateInput.setVisibility(View.VISIBLE);
            }

            paymentTypeInput.setVisibility(View.VISIBLE);
            placeInput.setVisibility(View.VISIBLE);
            paidInput.setVisibility(View.VISIBLE);
            descriptionLabel.setVisibility(View.GONE);
            descriptionInput.setVisibility(View.GONE);
            customer2Layout.setVisibility(View.VISIBLE);

            addItemButton.setVisibility(View.VISIBLE);
            addItemToCostButton.setVisibility(View.GONE);
            selectItemButton.setVisibility(View.VISIBLE);
        }

        itemsLabel = ((TextView) view.findViewById(R.id.label_items_));
        itemsInfoLabel = ((TextView) view.findViewById(R.id.label_items_i_));

        bruttoPricesCheck = ((CheckBox) view.findViewById(R.id.check_brutto_prices_));

        summaryLabel = ((TextView) view.findViewById(R.id.label_summary_));
        sumCountText = ((TextView) view.findViewById(R.id.text_sum_n_));
        sumNettoText = ((TextView) view.findViewById(R.id.text_sum_vnetto_));
        sumBruttoText = ((TextView) view.findViewById(R.id.text_sum_vbrutto_));

        currencyText = ((TextView) view.findViewById(R.id.text_sum_curr_));

        statusText = ((TextView) view.findViewById(R.id.text_status_));
        paymentDateText = ((TextView) view.findViewById(R.id.text_pdate_));
        currencyLabel = ((TextView) view.findViewById(R.id.label_curr_));
        language1Input = ((EditText) view.findViewById(R.id.text_language1_));
        language2Input = ((EditText) view.findViewById(R.id.text_language2_));

        currencyInput = ((EditText) view.findViewById(R.id.text_currency_));
        currencyDateInput = ((EditText) view.findViewById(R.id.text_currdt_));
        currencyRateText = ((TextView) view.findViewById(R.id.text_currval_));

        bankInput = ((EditText) view.findViewById(R.id.text_bank_));
        bankVatInput = ((EditText) view.findViewById(R.id.text_bank_vat_));
        issuingInput = ((EditText) view.findViewById(R.id.text_issuing_));
        noticesInput = ((EditText) view.findViewById(R.id.text_notices_));

        // Customers and product passed to the constructor
        if (this.pendingCustomer1Id >= 1) {
            // Each pending id is used once and then reset to 0. Customers go through the request
            // phase of loadCustomerData.
            this.loadCustomerData(1, this.pendingCustomer1Id);
            this.pendingCustomer1Id = 0;
        }
        if (this.pendingCustomer2Id >= 1) {
            this.loadCustomerData(2, this.pendingCustomer2Id);
            this.pendingCustomer2Id = 0;
        }
        if (this.pendingProductId >= 1) {
            this.addProductById(this.pendingProductId);
            this.pendingProductId = 0;
        }

        optionsLayout = ((RelativeLayout) view.findViewById(R.id.inv_lay_options_));
        fv2parCheck = ((CheckBox) view.findViewById(R.id.opt_fv2par_));
        reg2noVatCheck = ((CheckBox) view.findViewById(R.id.opt_reg2novat_));
        split2pCheck = ((CheckBox) view.findViewById(R.id.opt_split2p_));
        importCheck = ((CheckBox) view.findViewById(R.id.opt_import_));
        importComboInput = ((EditText) view.findViewById(R.id.opt_import_combo_));
        v7rtInput = ((EditText) view.findViewById(R.id.opt_v7rt_));
        saveButton = ((Button) view.findViewById(R.id.btn_add_save_));

        this.invoice.resolveImport();
        if (this.invoice.buyFlag >= 1) {

            itemsLabel.setText(resources.getString(R.string.invoice_items_costs));
            itemsInfoLabel.setText(resources.getString(R.string.invoice_items_i2));
            bruttoPricesCheck.setVisibility(View.GONE);
            fv2parCheck.setVisibility(View.GONE);
            reg2noVatCheck.setVisibility(View.VISIBLE);
            split2pCheck.setVisibility(View.GONE);
            importCheck.setVisibility(View.VISIBLE);
            // Ticking import fills missing import defaults, recomputes the import flags and shows
            // the import picker. Unticking only hides it; saveInvoice then clears the import
            // fields.
            importCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        updateImportFields();

                        invoice.setImportFlags();
                        importComboInput.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        importComboInput.setVisibility(View.GONE);
                    }
                }
            });
            importComboInput.setVisibility(View.GONE);
            v7rtInput.setVisibility(View.GONE);

            // New cost documents get the add-cost text on the save button and saved ones the save
            // text. Sale documents below use the issue text for new ones.
            if (this.invoice.documentId < 1)
                this.saveButton.setText(resources.getString(R.string.invoice_btn_add_cost));
            else
                this.saveButton.setText(resources.getString(R.string.invoice_btn_save));
        }
        else {

            itemsInfoLabel.setText(resources.getString(R.string.invoice_items_i1));

            // The gross-price box appears on sale documents only when the account's showBruttoFlag
            // is 1 or more.
            if (AccountState.current.showBruttoFlag >= 1)
                bruttoPricesCheck.setVisibility(View.VISIBLE);
            else
                bruttoPricesCheck.setVisibility(View.GONE);

            // Documents with definitionFlag >= 1 have no option checkboxes for these two flags;
            // loadInvoiceFields also keeps both unchecked for them.
            if (this.invoice.definitionFlag >= 1) {
                fv2parCheck.setVisibility(View.GONE);
                split2pCheck.setVisibility(View.GONE);
            }
            else {
                fv2parCheck.setVisibility(View.VISIBLE);
                split2pCheck.setVisibility(View.VISIBLE);
            }

            reg2noVatCheck.setVisibility(View.GONE);
            importCheck.setVisibility(View.GONE);
            importComboInput.setVisibility(View.GONE);
            v7rtInput.setVisibility(View.VISIBLE);

            if (this.invoice.documentId < 1)
                this.saveButton.setText(resources.getString(R.string.invoice_btn_issue));
            else
                this.saveButton.setText(resources.getString(R.string.invoice_btn_save));
        }

        cancelButton = ((Button) view.findViewById(R.id.btn_cancel_));
        progressBar = ((ProgressBar) view.findViewById(R.id.progress_bar_));
        progressBar.setVisibility(View.GONE);

        // Sum label text handed to both adapters.
        String data = resources.getString(R.string.invoice_sum_brutto);

        correctionAfterLabel = ((TextView) view.findViewById(R.id.label_corr_after_));

        // Both adapters get the same document and the same two sum views; only the status they
        // list differs.
        itemsAdapter = new InvoiceItemAdapter(getHostActivity(), buildItemRows(0),
                this.invoice, sumNettoText, sumBruttoText, data);

        itemsList = (ListView) view.findViewById(R.id.invoice_items_);
        itemsList.setAdapter(itemsAdapter);

        correctionBeforeLabel = ((TextView) view.findViewById(R.id.label_corr_before_));

        prevItemsAdapter = new InvoiceItemAdapter(getHostActivity(), buildItemRows(-1),
                this.invoice, sumNettoText, sumBruttoText, data);
        prevItemsList = (ListView) view.findViewById(R.id.invoice_items_prev_);
        prevItemsList.setAdapter(prevItemsAdapter);

        // Corrections on sale documents show both lists, with the item_prev_ and item_new_
        // backgrounds, and the reason field. From API level M, the theme-aware getDrawable
        // overload is used.
        if (this.invoice.buyFlag <= 0 && (this.invoice.documentTypeCode.equals("+KOR") || this.invoice.documentTypeCode.equals("+KOR2"))) {

            correctionBeforeLabel.setVisibility(View.VISIBLE);
            correctionAfterLabel.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Resources.Theme theme = getHostActivity().getTheme();
                prevItemsList.setBackground(getResources().getDrawable(R.drawable.item_prev_, theme));
                itemsList.setBackground(getResources().getDrawable(R.drawable.item_new_, theme));
            } else {
                prevItemsList.setBackground(getResources().getDrawable(R.drawable.item_prev_));
                itemsList.setBackground(getResources().getDrawable(R.drawable.item_new_));
            }

            ListViewUtil.setListViewHeight(prevItemsList);
            ListViewUtil.setListViewHeight(itemsList);

            prevItemsList.setVisibility(View.VISIBLE);
            itemsList.setVisibility(View.VISIBLE);

            reasonInput.setVisibility(View.VISIBLE);
        } else {
            correctionBeforeLabel.setVisibility(View.GONE);
            correctionAfterLabel.setVisibility(View.GONE);

            prevItemsList.setVisibility(View.GONE);
            ListViewUtil.setListViewHeight(prevItemsList);

            itemsList.setVisibility(View.VISIBLE);
            ListViewUtil.setListViewHeight(itemsList);

            reasonInput.setVisibility(View.GONE);
        }

        // A document where countItems(true) finds no items gets a blank one. addItem and the
        // product picker call removeEmptyItem after they add their items.
        int count = this.invoice.countItems(true);

        if (count <= 0)
            this.createEmptyItem();

        // Switching gross mode only sets grossPrices to 1 or 0 and redraws; item values are not
        // recomputed here.
        bruttoPricesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                invoice.grossPrices = (isChecked ? 1 : 0);
                refreshItems();
            }
        });

        SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd");
        // Shown dates are parsed as day-month-year. A field that does not parse opens its picker
        // on today.
        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy");

        // Doc type & Record type
        titleInput.setKeyListener(null);
        // The title cannot be typed. On documents other than "+KOR" and "+KOR2", a tap opens the
        // document type picker.
        if ((!this.invoice.documentTypeCode.equals("+KOR")) && (!this.invoice.documentTypeCode.equals("+KOR2"))) {
            titleInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The chosen type's label becomes the title and its code the type.
                            // Series visibility is checked again, and a number is requested with
                            // populate true, so the response checks the series once more.
                            DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
                            invoice.documentTitle = pLoader.lookupName(DictionaryKind.doctypes_, AppController.defaultInstance.dictSelectedId);
                            invoice.documentTypeCode = pLoader.getNameById(DictionaryKind.doctypes_, AppController.defaultInstance.dictSelectedId);

                            titleInput.setText(invoice.documentTitle);

                            titleInput.selectAll();

                            updateSeriesVisibility(true);
                            requestNumber(1, 0, true);

                            updateOrderVisibility();
                        }
                    };

                    titleInput.requestFocus();
                    int id = DictionaryLoader.sharedInstance.findId(DictionaryKind.doctypes_, titleInput.getText().toString());

                    // Documents with definitionFlag >= 1 get the type list with the hint "+FV;+PF".
                    if (invoice.definitionFlag >= 1)
                        AppController.defaultInstance.showDictionaryWithHint(getHostActivity(), DictionaryKind.doctypes_, id, onOk, "+FV;+PF");
                    else
                        AppController.defaultInstance.showDictionary(getHostActivity(), DictionaryKind.doctypes_, id, onOk);
                }
            });
        }
        // Leaving the number field sends it to checkNumber with no follow-up action.
        numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                numberFocused = hasFocus;

                if (!hasFocus)
                    checkNumber(1, null);
            }
        });

        // Numerators (kinds)
        seriesInput.setKeyListener(null);
        // Picking a series only changes the field text; requestNumber turns that text back into
        // numberSeriesId when it sends.
        seriesInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String values = DictionaryLoader.sharedInstance.lookupName(DictionaryKind.series_, AppController.defaultInstance.dictSelectedId);
                        seriesInput.setText(values);

                        seriesInput.selectAll();

                        requestNumber(1, 0, false);

                        updateOrderVisibility();
                    }
                };

                seriesInput.requestFocus();
                int id = DictionaryLoader.sharedInstance.findId(DictionaryKind.series_, seriesInput.getText().toString());
                AppController.defaultInstance.showDictionary(getHostActivity(), DictionaryKind.series_, id, onOk);
            }
        });

        // Sets the series field and the options panel for the starting document type.
        updateSeriesVisibility(true);

        // Operation type
        if (invoice.buyFlag >= 1) {

            cost2Input.setVisibility(View.VISIBLE);
            cost2Input.setKeyListener(null);
            cost2Input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
                            // The chosen cost type's code is stored and its label shown. The car
                            // field appears only for "+PA", "+PO" and "+LE".
                            invoice.costType = pLoader.getNameById(DictionaryKind.c2types_, AppController.defaultInstance.dictSelectedId);
                            int id = pLoader.findIdByName(DictionaryKind.c2types_, invoice.costType);

                            String label = pLoader.lookupName(DictionaryKind.c2types_, id);
                            cost2Input.setText(label);
                            cost2Input.selectAll();

                            String code = pLoader.getNameById(DictionaryKind.c2types_, id);

                            if (code.equals("+PA") || code.equals("+PO") || code.equals("+LE"))
                                car2Input.setVisibility(View.VISIBLE);
                            else {
                                car2Input.setVisibility(View.GONE);
                            }
                        }
                    };

                    cost2Input.requestFocus();
                    int id = DictionaryLoader.sharedInstance.findId(DictionaryKind.c2types_, cost2Input.getText().toString());
                    AppController.defaultInstance.showDictionary(getHostActivity(), DictionaryKind.c2types_, id, onOk);
                }
            });

            car2Input.setKeyListener(null);
            car2Input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
                            // The car's name becomes carId through findIdByName, and its label is
                            // shown.
                            String car2 = pLoader.getNameById(DictionaryKind.stcars_, AppController.defaultInstance.dictSelectedId);
                            invoice.carId = pLoader.findIdByName(DictionaryKind.stcars_, car2);

                            String label = pLoader.lookupName(DictionaryKind.stcars_, invoice.carId);
                            car2Input.setText(label);
                            car2Input.selectAll();
                        }
                    };

                    car2Input.requestFocus();
                    int id = DictionaryLoader.sharedInstance.findId(DictionaryKind.stcars_, car2Input.getText().toString());
                    AppController.defaultInstance.showDictionary(getHostActivity(), DictionaryKind.stcars_, id, onOk);
                }
            });

            // The car field's starting visibility follows the stored cost type, with the same
            // three codes that the picker uses.
            if (this.invoice.costType.equals("+PA") || this.invoice.costType.equals("+PO")
                    || this.invoice.costType.equals("+LE"))
                car2Input.setVisibility(View.VISIBLE);
            else {
                car2Input.setVisibility(View.GONE);
            }

            importComboInput.setKeyListener(null);
            importComboInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The import picker stores the code and the name and recomputes the
                            // import flags at once.
                            DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
                            invoice.importCode = pLoader.getNameById(DictionaryKind.imports_, AppController.defaultInstance.dictSelectedId);
                            invoice.importName = pLoader.lookupName(DictionaryKind.imports_, AppController.defaultInstance.dictSelectedId);
                            invoice.setImportFlags();

                            importComboInput.setText(invoice.importName);
                            importComboInput.selectAll();
                        }
                    };

                    importComboInput.requestFocus();
                    int id = DictionaryLoader.sharedInstance.findId(DictionaryKind.imports_, importComboInput.getText().toString());
                    AppController.defaultInstance.showDictionary(getHostActivity(), DictionaryKind.imports_, id, onOk);
                }
            });
        }
        else {
            cost2Input.setVisibility(View.GONE);
            car2Input.setVisibility(View.GONE);

            v7rtInput.setKeyListener(null);
            v7rtInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
                            // The v7rt picker stores the chosen id in v7rtTypeId and shows its
                            // code, the same text that updateV7rtLabel shows.
                            String imp = pLoader.getNameById(DictionaryKind.v7rt_, AppController.defaultInstance.dictSelectedId);
                            int id = pLoader.findIdByName(DictionaryKind.v7rt_, imp);

                            invoice.v7rtTypeId = id;
                            v7rtInput.setText(imp);
                            v7rtInput.selectAll();
                        }
                    };

                    v7rtInput.requestFocus();
                    int id = DictionaryLoader.sharedInstance.findIdByName(DictionaryKind.v7rt_, v7rtInput.getText().toString());

                    String docTypeCode = StringUtil.instance.trimOrEmpty(invoice.documentTypeCode);

                    // only these document types filter the list
                    String filter = (docTypeCode.equals("+FM") || docTypeCode.equals("+IP") || docTypeCode.equals("+DW")) ? docTypeCode : "";

                    AppController.defaultInstance.buildDictionaryDialog(getHostActivity(), DictionaryKind.v7rt_, id, false,
                            onOk, null, false, 0, "-", false, filter);
                }
            });
        }

        // The number step buttons exist only for sale documents with definitionFlag < 1; requestNumber
        // ignores the others anyway.
        if (invoice.buyFlag < 1 && invoice.definitionFlag < 1) {
            nrxUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the number field has focus, the step waits for checkNumber, whose
                    // response calls requestNumber with this same step. Otherwise the step is
                    // requested at once.
                    if (numberFocused)
                        checkNumber(1, "nrx_up");
                    else
                        requestNumber(1, 1, false);
                }
            });
            nrxDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (numberFocused)
                        checkNumber(1, "nrx_down");
                    else
                        requestNumber(1, -1, false);
                }
            });
        }
        else {
            nrxUpButton.setVisibility(View.GONE);
            nrxDownButton.setVisibility(View.GONE);
        }

        mdateInput.setKeyListener(null);
        mdateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on the shown date, or on today when the text does not parse.
                // dateChanging is set first so that the watcher reacts to the picker's change.
                Date mdate = new Date();

                try {
                    mdate = myFormat.parse(mdateInput.getText().toString().trim());
                } catch (ParseException e) {
                }

                DialogFragment dialog = new DatePickerFragment(mdateInput, mdate, null);

                FragmentManager fm = getFragmentManager();
                dateChanging = true;
                dialog.show(fm, "dtp");
            }
        });

        sdateInput.setKeyListener(null);
        sdateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Date sdate = new Date();

                try {
                    sdate = myFormat.parse(sdateInput.getText().toString().trim());
                } catch (ParseException e) {
                }

                DialogFragment dialog = new DatePickerFragment(sdateInput, sdate, null);

                FragmentManager fm = getFragmentManager();
                dateChanging = true;
                dialog.show(fm, "dtp");
            }
        });

        TextWatcher mdate_watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The flag is cleared before any setText, because each setText below fires the
                // watchers again, and they must do nothing then.
                if (dateChanging) {
                    dateChanging = false;

                    StringUtil su = StringUtil.instance;

                    // Cost documents only copy the three shown dates into the document; nothing
                    // else is derived.
                    if (invoice.buyFlag >= 1) {

                        mdateInput.setText(mdateInput.getText().toString());
                        invoice.issueDate = su.toEnglishDate(mdateInput.getText().toString());

                        sdateInput.setText(sdateInput.getText().toString());
                        invoice.salesDate = su.toEnglishDate(sdateInput.getText().toString());

                        tdateInput.setText(tdateInput.getText().toString());
                        invoice.dueDate = su.toEnglishDate(tdateInput.getText().toString());
                    } else {

                        // On sale documents the sales date follows the issue date, the due date is
                        // recomputed from the issue date and pay type, and the paid amount is
                        // refreshed. A new document also asks for a new number, since that request
                        // carries both dates.
                        mdateInput.setText(mdateInput.getText().toString());
                        invoice.issueDate = su.toEnglishDate(mdateInput.getText().toString());
                        sdateInput.setText(mdateInput.getText().toString());
                        invoice.salesDate = su.toEnglishDate(sdateInput.getText().toString());

                        // Calc & set pay date
                        String mdate = su.toEnglishDate(mdateInput.getText().toString());
                        String tdate = calculatePaymentDateFor(invoice.payTypeId, mdate);
                        tdateInput.setText(su.toPolishDate(tdate));
                        updatePaidAmount(invoice.payTypeId);

                        // Update invoice number
                        if (invoice.documentId <= 0) {
                            requestNumber(1, 0, false);
                        }
                    }

                    // On both kinds of document, the currency date and rate are derived again from
                    // the new dates.
                    updateCurrencyDate();
                }
            }
        };

        mdateInput.addTextChangedListener(mdate_watcher);

        TextWatcher sdate_watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (dateChanging) {
                    dateChanging = false;

                    StringUtil su = StringUtil.instance;

                    if (invoice.buyFlag >= 1) {

                        mdateInput.setText(mdateInput.getText().toString());
                        invoice.issueDate = su.toEnglishDate(mdateInput.getText().toString());

                        sdateInput.setText(sdateInput.getText().toString());
                        invoice.salesDate = su.toEnglishDate(sdateInput.getText().toString());

                        tdateInput.setText(tdateInput.getText().toString());
                        invoice.dueDate = su.toEnglishDate(tdateInput.getText().toString());
                    } else {

                        mdateInput.setText(mdateInput.getText().toString());
                        invoice.issueDate = su.toEnglishDate(mdateInput.getText().toString());
                        // Picking a sales date keeps it instead of copying the issue date over it;
                        // the rest matches the issue date watcher.
                        sdateInput.setText(sdateInput.getText().toString());
                        invoice.salesDate = su.toEnglishDate(sdateInput.getText().toString());

                        // Calc & set pay date
                        String mdate = su.toEnglishDate(mdateInput.getText().toString());
                        String tdate = calculatePaymentDateFor(invoice.payTypeId, mdate);
                        tdateInput.setText(su.toPolishDate(tdate));
                        updatePaidAmount(invoice.payTypeId);

                        // Update invoice number
                        if (invoice.documentId <= 0) {
                            requestNumber(1, 0, false);
                        }
                    }

                    updateCurrencyDate();
                }
            }
        };

        sdateInput.addTextChangedListener(sdate_watcher);

        // The due date picker sets no flag and has no watcher, so a picked due date changes only
        // the field, which saveInvoice reads.
        tdateInput.setKeyListener(null);
        tdateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Date tdate = new Date();

                try {
                    tdate = myFormat.parse(tdateInput.getText().toString().trim());
                } catch (ParseException e) {
                }

                new DatePickerFragment(tdateInput, tdate, null).show(getFragmentManager(), "dtp");
            }
        });

        customer1AddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Customer changes are refused on "+KOR" and "+KOR2" sale documents, here and in
                // each customer button below.
                if ((invoice.buyFlag <= 0) && (invoice.documentTypeCode.equals("+KOR") || invoice.documentTypeCode.equals("+KOR2")))
                {
                    AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.inf_cust12kor));
                    return;
                }

                // Opens the customer editor on a new customer for slot 1, after clearing the
                // shared customer filter and search key. The editor is given this fragment.
                Customer customer = new Customer();
                customer.id = 0;

                InvoiceDocument.sharedInstance.filterCustomerId = 0;
                Customer.current.customersSearchKey = "";

                AppController.defaultInstance.replaceFragment(getHostActivity(),
                        new CustomerEditFragment(customer, 1, InvoiceEditFragment.this, true));
            }
        });

        customer1SelectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if ((invoice.buyFlag <= 0) && (invoice.documentTypeCode.equals("+KOR") || invoice.documentTypeCode.equals("+KOR2")))
                {
                    AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.inf_cust12kor));
                    return;
                }

                DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The picked customer id is loaded into slot 1 through the request phase.
                        loadCustomerData(1, AppController.defaultInstance.dictSelectedId);
                    }
                };

                int id = DictionaryLoader.sharedInstance.findId(DictionaryKind.customers_, customer1Name.getText().toString());
                AppController.defaultInstance.showDictionaryWithCheck(getHostActivity(), DictionaryKind.customers_, id, true, onOk);
            }
        });

        customer1ExtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((invoice.buyFlag <= 0) && (invoice.documentTypeCode.equals("+KOR") || invoice.documentTypeCode.equals("+KOR2")))
                {
                    AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.inf_cust12kor));
                    return;
                }

                // Cost documents have no customer 2. On sale documents a false result means
                // customer 1 is missing, which is shown as an error.
                if (invoice.buyFlag >= 1)
                {
                    AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.inf_cust12inv));
                    return;
                }

                if (toggleCustomer2Panel(true))
                    return;

                AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.inf_cust12));
            }
        });

        customer2AddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if ((invoice.buyFlag <= 0) && (invoice.documentTypeCode.equals("+KOR") || invoice.documentTypeCode.equals("+KOR2")))
                {
                    AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.inf_cust12kor));
                    return;
                }

                Customer customer = new Customer();
                customer.id = 0;

                InvoiceDocument.sharedInstance.filterCustomerId = 0;
                Customer.current.customersSearchKey = "";

                AppController.defaultInstance.replaceFragment(getHostActivity(),
                        new CustomerEditFragment(customer, 2, InvoiceEditFragment.this, true));
            }
        });

        customer2SelectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if ((invoice.buyFlag <= 0) && (invoice.documentTypeCode.equals("+KOR") || invoice.documentTypeCode.equals("+KOR2")))
                {
                    AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.inf_cust12kor));
                    return;
                }

                DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        loadCustomerData(2, AppController.defaultInstance.dictSelectedId);
                    }
                };

                int id = DictionaryLoader.sharedInstance.findId(DictionaryKind.customers_, customer2Name.getText().toString());
                AppController.defaultInstance.showDictionaryWithCheck(getHostActivity(), DictionaryKind.customers_, id, true, onOk);
            }
        });

        customer2ClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((invoice.buyFlag <= 0) && (invoice.documentTypeCode.equals("+KOR") || invoice.documentTypeCode.equals("+KOR2")))
                {
                    AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.inf_cust12kor));
                    return;
                }

                // Collapses the panel and clears customer 2.
                toggleCustomer2Panel(false);
            }
        });

        orderInput.setKeyListener(null);
        orderInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The picked proforma id is stored and its name shown in the order field.
                        invoice.fromProformaId = AppController.defaultInstance.dictSelectedId;

                        String label = DictionaryLoader.sharedInstance.lookupName(DictionaryKind.proforma_, invoice.fromProformaId);

                        orderInput.setText(label);
                        orderInput.selectAll();
                    }
                };

                orderInput.requestFocus();
                int id = DictionaryLoader.sharedInstance.findId(DictionaryKind.proforma_, orderInput.getText().toString());
                AppController.defaultInstance.showDictionaryWithIndex(getHostActivity(), DictionaryKind.proforma_, id, false, onOk, null, false, invoice.customer1Id);
            }
        });

        paymentTypeInput.setKeyListener(null);
        paymentTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pay type is stored on both kinds of document, but only sale
                        // documents recompute the due date and paid amount from it.
                        invoice.payTypeId = AppController.defaultInstance.dictSelectedId;
                        String label = DictionaryLoader.sharedInstance.lookupName(DictionaryKind.paytypes_, invoice.payTypeId);
                        paymentTypeInput.setText(label);
                        paymentTypeInput.selectAll();

                        // Calc & set pay date
                        if (invoice.buyFlag <= 0) {
                            StringUtil su = StringUtil.instance;
                            String mdate = su.toEnglishDate(mdateInput.getText().toString());
                            String tdate = calculatePaymentDateFor(invoice.payTypeId, mdate);
                            tdateInput.setText(su.toPolishDate(tdate));
                            updatePaidAmount(invoice.payTypeId);
                        }
                    }
                };

                paymentTypeInput.requestFocus();
                int id = DictionaryLoader.sharedInstance.findId(DictionaryKind.paytypes_, paymentTypeInput.getText().toString());
                AppController.defaultInstance.showDictionary(getHostActivity(), DictionaryKind.paytypes_, id, onOk);
            }
        });

        paidInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (!hasFocus) {

                    String amount = StringUtil.instance.trimOrEmpty(paidInput.getText().toString());
                    double paid;

                    try {
                        paid = Double.parseDouble(amount);
                        paidValue = paid;
                    } catch (NumberFormatException e) {
                        paid = paidValue;
                    }

                    // the paid amount is kept between 0 and the amount due
                    double result = invoice.totalGrossValue;

                    // With a total of 100, typing 150 gives 100, -5 gives 0 and 40 gives 40. With
                    // a total of -100, typing 20 gives 0, -30 gives -30 and -150 gives -100. Text
                    // that does not parse uses paidValue, and the result is rounded to two
                    // decimals.
                    if (result >= 0) {

                        if (paid <= 0) {
                            paid = 0;
                        }

                        if (!(paid >= result)) {
                            result = paid;
                        }
                    } else {

                        if (paid >= 0) {
                            paid = 0D;
                        }

                        if (!(paid <= result)) {
                            result = paid;
                        }
                    }

                    amount = Double.toString(StringUtil.instance.roundTo(result, 2));

                    paidInput.setText(amount);
                }
            }
        });

        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Status changes need a saved document, so a tap on a new one does nothing. Sale
                // documents pass "012345" and mode 1 to the dialog, cost documents "034" and mode
                // 2. onOk sends the value and date that the dialog leaves in
                // AppController.statusValue and statusDate.
                int id = invoice.documentId;

                if (id >= 1) {

                    DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            updateInvoiceStatusRemote(id, AppController.defaultInstance.statusValue, AppController.defaultInstance.statusDate, 1);
                        }
                    };

                    int value = invoice.documentStatus;
                    String date = invoice.paidDate;

                    String statuses = "012345";

                    if (invoice.buyFlag >= 1)
                        statuses = "034";

                    int labelId = invoice.documentLabelId;
                    int mode = 1;

                    if (invoice.buyFlag >= 1)
                        mode = 2;

                    AppController.defaultInstance.showStatusDialog(getHostActivity(), onOk,
                            0, mode, statuses, value, date, labelId);
                }
            }
        });

        // Both add buttons open the same item dialog; only one of them is visible for each kind of
        // document.
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addItem();
            }
        });

        addItemToCostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addItem();
            }
        });

        selectItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Each selected product id gets a new blank item, which applyInput fills
                        // when the id is 1 or more. Without a multi-selection, selectedProduct
                        // fills one item. The earlier blank item is removed afterwards.
                        int count1 = AppController.defaultInstance.selectedIds.size();
                        int new_id;

                        if (count1 >= 1) {

                            for (int i = 0; i < count1; i++) {

                                new_id = createEmptyItem();

                                int item_id = AppController.defaultInstance.selectedIds.get(i).intValue();

                                if (item_id >= 1) {
                                    Product item = DictionaryLoader.sharedInstance.getProduct(item_id);
                                    invoice.applyInput(new_id, item, invoice.grossPrices);
                                }
                            }
                        }
                        else {

                            new_id = createEmptyItem();
                            invoice.applyInput(new_id, AppController.defaultInstance.selectedProduct, invoice.grossPrices);
                        }

                        invoice.removeEmptyItem();

                        refreshItemsList(true);
                        itemsList.requestFocus();
                    }
                };

                AppController.defaultInstance.selectedItem = null;
                AppController.defaultInstance.showDictionaryWithCheck(getHostActivity(), DictionaryKind.products_, 0, true, onOk);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onSaveClicked();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onCancelClicked();
            }
        });

        // A new document without a pay type gets the default one, and the payment date is computed
        // from its issueDate.
        if (this.invoice.documentId <= 0 && this.invoice.payTypeId <= 0) {

            this.invoice.payTypeId = DictionaryLoader.sharedInstance.getDefaultPayType();
            this.invoice.dueDate = this.calculatePaymentDateFor(invoice.payTypeId, this.invoice.issueDate);
            this.tdateInput.setText(StringUtil.instance.toPolishDate(this.invoice.dueDate));
        }

        prevItemsList.setEnabled(false);

        itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter maps the row position to an item number. A number below 1 means no
                // item, so the tap does nothing.
                int itemNumber = itemsAdapter.getItemNumber(position);

                if (itemNumber >= 1)
                    editItem(itemNumber);
            }
        });

        itemsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id)
            {
                int itemNumber = itemsAdapter.getItemNumber(position);

                // A long press on a sale item replaces it. The first picked product overwrites
                // this item and each further one becomes a new item. Without a multi-selection,
                // selectedProduct overwrites it. The press is reported as handled in every case.
                if (itemNumber >= 1 && (invoice.buyFlag <= 0)) {

                    // replace the item with the chosen product(s)
                    DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            int count1 = AppController.defaultInstance.selectedIds.size();

                            if (count1 >= 1) {

                                for (int i = 0; i < count1; i++) {

                                    if (i <= 0) {

                                        int item_id = AppController.defaultInstance.selectedIds.get(i).intValue();
                                        if (item_id >= 1) {

                                            Product item = DictionaryLoader.sharedInstance.getProduct(item_id);
                                            invoice.applyInput(itemNumber, item, invoice.grossPrices);
                                        }
                                    }
                                    else {
                                        int new_id = createEmptyItem();

                                        int item_id = AppController.defaultInstance.selectedIds.get(i).intValue();
                                        if (item_id >= 1) {
                                            Product item = DictionaryLoader.sharedInstance.getProduct(item_id);
                                            invoice.applyInput(new_id, item, invoice.grossPrices);
                                        }
                                    }
                                }
                            } else {

                                invoice.applyInput(itemNumber, AppController.defaultInstance.selectedProduct, invoice.grossPrices);
                            }

                            refreshItemsList(true);
                            itemsList.requestFocus();
                        }
                    };

                    int pos = invoice.indexOfItem(itemNumber);

                    // The picker gets a clone of the pressed item in selectedItem and opens on the
                    // product whose name matches it.
                    AppController.defaultInstance.selectedItem = (DocumentItem) AppController.defaultInstance.documentItems.get(pos).clone();

                    int prod_id = DictionaryLoader.sharedInstance.findId(DictionaryKind.products_, AppController.defaultInstance.selectedItem.name);

                    AppController.defaultInstance.showDictionaryWithCheck(getHostActivity(), DictionaryKind.products_, prod_id, true, onOk);
                }

                return true;
            }
        });

        language1Input.setKeyListener(null);
        language1Input.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The field is set to the none label first, so a selection below 1 leaves
                        // it showing none. The flags are redrawn either way.
                        language1Input.setText(getResources().getString(R.string.label_none));

                        int selected = AppController.defaultInstance.dictSelectedId;

                        if (selected >= 1) {

                            String label = DictionaryLoader.sharedInstance.lookupName(DictionaryKind.langs_, selected);
                            language1Input.setText(label);
                            language1Input.selectAll();
                        }

                        updateLanguageFlagsImages();
                    }
                };

                language1Input.requestFocus();
                int id = DictionaryLoader.sharedInstance.findId(DictionaryKind.langs_, language1Input.getText().toString());
                AppController.defaultInstance.showDictionary(getHostActivity(), DictionaryKind.langs_, id, onOk);
            }
        });

        language2Input.setKeyListener(null);
        language2Input.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        language2Input.setText(getResources().getString(R.string.label_none));

                        int selected = AppController.defaultInstance.dictSelectedId;

                        if (selected >= 1) {

                            String label = DictionaryLoader.sharedInstance.lookupName(DictionaryKind.langs_, selected);
                            language2Input.setText(label);
                            language2Input.selectAll();
                        }

                        updateLanguageFlagsImages();
                    }
                };

                language2Input.requestFocus();
                int id = DictionaryLoader.sharedInstance.findId(DictionaryKind.langs_, language2Input.getText().toString());
                String none_value = getResources().getString(R.string.label_none);
                AppController.defaultInstance.buildDictionaryDialog(getHostActivity(), DictionaryKind.langs_, id, false, onOk, "", false, 0, none_value, false, "");
            }
        });

        currencyInput.setKeyListener(null);
        currencyInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        int selected = AppController.defaultInstance.dictSelectedId;

                        if (selected >= 1) {

                            // A picked currency shows its code and starts a rate request at once,
                            // without changing the currency date.
                            String label = DictionaryLoader.sharedInstance.getNameById(DictionaryKind.defcurr_, selected);
                            currencyInput.setText(label);
                            currencyInput.selectAll();
                            loadCurrencyRate(1);
                        }
                    }
                };

                currencyInput.requestFocus();
                int id = DictionaryLoader.sharedInstance.findIdByName(DictionaryKind.defcurr_, currencyInput.getText().toString());
                AppController.defaultInstance.showDictionary(getHostActivity(), DictionaryKind.defcurr_, id, onOk);
            }
        });

        currencyDateInput.setKeyListener(null);
        currencyDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Date sdate = new Date();

                try {
                    sdate = myFormat.parse(currencyDateInput.getText().toString().trim());
                } catch (ParseException e) {
                }

                DialogFragment dialog = new DatePickerFragment(currencyDateInput, sdate, null);

                FragmentManager fm = getFragmentManager();
                // The flag lets the currency date watcher fetch a rate for this pick only.
                currencyDateChanging = true;
                dialog.show(fm, "cdt");
            }
        });

        // Currency rate
        TextWatcher currencyDateWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // currencyDateChanging is set only by the currency date picker, so the rate is
                // refetched only when that picker changes the date. It is cleared first so that
                // the rate request's own setText on this field does not trigger another fetch.
                if (currencyDateChanging) {

                    currencyDateChanging = false;
                    loadCurrencyRate(1);
                }
            }
        };

        currencyDateInput.addTextChangedListener(currencyDateWatcher);

        bankInput.setKeyListener(null);
        bankInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                bankInput.requestFocus();

                // With accounts in the dictionary, a pick sets the document's account id, bank
                // name, number and SWIFT. With none, a quick-add dialog opens, and its onOk sends
                // saveBankAccount(1), which reads pLoader.emptyAccount.
                int count1 = DictionaryLoader.sharedInstance.countRows(DictionaryKind.accounts_);

                if (count1 >= 1) {

                    DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            int selected = AppController.defaultInstance.dictSelectedId;

                            if (selected >= 1) {

                                DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
                                invoice.stdBankAccountId = selected;
                                invoice.stdBankName = pLoader.getAccountBankName(selected);
                                invoice.stdBankAccount = pLoader.getAccountNumber(selected);
                                invoice.stdBankSwift = pLoader.getAccountSwift(selected);

                                String label = pLoader.lookupName(DictionaryKind.accounts_, selected);

                                bankInput.setText(label);
                                bankInput.selectAll();
                            }
                        }
                    };

                    int id = DictionaryLoader.sharedInstance.findId(DictionaryKind.accounts_, bankInput.getText().toString());
                    AppController.defaultInstance.showDictionary(getHostActivity(), DictionaryKind.accounts_, id, onOk);
                }
                else
                {

                    DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            saveBankAccount(1);
                        }
                    };

                    AppController.defaultInstance.showQuickAddDialog(getHostActivity(), DictionaryKind.accounts_, 0, onOk, null);
                }
            }
        });

        bankVatInput.setKeyListener(null);
        bankVatInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                bankVatInput.requestFocus();

                int count1 = DictionaryLoader.sharedInstance.countRows(DictionaryKind.accounts_);

                if (count1 >= 1) {

                    DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // A picked VAT account sets the four VAT fields, and resetSplitPayment
                            // runs afterwards.
                            int selected = AppController.defaultInstance.dictSelectedId;

                            if (selected >= 1) {

                                DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
                                invoice.vatBankAccountId = selected;
                                invoice.vatBankName = pLoader.getAccountBankName(selected);
                                invoice.vatBankAccount = pLoader.getAccountNumber(selected);
                                invoice.vatBankSwift = pLoader.getAccountSwift(selected);

                                String label = pLoader.lookupName(DictionaryKind.accounts_, selected);

                                bankVatInput.setText(label);
                                bankVatInput.selectAll();

                                resetSplitPayment();
                            }
                        }
                    };

                    int id = DictionaryLoader.sharedInstance.findId(DictionaryKind.accounts_, bankVatInput.getText().toString());
                    AppController.defaultInstance.showDictionary(getHostActivity(), DictionaryKind.accounts_, id, onOk);
                }
            }
        });

        issuingInput.setKeyListener(null);
        issuingInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                issuingInput.requestFocus();

                // The issuer picker needs one permission, and without it an error is shown. An
                // empty employees dictionary opens the quick-add dialog, whose onOk sends
                // saveSeller(1).
                if (FeatureFlags.PermissionRules.allows("1,10,120")) {

                    int count1 = DictionaryLoader.sharedInstance.countRows(DictionaryKind.employees_);

                    if (count1 >= 1) {

                        DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                int selected = AppController.defaultInstance.dictSelectedId;

                                if (selected >= 1) {

                                    DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
                                    invoice.issuerName = pLoader.lookupName(DictionaryKind.employees_, selected);

                                    issuingInput.setText(pLoader.lookupName(DictionaryKind.employees_, selected));
                                    issuingInput.selectAll();
                                }
                            }
                        };

                        int id = DictionaryLoader.sharedInstance.findId(DictionaryKind.employees_, issuingInput.getText().toString());
                        AppController.defaultInstance.showDictionary(getHostActivity(), DictionaryKind.employees_, id, onOk);
                    } else {

                        DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveSeller(1);
                            }
                        };

                        AppController.defaultInstance.showQuickAddDialog(getHostActivity(), DictionaryKind.employees_, 0, onOk, null);
                    }

                } else
                    AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.inf_no_permission));
            }
        });
        return view;
    }

    /**
     * Opens the item dialog for a new item. The dialog leaves its result in
     * AppController.selectedItem, which is cleared first, and the fields are copied into a new record.
     */
    public void addItem() {

        Runnable onItemReady = new Runnable() {
            @Override
            public void run() {

                // Runs when the item dialog finishes. Each field of selectedItem is copied out and
                // passed to addItemRecord.
                DocumentItem item = AppController.defaultInstance.selectedItem;
                int kid = item.status;
                String productName = item.name;
                int productId = item.productId;
                String symbol = item.productCode;
                String priceCode = item.extraCode;
                String cnCode = item.cnCode;
                double margin = item.margin;
                double discount = item.discountPercent;
                int unitId = item.unitId;
                double count = item.quantity;
                int gtuId = item.gtuId;
                int taxId = item.taxIndex;
                double netPrice = item.netPrice;
                double grossPrice = item.grossPrice;
                double netValue = item.netTotal;
                double grossValue = item.grossTotal;
                int taxKind = item.taxKind;
                String taxRefCode = item.taxRef;
                int pricingMode = item.priceMode;

                addItemRecord(kid, productName, productId, symbol, priceCode, cnCode, margin, discount, unitId, count, gtuId, taxId, netPrice, grossPrice, netValue, grossValue, taxKind, taxRefCode, pricingMode);

                // drop the empty placeholder item
                invoice.removeEmptyItem();
                refreshItemsList(true);
            }
        };

        AppController.defaultInstance.selectedItem = null;
        AppController.defaultInstance.showItemDialog(getHostActivity(), this.invoice.documentTypeCode, this.isPurchase(), this.isBruttoMode(),
                onItemReady, null);
    }

    /**
     * Routes each callback tag to its response step, and a tag not listed is ignored. For
     * "invoices.status", the zeros and the empty date are not read, because the response phase
     * uses the value and date stored in AppController.
     */
    @Override
    public void onResponse(int id, String responseTag) {

        if (responseTag.equals("invoice.save"))
            this.onSaveResponse();
        else if (responseTag.equals("invoice.nrx"))
            this.onNextNumberResponse();
        else if (responseTag.equals("invoice.number"))
            this.onNumberCheckResponse();
        else if (responseTag.equals("customer1.load"))
            this.onCustomerResponse(1);
        else if (responseTag.equals("customer2.load"))
            this.onCustomerResponse(2);
        else if (responseTag.equals("invoice.curr"))
            this.onCurrencyRateResponse();
        else if (responseTag.equals("dict.accounts.set"))
            this.onBankAccountResponse();
        else if (responseTag.equals("dict.sellers.set"))
            this.onSellerResponse();
        else if (responseTag.equals("invoices.status"))
            this.updateInvoiceStatusRemote(0, 0, "", 0);
    }

    /**
     * Saving while the number field has focus sends the number check first with action "save".
     * checkNumber then calls saveInvoice(1) when the response echoes "save" back.
     * Otherwise the save request goes out at once.
     */
    public void onSaveClicked()
    {
        // check the edited number first, the save follows its response
        if (numberFocused) {
            this.checkNumber(1, "save");
        } else {
            this.saveButton.requestFocus();
            this.saveInvoice(1);
        }
    }

    public void onCancelClicked() {

        // Leaves the screen with the same call that the save response uses. originalInvoice is
        // untouched, so the working copy's edits go nowhere.
        AppController.defaultInstance.showFragment(this);
    }

    /**
     * A visible progress bar means a request is in flight. If the check throws, the screen counts
     * as not busy.
     */
    public final boolean isBusy() {
        try {
            if (this.progressBar.getVisibility() == View.VISIBLE)
                return true;
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public void onMessage(int id, String... args) {

        // Needs at least two arguments and passes the first two to
        // AppController.showServerMessage.
        AppController.defaultInstance.showServerMessage(id, args[0], args[1]);
    }

    /**
     * Response step for "invoice.nrx", passing back the stored populate flag.
     */
    public void onNextNumberResponse() {

        this.requestNumber(0, 0, nrxPopulate);
    }

    /**
     * Asks the server for the next document number, optionally stepped by add. add is clamped to
     * -1..1, and the stepped counter never drops below 1. For example, numberCounter 5 with add -1
     * sends nrx 4, while numberCounter 1 with add -1 sends nrx 1. Cost documents and documents with
     * definitionFlag >= 1 never request a number.
     */
    public void requestNumber(int fromServer, int add, boolean populate) {

        if (this.invoice.buyFlag >= 1)
            return;

        if (this.invoice.definitionFlag >= 1)
            return;

        if (add < -1)
            add = -1;

        if (add > 1)
            add = 1;

        StringUtil su = StringUtil.instance;
        DictionaryLoader pLoader = DictionaryLoader.sharedInstance;
        JSONObject json_data = null;
        int nextNumber = this.invoice.numberCounter;

        try {

            nextNumber = nextNumber + add;

            if (nextNumber <= 1)
                nextNumber = 1;

            if (fromServer >= 1) {

                // The series id comes from the shown series name. The two date fields are copied
                // into the document because the request sends them.
                String seriesName = su.trimOrEmpty(this.seriesInput.getText().toString());
                this.invoice.numberSeriesId = pLoader.findId(DictionaryKind.series_, seriesName);

                if (this.invoice.buyFlag >= 1)
                    this.invoice.numberSeriesId = 0;

                this.invoice.issueDate = su.toEnglishDate(this.mdateInput.getText().toString());
                this.invoice.salesDate = su.toEnglishDate(this.sdateInput.getText().toString());

                // nrxDelta and nrxPopulate carry the request's step and populate flag to the
                // response phase. onNextNumberResponse passes nrxPopulate back in as populate.
                nrxDelta = add;
                nrxPopulate = populate;

                ApiTask task = new ApiTask();
                task.setCallback(this, "invoice.nrx");

                String language_code = su.getLanguageCode();
                String country_code = su.getCountryCode();

                // "nrx" is sent only for a step, and a plain request leaves the number to the
                // server. For numberCounter 7 and add 1, the body gets "nrx":8.
                String nrx = add != 0 ? ", \"nrx\":" + Integer.toString(nextNumber) : "";

                String jBuffer = "{\"action\":\"default\", \"type2\":\"" + su.escapeJs(invoice.documentTypeCode) + "\", \"mdate\":\"" + su.escapeJs(this.invoice.issueDate) +
                        "\", \"sdate\":\"" + su.escapeJs(this.invoice.salesDate) + "\", \"currency\":\"" + su.escapeJs(this.invoice.currencyCode) +
                        "\", \"series\":" + Integer.toString(this.invoice.numberSeriesId) + nrx + ", \"lang\":\"" + language_code + "\", \"ctry\":\"" + country_code + "\"}";
                task.execute("invoices", jBuffer);
                return;
            }

            String response = AppController.defaultInstance.getResponse();

            try {
                json_data = new JSONObject(response);
            } catch (JSONException e) {
            }

            // InvoiceDefaults.current is reset once a reply has arrived, whether or not it parsed.
            InvoiceDefaults.current.reset();
        } catch (Exception e) {
            return;
        }

        // A null json_data or a missing key throws here and is swallowed, so documentNumber and
        // numberCounter keep their previous values.
        try {
            this.invoice.documentNumber = json_data.getString("nrdoc");
        }
        catch (Exception e) {
        }

        try {
            this.invoice.numberCounter = json_data.getInt("nrx");
        }
        catch (Exception e) {
        }

        try {
            this.numberInput.setText(su.trimOrEmpty(invoice.documentNumber));

            String seriesName = pLoader.lookupName(DictionaryKind.series_, this.invoice.numberSeriesId);
            this.seriesInput.setText(su.trimOrEmpty(seriesName));

            // This reads nrxDelta from the request, not add, because the response call always
            // passes add 0.
            if (nrxDelta != 0) {
                numberInput.requestFocus();
                numberInput.selectAll();
            }

            // sdate field for FZ
            if (this.invoice.documentTypeCode.equals("+PF")) {
                this.sdateInput.setVisibility(View.GONE);
            } else {

                if (this.invoice.documentTypeCode.equals("+FZ"))
                    this.sdateInput.setHint(getResources().getString(R.string.invoice_zdate));
                else
                    this.sdateInput.setHint(getResources().getString(R.string.invoice_sdate));

                this.sdateInput.setVisibility(View.VISIBLE);
            }

            // In the response phase, populate is the nrxPopulate value that onNextNumberResponse
            // passes back.
            if (populate)
                this.updateSeriesVisibility(true);
        } catch (Exception e) {
        }
    }

    public final void onNumberCheckResponse() {

        this.checkNumber(0, null);
    }

    /**
     * Checks a number typed into numberInput with the server. The action string is sent as "extra"
     * and comes back in the response, which is how a save or an nrx step waits for the check. Cost
     * documents and documents with definitionFlag >= 1 are never checked.
     */
    public final void checkNumber(int fromServer, String action) {

        if (this.invoice.buyFlag <= 0 && this.invoice.definitionFlag <= 0) {

            StringUtil su = StringUtil.instance;

            if (fromServer >= 1) {

                String nrdoc_val = su.trimOrEmpty(this.numberInput.getText().toString());

                String mdate = su.toEnglishDate(this.mdateInput.getText().toString());

                String sdate = su.toEnglishDate(this.sdateInput.getText().toString());

                ApiTask task = new ApiTask();
                task.setCallback(this, "invoice.number");

                String jBuffer = "{\"action\":\"number\", \"doctype\":\"" + su.escapeJs(this.invoice.documentTypeCode) + "\", \"number\":\"" + su.escapeJs(nrdoc_val)
                        + "\", \"mdate\":\"" + su.escapeJs(mdate) + "\" , \"sdate\":\"" + su.escapeJs(sdate) + "\", \"extra\":\""
                        + su.trimOrEmpty(action) + "\" }";
                task.execute("invoices", jBuffer);
            }
            else {

                JSONObject json_data = null;
                String response = AppController.defaultInstance.getResponse();

                try {
                    json_data = new JSONObject(response);
                }
                catch (JSONException e) {
                }

                try {
                    // A reply without a numeric "nrx" throws before "extra" is read, so a waiting
                    // save or step does not run.
                    this.invoice.numberCounter = json_data.getInt("nrx");

                    String extra = "";

                    try {
                        extra = json_data.getString("extra");
                    } catch (Exception e) {
                    }

                    // continue the action that was waiting for the number check
                    if (extra.equals("save"))
                        this.saveInvoice(1);
                    else if (extra.equals("nrx_up"))
                        this.requestNumber(1, 1, false);
                    else if (extra.equals("nrx_down"))
                        this.requestNumber(1, -1, false);
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shows or hides the customer 2 panel. Showing it needs customer 1 (customer1Id >= 1); without
     * one it returns false and the caller shows an error. Hiding it always clears customer 2.
     */
    public final boolean toggleCustomer2Panel(boolean expand) {

        if (expand) {

            if (this.invoice.customer1Id < 1)
                return false;

            if (this.invoice.customer2Id <= 0) {
                // When customer 2 is empty, the panel opens on cleared customer 2 fields.
                // resetAndGetResponse("") runs first, so the response phase that follows does not
                // read the previous reply.
                AppController.defaultInstance.resetAndGetResponse("");
                this.loadCustomerData(2, 0);
            }

            BaseActivity.expandPanel(customer2Layout);
        }
        else {
            BaseActivity.collapsePanel(customer2Layout);

            AppController.defaultInstance.resetAndGetResponse("");
            this.loadCustomerData(2, 0);
        }

        // Texts are redrawn without changing the panel's visibility, which the expand and collapse
        // calls handle.
        this.refreshCustomerFields(false);

        return true;
    }

    public final void onBankAccountResponse() {

        this.saveBankAccount(0);
    }

    /**
     * Adds a bank account built from pLoader.emptyAccount. In the response phase, "ok" is the new
     * account id. The accounts dictionary is reloaded before the account becomes the document's
     * account. An "ok" of 0 or below shows an error; a response that does not parse shows a JSON
     * error.
     */
    public final void saveBankAccount(int fromServer) {

        StringUtil su = StringUtil.instance;
        DictionaryLoader pLoader = DictionaryLoader.sharedInstance;

        // Both phases read the account data from pLoader.emptyAccount. The request sends name,
        // number, SWIFT and the three flags.
        String bank_name = pLoader.emptyAccount.bankName;
        String bank_account = pLoader.emptyAccount.bankAccount;
        String bank_swift = pLoader.emptyAccount.bankSwift;
        int flag_def = pLoader.emptyAccount.flagDef;
        int flag_vat = pLoader.emptyAccount.flagVat;
        int flag_curr = pLoader.emptyAccount.flagCurr;

        if (fromServer >= 1) {

            ApiTask task = new ApiTask();
            task.setCallback(this, "dict.accounts.set");

            String jBuffer = "{\"action\":\"add\", \"what\":\"" + "accounts" + "\" ,\"bank_name\":\"" + su.escapeJs(bank_name)
                    + "\", \"bank_account\":\"" + su.escapeJs(bank_account) + "\", \"bank_swift\":\"" + su.escapeJs(bank_swift) + "\", \"flag_def\":" + Integer.toString(flag_def)
                    + ", \"flag_vat\":" + Integer.toString(flag_vat) + ", \"flag_curr\":" + Integer.toString(flag_curr) + " }";

            task.execute("dictionaries", jBuffer);
        }
        else {

            String response = AppController.defaultInstance.getResponse();

            try {

                int id = new JSONObject(response).getInt("ok");

                if (id >= 1) {

                    // Reload dictionary
                    pLoader.update(1, DictionaryKind.accounts_);

                    bank_name = su.trimOrEmpty(pLoader.emptyAccount.bankName);
                    bank_account = su.trimOrEmpty(pLoader.emptyAccount.bankAccount);
                    bank_swift = su.trimOrEmpty(pLoader.emptyAccount.bankSwift);

                    // The new account becomes the document's normal account, and the field shows
                    // name and number joined by a space, as in loadInvoiceFields.
                    invoice.stdBankAccountId = id;
                    invoice.stdBankName = bank_name;
                    invoice.stdBankAccount = bank_account;
                    invoice.stdBankSwift = bank_swift;

                    this.bankInput.setText(su.trimOrEmpty(bank_name + " " + bank_account));

                    this.bankInput.selectAll();

                } else {
                    AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.err_dict_add));
                }

            } catch (JSONException e) {
                AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.err_dict_json));
            }
        }
    }

    public final void onSellerResponse() {

        this.saveSeller(0);
    }

    /**
     * Adds an employee from pLoader.emptyEmployee. On success the employees dictionary is reloaded.
     * The name is stored as "first last", trimmed, so a missing part leaves no stray space.
     */
    public final void saveSeller(int fromServer) {

        StringUtil su = StringUtil.instance;
        DictionaryLoader pLoader = DictionaryLoader.sharedInstance;

        // Both phases read the names from pLoader.emptyEmployee.
        String first_name = pLoader.emptyEmployee.firstName;
        String last_name = pLoader.emptyEmployee.lastName;

        if (fromServer >= 1) {

            ApiTask task = new ApiTask();
            task.setCallback(this, "dict.sellers.set");
            String jBuffer = "{\"action\":\"add\", \"what\":\"" + "employees" + "\" ,\"fname\":\"" + su.escapeJs(first_name)
                    + "\", \"sname\":\"" + su.escapeJs(last_name) + "\" }";

            task.execute("dictionaries", jBuffer);
        }
        else {

            String response = AppController.defaultInstance.getResponse();

            try {

                if (new JSONObject(response).getInt("ok") >= 1) {

                    // Reload dictionary
                    pLoader.update(1, DictionaryKind.employees_);

                    first_name = su.trimOrEmpty(pLoader.emptyEmployee.firstName);
                    last_name = su.trimOrEmpty(pLoader.emptyEmployee.lastName);

                    invoice.issuerName = su.trimOrEmpty(first_name + " " + last_name);

                    this.issuingInput.setText(invoice.issuerName);
                    this.issuingInput.selectAll();

                } else {
                    AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.err_dict_add));
                }

            } catch (JSONException e) {
                AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.err_dict_json));
            }
        }
    }

    /**
     * Opens the item dialog on a clone of the item with this number. On OK, the edited item is
     * found again by its sequence, and the listed fields are copied into
     * AppController.documentItems at that index; productId, productCode and extraCode are not
     * among them. On delete, the item is removed through its sequence.
     */
    public final void editItem(int itemNumber) {

        Runnable onItemReady = new Runnable() {
            @Override
            public void run() {

                if (AppController.defaultInstance.selectedItem != null) {

                    int pos = findItemIndex(AppController.defaultInstance.selectedItem.sequence);
                    DocumentItem edited = AppController.defaultInstance.selectedItem;
                    DocumentItem target = AppController.defaultInstance.documentItems.get(pos);

                    target.status = edited.status;
                    target.name = edited.name;
                    target.cnCode = edited.cnCode;
                    target.margin = edited.margin;
                    target.discountPercent = edited.discountPercent;
                    target.unitId = edited.unitId;
                    target.unitName = edited.unitName;
                    target.quantity = edited.quantity;
                    target.gtuId = edited.gtuId;
                    target.gtuName = edited.gtuName;
                    target.taxIndex = edited.taxIndex;
                    target.taxName = edited.taxName;
                    target.taxRateText = edited.taxRateText;
                    target.taxRate = edited.taxRate;
                    target.netPrice = edited.netPrice;
                    target.grossPrice = edited.grossPrice;
                    target.netTotal = edited.netTotal;
                    target.grossTotal = edited.grossTotal;

                    refreshItemsList(true);
                    itemsList.requestFocus();
                }
            }
        };

        DialogInterface.OnClickListener onDelete = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                DocumentItem item = AppController.defaultInstance.selectedItem;

                if (item != null && item.sequence >= 1) {

                    // the last item cannot be deleted
                    if (invoice.countItems(true) > 1) {

                        invoice.removeItem(AppController.defaultInstance.selectedItem.sequence);

                        refreshItemsList(true);
                    } else {
                        AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.inf_nodel_lstit));
                    }
                }
            }
        };

        if (itemNumber >= 1) {

            int pos = this.invoice.indexOfItem(itemNumber);

            AppController.defaultInstance.selectedItem = (DocumentItem) AppController.defaultInstance.documentItems.get(pos).clone();

            AppController.defaultInstance.showItemDialog(getHostActivity(), this.invoice.documentTypeCode, this.isPurchase(), this.isBruttoMode(),
                    onItemReady, onDelete);
        }
    }

    /**
     * Builds rows for the items whose status equals prevMode: 0 for current items, -1 for items
     * before a correction. Only items with sequence 1 or more get a row, numbered from 1 in list
     * order. For example statuses 0, -1, 0 with prevMode 0 give rows 1 and 2 for the first and
     * third items. An empty result gets one blank row with sequence -1.
     */
    public final ArrayList<DocumentItemRow> buildItemRows(int prevMode) {

        ArrayList<DocumentItem> items = this.invoice.getItems();
        ArrayList<DocumentItemRow> buffer = new ArrayList<DocumentItemRow>();

        buffer.clear();

        int count0 = 0;
        int count1 = 1;

        for (int i = 0; i < items.size(); i++) {

            DocumentItem item = items.get(i);

            if (item.status == prevMode) {

                DocumentItemRow uiModel = new DocumentItemRow(item.sequence, item.status, count1, item.name, item.cnCode,
                        item.quantity, item.unitName, item.taxName, item.taxRateText, item.netPrice, item.grossPrice,
                        item.netTotal, item.grossTotal, invoice.currencyCode, invoice.grossPrices >= 1, invoice.buyFlag >= 1
                );

                if (item.sequence >= 1 && buffer.add(uiModel)) {
                    count0++;
                    count1++;
                }
            }
        }

        // No items: show an empty row
        if (count0 <= 0) {
            DocumentItemRow uiModel = new DocumentItemRow(-1, 0, 1, "", "", 0.0, "", "", "", 0D, 0D, 0D, 0D, "", false, false);
            buffer.add(uiModel);
        }

        return buffer;
    }

    /**
     * Index in the document's item list for a sequence number.
     */
    public final int findItemIndex(int id) {

        return invoice.indexOfItem(id);
    }

    /**
     * Adds one blank item with the default unit, count 1 and the default GTU and tax rate for the
     * document kind; cost and sale defaults come from buyFlag.
     */
    public int createEmptyItem() {

        DictionaryLoader pLoader = DictionaryLoader.sharedInstance;

        int gtu_id = pLoader.getDefaultGtuId(invoice.buyFlag);
        int vat_id = pLoader.getDefaultTaxRateId(invoice.buyFlag);

        // Status 0, no product, zero prices and quantity 1. Returns the new sequence number, or 0
        // when none could be taken.
        return addItemRecord(0, "", 0, "", "", "", 0D, 0D, pLoader.getDefaultUnitId(), 1.0, gtu_id, vat_id, 0D, 0D, 0D, 0D, 0, "", 0);
    }

    /**
     * Resolves the GTU name, unit symbol, tax label, tax name and tax rate from the dictionaries,
     * takes the next sequence number and adds the item to the document with status 0. Only the
     * current list is redrawn. Returns the new sequence number.
     */
    public int addItemRecord(int kid, String productName, int productId, String symbol, String priceCode,
                             String cnCode, double margin, double discount, int unitId, double count, int gtuId,
                             int taxId, double netPrice, double grossPrice, double netValue, double grossValue,
                             int taxKind, String taxRefCode, int pricingMode) {

        DictionaryLoader pLoader = DictionaryLoader.sharedInstance;

        String gtuName = pLoader.getNameById(DictionaryKind.gtu_, gtuId);
        String unitSymbol = pLoader.getNameById(DictionaryKind.units_, unitId);
        String taxLabel = pLoader.getNameById(DictionaryKind.taxrates_, taxId);
        String taxName = pLoader.describeItem(DictionaryKind.taxrates_, taxId);
        Double taxRateValue = pLoader.getRateValue(DictionaryKind.taxrates_, taxId);

        int new_id = 0;

        try {
            // If nextSequence throws, nothing is added and 0 is returned.
            new_id = invoice.nextSequence();
        } catch (Exception e) {
            return new_id;
        }

        try {

            invoice.addItem(new_id, 0, productName, cnCode, margin, discount, unitId, unitSymbol, count, gtuId, gtuName, taxId,
                    taxLabel, taxName, taxRateValue, netPrice, grossPrice, netValue, grossValue, taxKind, taxRefCode, pricingMode);

            // The current list is redrawn here, so the new row appears without a full refresh.
            ArrayList<DocumentItemRow> costItems = this.buildItemRows(0);
            this.itemsAdapter.replaceItems(costItems);
            this.itemsList.setAdapter(this.itemsAdapter);

            ListViewUtil.setListViewHeight(itemsList);
            this.itemsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

        return new_id;
    }
}
