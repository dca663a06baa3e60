/*
 * Fetches a customer, a product or an invoice from the server and opens the matching detail view
 * or editor, each in two stages. A load method called with a positive id stores that id and its
 * spinner in fields, registers this object with an ApiTask under a tag, and sends a JSON list or
 * default query. When the answer arrives, onResponse maps the tag to a refresh method, which calls
 * the same load method again with id 0. That second call hides the stored spinner, reads the
 * stored answer by its request number from AppController, maps its c1, c2, … keys onto a record,
 * and replaces or adds a fragment. The two stages share state only through the instance fields, so
 * both must run on the same object, with the first call made before the answer comes back.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;

import com.dradavex.pl.AppController;
import com.dradavex.pl.DictionaryLoader;
import com.dradavex.pl.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each load method runs in two stages: called with an id it sends the request,
 * called again with 0 (from onResponse) it reads the stored response.
 */
public class RecordController implements ResponseHandler {
    /**
     * Shared instance. The request numbers and ids below link a first-stage call to its second
     * stage, so both stages must run on this same object.
     */
    public static RecordController defaultInstance = new RecordController();

    /**
     * Id from the last first-stage loadInvoice. The listed columns carry no id, so parseInvoice
     * copies this value into documentId.
     */
    public int invoiceId = 0;
    /**
     * Customer id from the last first stage. loadCustomer stores its argument both here and in
     * selectedId, and openInvoiceEditor passes it on to the editor fragment.
     */
    public int customerId = 0;
    public int selectedId = 0;
    /**
     * Product id from the last first stage of loadProduct or openInvoiceEditor. The product
     * columns carry no id, so it is copied into the Product.
     */
    public int productId = 0;

    /**
     * Activity kept for the second stages, which the refresh methods call with a null context. A
     * non-null argument to a load method overwrites it.
     */
    public HostActivity context = null;

    /**
     * Recomputed from invoice.buyFlag on each openInvoiceEditor call that passes the dictionary
     * check, where 1 or more means true. It decides between the cost editor and the sales editor.
     */
    public boolean isCost = false;
    /**
     * Recomputed the same way from invoice.definitionFlag, where 1 or more means true.
     */
    public boolean isDefinition = false;
    /**
     * The last openEditor argument, passed to addFragment together with the editor fragment.
     */
    public boolean showPreview = false;

    /**
     * Document given to openInvoiceEditor in its first stage. The second stage fills this same
     * object with defaults and opens the editor on it.
     */
    public InvoiceDocument invoice = null;
    /**
     * Spinner shown while a request runs and hidden in the second stage. Every access is wrapped
     * in try/catch, so a null bar throws into an empty catch and the flow goes on.
     */
    public ProgressBar progressBar = null;

    /**
     * Request numbers returned by ApiTask.register. The second stage passes the matching number to
     * AppController.getResponseAt to read the stored answer.
     */
    public int invoiceShowRequest = 0;
    public int invoiceEditRequest = 0;

    /**
     * Same role for customer and product requests. Each number is overwritten by the next request
     * of its kind, so only the latest answer is read.
     */
    public int customerShowRequest = 0;
    public int productShowRequest = 0;

    /**
     * Passing id 0 sends openInvoiceEditor into its second stage with the stored flags and ids. It
     * hides the bar kept from the first stage.
     */
    public void refreshInvoiceEditor() {
        openInvoiceEditor(0, isCost,isDefinition, showPreview, invoice,customerId,selectedId,productId, context, null);
    }

    /**
     * Second stage of loadCustomer, run from onResponse for the customer.show tag. That stage
     * ignores the spinner argument and hides only the bar stored in the first stage.
     */
    public void refreshCustomer() {
        loadCustomer(0, context, null);
    }

    /**
     * With customerId 1 or more, stores the id and spinner, shows the spinner and sends a list
     * query for 20 columns. With any lower id, it parses the first row of the stored answer into a
     * Customer and replaces the current fragment with CustomerDetailFragment.
     */
    public void loadCustomer(int customerId, HostActivity invoiceEditor, ProgressBar spinner) {
        HostActivity rootActivity = invoiceEditor;
        // A null argument keeps the activity stored by the first stage.
        if (rootActivity != null) {
            this.context = rootActivity;
        }

        // Any id below 1 takes the reading branch: 0 from refreshCustomer, or a negative value.
        if (customerId < 1) {
            String customerResponse;

            try {
                // Hides the bar stored in the first stage. If that bar is null, the call throws
                // into the empty catch.
                progressBar.setVisibility(View.GONE);
            } catch (Exception ignore) {
            }

            // Answer to the latest customer.show request, found by the number register returned.
            customerResponse = FormatUtils.defaultInstance.trimOrEmpty(AppController.defaultInstance.getResponseAt(customerShowRequest));

            try {
                // An answer that isn't a JSON object with a rows array falls into the
                // JSONException catch and shows the generic error.
                JSONArray rows = new JSONObject(customerResponse).getJSONArray("rows");
                // No matching record returns with no message, the bar already hidden.
                if (rows.length() < 1) return;

                JSONObject row = rows.getJSONObject(0);
                Customer fragmentCustomer = new Customer();

                // Keys c1 to c20 follow the order of the columns sent in the first stage, so c6
                // holds code and c17 holds dptype. Each field has its own try, so a missing or
                // mistyped key leaves only that field at its default.
                try { fragmentCustomer.email = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c1")); } catch (Exception ignore) {}
                try { fragmentCustomer.group = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c2")); } catch (Exception ignore) {}
                try { fragmentCustomer.symbol = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c3")); } catch (Exception ignore) {}
                try { fragmentCustomer.name = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c4")); } catch (Exception ignore) {}
                try { fragmentCustomer.street = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c5")); } catch (Exception ignore) {}
                try { fragmentCustomer.postalCode = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c6")); } catch (Exception ignore) {}
                try { fragmentCustomer.city = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c7")); } catch (Exception ignore) {}
                try { fragmentCustomer.country = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c8")); } catch (Exception ignore) {}
                try { fragmentCustomer.taxId = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c9")); } catch (Exception ignore) {}
                try { fragmentCustomer.euTaxId = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c10")); } catch (Exception ignore) {}
                try { fragmentCustomer.traId = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c11")); } catch (Exception ignore) {}
                try { fragmentCustomer.krsId = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c12")); } catch (Exception ignore) {}
                try { fragmentCustomer.pesel = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c13")); } catch (Exception ignore) {}
                try { fragmentCustomer.bankName = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c14")); } catch (Exception ignore) {}
                try { fragmentCustomer.bankAccount = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c15")); } catch (Exception ignore) {}
                try { fragmentCustomer.bankSwift = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c16")); } catch (Exception ignore) {}
                // The only field read as an int; all the others are trimmed strings.
                try { fragmentCustomer.payType = row.getInt("c17"); } catch (Exception ignore) {}
                try { fragmentCustomer.stationaryPhone = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c18")); } catch (Exception ignore) {}
                try { fragmentCustomer.mobilePhone = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c19")); } catch (Exception ignore) {}
                try { fragmentCustomer.website = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c20")); } catch (Exception ignore) {}

                // A blank name counts as not found, so nothing opens and no error is shown.
                if (FormatUtils.defaultInstance.trimOrEmpty(fragmentCustomer.name).length() >= 1) {
                    // The response has no id column, so the id comes from the field set in the
                    // first stage.
                    fragmentCustomer.id = this.customerId;
                    AppController.defaultInstance.replaceFragment(invoiceEditor, new CustomerDetailFragment(fragmentCustomer));
                }
                return;
            } catch (JSONException ignore) {
                AppController.defaultInstance.showError(invoiceEditor, invoiceEditor.getResources().getString(R.string.err_oth));
                return;
            }
        }

        // Both fields end up equal to the argument. The next line reads the field just set,
        // because this method has no local or parameter named selectedId.
        this.selectedId = customerId;
        this.customerId = selectedId;
        // Kept for the second stage, which refreshCustomer calls with null.
        progressBar = spinner;

        try {
            spinner.setVisibility(View.VISIBLE);
        } catch (Exception ignore) {
        }

        // For customerId 42 this builds {"action":"list", "id":42,
        // "columns":"email,group,...,website"}.
        StringBuilder query = new StringBuilder();
        query.append("{\"action\":\"list\", \"id\":");
        query.append(Integer.toString(customerId));
        query.append(", \"columns\":\"email,group,symbol,name,street,code,city,country,taxid,tueid,traid,krsid,pesel,bname,baccount,bswift,dptype,sphone,mphone,website\"}");

        ApiTask apiTask = new ApiTask();
        // onResponse matches this tag to call refreshCustomer. The returned number is what the
        // second stage reads with getResponseAt.
        customerShowRequest = apiTask.register(this, "customer.show");
        apiTask.execute("customers", query.toString());
    }

    /**
     * Maps the first row of an invoice list answer onto a new InvoiceDocument, using c1 to c79 for
     * the header, efields for extra fields and items for the lines. Returns null when rows is
     * empty, when the document number is blank, or when the JSON structure is malformed. A missing
     * or mistyped single key leaves only that field at its default.
     */
    public InvoiceDocument parseInvoice(String response) {
        // Item values are declared outside the loop and reset before each key read. That way a key
        // missing from one item cannot carry over the previous item's value.
        String itemCnCode = "";
        String itemName = "";
        String itemTaxSymbol = "";
        String itemTaxName = "";
        String itemTaxRef = "";
        String itemUnitName = "";
        String itemGtuCode = "";

        double itemDiscount = 0.0d;
        double itemQuantity = 0.0d;
        double itemMargin = 0.0d;
        double itemTaxRate = 0.0d;
        double itemNetPrice = 0.0d;
        double itemGrossPrice = 0.0d;
        double itemNetValue = 0.0d;
        double itemGrossValue = 0.0d;

        int itemOrder = 0;
        int itemKid = 0;
        int itemUnitId = 0;
        int itemTaxKind = 0;
        int itemTaxId = 0;
        int itemPriceMode = 0;
        int itemGtuId = 0;

        try {
            JSONArray rows = new JSONObject(response).getJSONArray("rows");
            if (rows.length() < 1) return null;

            JSONObject row = rows.getJSONObject(0);
            InvoiceDocument invoiceData = new InvoiceDocument();

            // Keys match the column positions in buildInvoiceQuery. For example, c1 is lang, c11
            // is c1id, c29 is mdate and c79 is v7rtid.
            try { invoiceData.languageCodes = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c1")); } catch (Exception ignore) {}
            try { invoiceData.correctedId = row.getInt("c2"); } catch (Exception ignore) {}
            try { invoiceData.buyFlag = row.getInt("c3"); } catch (Exception ignore) {}
            try { invoiceData.definitionFlag = row.getInt("c4"); } catch (Exception ignore) {}
            try { invoiceData.issuePlace = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c5")); } catch (Exception ignore) {}
            try { invoiceData.costDescription = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c6")); } catch (Exception ignore) {}
            try { invoiceData.costType = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c7")); } catch (Exception ignore) {}
            try { invoiceData.carId = row.getInt("c8"); } catch (Exception ignore) {}
            try { invoiceData.documentTypeCode = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c9")); } catch (Exception ignore) {}
            try { invoiceData.documentTitle = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c10")); } catch (Exception ignore) {}
            try { invoiceData.customer1Id = row.getInt("c11"); } catch (Exception ignore) {}
            try { invoiceData.customer1Name = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c12")); } catch (Exception ignore) {}
            try { invoiceData.customer1Street = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c13")); } catch (Exception ignore) {}
            try { invoiceData.customer1PostCode = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c14")); } catch (Exception ignore) {}
            try { invoiceData.customer1City = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c15")); } catch (Exception ignore) {}
            try { invoiceData.customer1TaxId = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c16")); } catch (Exception ignore) {}
            try { invoiceData.customer1EuTaxId = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c17")); } catch (Exception ignore) {}
            try { invoiceData.customer1TraId = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c18")); } catch (Exception ignore) {}
            try { invoiceData.customer1KrsId = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c19")); } catch (Exception ignore) {}
            try { invoiceData.customer2Id = row.getInt("c20"); } catch (Exception ignore) {}
            try { invoiceData.customer2Name = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c21")); } catch (Exception ignore) {}
            try { invoiceData.customer2Street = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c22")); } catch (Exception ignore) {}
            try { invoiceData.customer2PostCode = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c23")); } catch (Exception ignore) {}
            try { invoiceData.customer2City = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c24")); } catch (Exception ignore) {}
            try { invoiceData.customer2TaxId = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c25")); } catch (Exception ignore) {}
            try { invoiceData.customer2EuTaxId = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c26")); } catch (Exception ignore) {}
            try { invoiceData.customer2TraId = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c27")); } catch (Exception ignore) {}
            try { invoiceData.customer2KrsId = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c28")); } catch (Exception ignore) {}
            try { invoiceData.issueDate = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c29")); } catch (Exception ignore) {}
            try { invoiceData.salesDate = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c30")); } catch (Exception ignore) {}
            try { invoiceData.salesDateFlag = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c31")); } catch (Exception ignore) {}
            try { invoiceData.salesDate2 = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c32")); } catch (Exception ignore) {}
            try { invoiceData.dueDate = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c33")); } catch (Exception ignore) {}
            try { invoiceData.paidDate = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c34")); } catch (Exception ignore) {}
            try { invoiceData.currencyRateDate = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c35")); } catch (Exception ignore) {}
            try { invoiceData.stdBankName = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c36")); } catch (Exception ignore) {}
            try { invoiceData.stdBankAccount = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c37")); } catch (Exception ignore) {}
            try { invoiceData.stdBankSwift = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c38")); } catch (Exception ignore) {}
            // Must run after c36 to c38 are read. It looks up the dictionary id for these three
            // bank strings, and openInvoiceEditor uses that id when ownBanksFlag is 1 or more.
            invoiceData.stdBankAccountId = DictionaryLoader.instance.findIdByNames(invoiceData.stdBankName, invoiceData.stdBankAccount, invoiceData.stdBankSwift);
            try { invoiceData.vatBankName = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c39")); } catch (Exception ignore) {}
            try { invoiceData.vatBankAccount = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c40")); } catch (Exception ignore) {}
            try { invoiceData.vatBankSwift = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c41")); } catch (Exception ignore) {}
            // The same lookup for the VAT bank strings read from c39 to c41.
            invoiceData.vatBankAccountId = DictionaryLoader.instance.findIdByNames(invoiceData.vatBankName, invoiceData.vatBankAccount, invoiceData.vatBankSwift);
            try { invoiceData.payTypeId = row.getInt("c42"); } catch (Exception ignore) {}
            try { invoiceData.issuerName = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c43")); } catch (Exception ignore) {}
            try { invoiceData.receiverName = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c44")); } catch (Exception ignore) {}
            try { invoiceData.paidAmount = row.getDouble("c45"); } catch (Exception ignore) {}
            try { invoiceData.totalNetValue = row.getDouble("c46"); } catch (Exception ignore) {}
            try { invoiceData.totalGrossValue = row.getDouble("c47"); } catch (Exception ignore) {}
            try { invoiceData.grossPrices = row.getInt("c48"); } catch (Exception ignore) {}
            try { invoiceData.currencyCode = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c49")); } catch (Exception ignore) {}
            try { invoiceData.currencyTable = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c50")); } catch (Exception ignore) {}
            try { invoiceData.currencyRate = row.getDouble("c51"); } catch (Exception ignore) {}
            try { invoiceData.documentNumber = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c52")); } catch (Exception ignore) {}
            try { invoiceData.numberCounter = row.getInt("c53"); } catch (Exception ignore) {}
            try { invoiceData.publicNotes = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c54")); } catch (Exception ignore) {}
            try { invoiceData.privateNotes = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c55")); } catch (Exception ignore) {}
            try { invoiceData.documentStatus = row.getInt("c56"); } catch (Exception ignore) {}
            try { invoiceData.documentLabelId = row.getInt("c57"); } catch (Exception ignore) {}
            try { invoiceData.dwksFlag = row.getInt("c58"); } catch (Exception ignore) {}
            try { invoiceData.nuptFlag = row.getInt("c59"); } catch (Exception ignore) {}
            try { invoiceData.noVatDeductionFlag = row.getInt("c60"); } catch (Exception ignore) {}
            try { invoiceData.flagPvrn = row.getInt("c61"); } catch (Exception ignore) {}
            try { invoiceData.flagWnt = row.getInt("c62"); } catch (Exception ignore) {}
            try { invoiceData.flagIus = row.getInt("c63"); } catch (Exception ignore) {}
            try { invoiceData.flagI28 = row.getInt("c64"); } catch (Exception ignore) {}
            try { invoiceData.flagIup = row.getInt("c65"); } catch (Exception ignore) {}
            try { invoiceData.receiptInvoiceFlag = row.getInt("c66"); } catch (Exception ignore) {}
            try { invoiceData.weightNet = row.getDouble("c67"); } catch (Exception ignore) {}
            try { invoiceData.weightGross = row.getDouble("c68"); } catch (Exception ignore) {}
            try { invoiceData.accschFlag = row.getInt("c69"); } catch (Exception ignore) {}
            try { invoiceData.accpowFlag = row.getInt("c70"); } catch (Exception ignore) {}
            try { invoiceData.autoSendFc = row.getInt("c71"); } catch (Exception ignore) {}
            try { invoiceData.autoSendFq = row.getInt("c72"); } catch (Exception ignore) {}
            try { invoiceData.autoSendEmail = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c73")); } catch (Exception ignore) {}
            try { invoiceData.autoSendMessage = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c74")); } catch (Exception ignore) {}
            try { invoiceData.fromProformaId = row.getInt("c75"); } catch (Exception ignore) {}
            // Stored as received; every other string field here goes through trimOrEmpty.
            try { invoiceData.correctionReason = row.getString("c76"); } catch (Exception ignore) {}
            try { invoiceData.splitPaymentFlag = row.getInt("c77"); } catch (Exception ignore) {}
            try { invoiceData.numberSeriesId = row.getInt("c78"); } catch (Exception ignore) {}
            try { invoiceData.v7rtTypeId = row.getInt("c79"); } catch (Exception ignore) {}
            // Assigned before the read, so a missing efields key leaves an empty string.
            invoiceData.extraFieldsHex = "";
            try { invoiceData.extraFieldsHex = row.getString("efields").trim(); } catch (Exception ignore) {}

            // A missing items key leaves items empty.
            int itemIndex = 0;
            JSONArray items = new JSONArray();

            try {
                items = row.getJSONArray("items");
            } catch (Exception ignore) {
            }

            // Runs before the number check, so it also runs for a record that is then rejected.
            invoiceData.resolveImport();
            // A document without a number is treated as not found and returns null, which
            // loadInvoice reports as the generic error.
            if (FormatUtils.defaultInstance.trimOrEmpty(invoiceData.documentNumber).length() < 1) {
                return null;
            }
            // The id isn't among the columns. It comes from the field set in the first stage of
            // loadInvoice.
            invoiceData.documentId = invoiceId;

            // Walks items by index. Reaching items.length() returns the filled document, so an
            // empty or missing items array gives a document with no lines.
            for (;;) {
                try {
                    if (itemIndex >= items.length()) {
                        return invoiceData;
                    }

                    // Reuses row for the current item. An element that isn't an object throws
                    // JSONException, and the whole parse returns null.
                    row = items.getJSONObject(itemIndex);
                    itemOrder = 0;

                    // Item keys c1 to c23 each default to 0, 0.0 or an empty string when missing
                    // or of the wrong type.
                    try { itemOrder = row.getInt("c1"); } catch (Exception ignore) {}

                    itemKid = 0;
                    try { itemKid = row.getInt("c2"); } catch (Exception ignore) {}

                    itemName = "";
                    try { itemName = row.getString("c3"); } catch (Exception ignore) {}

                    itemCnCode = "";
                    try { itemCnCode = row.getString("c4"); } catch (Exception ignore) {}

                    itemDiscount = 0.0d;
                    try { itemDiscount = row.getDouble("c5"); } catch (Exception ignore) {}

                    itemUnitId = 0;
                    try { itemUnitId = row.getInt("c6"); } catch (Exception ignore) {}

                    itemUnitName = "";
                    try { itemUnitName = row.getString("c7"); } catch (Exception ignore) {}

                    itemQuantity = 0.0d;
                    try { itemQuantity = row.getDouble("c8"); } catch (Exception ignore) {}

                    itemTaxId = 0;
                    try { itemTaxId = row.getInt("c9"); } catch (Exception ignore) {}

                    itemTaxSymbol = "";
                    try { itemTaxSymbol = row.getString("c10"); } catch (Exception ignore) {}

                    itemTaxName = "";
                    try { itemTaxName = row.getString("c11"); } catch (Exception ignore) {}

                    itemTaxRate = 0.0d;
                    try { itemTaxRate = row.getDouble("c12"); } catch (Exception ignore) {}

                    itemNetPrice = 0.0d;
                    try { itemNetPrice = row.getDouble("c13"); } catch (Exception ignore) {}

                    itemGrossPrice = 0.0d;
                    try { itemGrossPrice = row.getDouble("c14"); } catch (Exception ignore) {}

                    itemNetValue = 0.0d;
                    try { itemNetValue = row.getDouble("c15"); } catch (Exception ignore) {}

                    itemGrossValue = 0.0d;
                    try { itemGrossValue = row.getDouble("c16"); } catch (Exception ignore) {}

                    itemTaxKind = 0;
                    try { itemTaxKind = row.getInt("c17"); } catch (Exception ignore) {}

                    itemTaxRef = "";
                    try { itemTaxRef = row.getString("c18"); } catch (Exception ignore) {}

                    itemMargin = 0.0d;
                    // c20 is read with getInt, so the margin comes in as a whole number widened to
                    // double.
                    try { itemMargin = row.getInt("c20"); } catch (Exception ignore) {}

                    try { row.getInt("c21"); } catch (Exception ignore) {}

                    itemPriceMode = 0;
                    try { itemPriceMode = row.getInt("c19"); } catch (Exception ignore) {}

                    itemGtuId = 0;
                    try { itemGtuId = row.getInt("c22"); } catch (Exception ignore) {}

                    itemGtuCode = "";
                    try { itemGtuCode = row.getString("c23"); } catch (Exception ignore) {}

                    // Items whose order is below 1 are dropped without notice. For example, an
                    // item without c1 keeps itemOrder 0 and is never added.
                    if (itemOrder >= 1) {
                        // Arguments follow addItem's parameter order, not the key numbering. The
                        // c20 margin is fifth, and the GTU id (c22) and code (c23) sit between the
                        // quantity and the tax id.
                        invoiceData.addItem(itemOrder, itemKid, itemName, itemCnCode, itemMargin, itemDiscount, itemUnitId, itemUnitName, itemQuantity, itemGtuId, itemGtuCode, itemTaxId, itemTaxSymbol, itemTaxName, itemTaxRate, itemNetPrice, itemGrossPrice, itemNetValue, itemGrossValue, itemTaxKind, itemTaxRef, itemPriceMode);
                    }

                    itemIndex++;
                } catch (JSONException jsonError) {
                    return null;
                }
            }
        } catch (JSONException jsonError) {
            return null;
        }
    }

    /**
     * Builds the list query for one invoice: 79 column names in the order parseInvoice reads c1 to
     * c79, plus items:1 and efields:1 for the line items and the extra fields it also reads.
     */
    public String buildInvoiceQuery(int invoiceId) {
        StringBuilder query = new StringBuilder();
        query.append("{\"action\":\"list\", \"id\":");
        query.append(Integer.toString(invoiceId));
        query.append(", \"columns\":\"");
        // The column list is one string split over several appends. Spaces after commas are sent
        // as written, and only the two ends of the whole query are trimmed.
        query.append("lang, kid, buy, def, place, cdesc, cost2, car2, type2, title,");
        query.append("c1id, c1name, c1street, c1code, c1city, c1taxid, c1tueid, c1traid, c1krsid,");
        query.append("c2id, c2name, c2street, c2code, c2city, c2taxid, c2tueid, c2traid, c2krsid,");
        query.append("mdate, sdate, sdchk, sdate2, tdate, pdate, currdt, ");
        query.append("bank_name, bank_account, bank_swift, bank_name_vat, bank_account_vat, bank_swift_vat, ");
        query.append("ptid, issuing, receiving,");
        query.append("paid, vnetto, vbrutto, brutto, currency, currtab, currval, nrdoc, nrx, notices, notices_priv, status, label,");
        query.append("dwks, nupt, nuvt, pvrn, wnt, ius, i28, iup, fv2par, netweight, grossweight, accsch, accpow, aufc, aufq, auem, aumsg,");
        query.append("pf2fz, pr2corr, split2p, series, v7rtid");
        query.append("\", \"items\":1, \"efields\":1 }");
        return query.toString().trim();
    }

    /**
     * Second stage of loadInvoice, called from onResponse for the invoice.show tag.
     */
    public void refreshInvoice() {
        loadInvoice(0, context, null);
    }

    /**
     * With invoiceId 1 or more, stores the id, shows the bar and sends buildInvoiceQuery. With any
     * lower id, it parses the stored answer with parseInvoice and opens the sales or cost view
     * when the type is supported.
     */
    public void loadInvoice(int invoiceId, HostActivity context, ProgressBar progressBar_) {
        HostActivity rootActivity = context;
        if (context != null) {
            this.context = rootActivity;
        }

        // A null bar keeps the stored one. The first stages of loadCustomer and loadProduct, by
        // contrast, overwrite it even with null.
        if (progressBar_ != null) {
            progressBar = progressBar_;
        }

        if (invoiceId < 1) {
            String invoiceResponse;
            try {
                progressBar.setVisibility(View.GONE);
            } catch (Exception ignore0) {
            }
            // Answer to the latest invoice.show request.
            invoiceResponse = FormatUtils.defaultInstance.trimOrEmpty(AppController.defaultInstance.getResponseAt(invoiceShowRequest));
            InvoiceDocument invoice = parseInvoice(invoiceResponse);

            // Null covers empty rows, a blank document number and malformed JSON alike, and all
            // three show the same generic error.
            if (invoice == null) {
                AppController.defaultInstance.showError(context, context.getResources().getString(R.string.err_oth));
            } else if (isSupportedType(invoice)) {
                // A cost (buyFlag of 1 or more) opens the cost view, the same rule openInvoiceEditor uses
                // for isCost.
                if (invoice.buyFlag < 1) {
                    AppController.defaultInstance.replaceFragment(context, new SalesInvoiceFragment(invoice));
                } else {
                    AppController.defaultInstance.replaceFragment(context, new CostInvoiceFragment(invoice));
                }
                return;
            } else {
                // A type outside isSupportedType's list gets its own message instead of a view.
                AppController.defaultInstance.showError(context, context.getResources().getString(R.string.inf_noopen_type));
            }

            // Reached only by the two error branches, because the supported branch has already
            // returned.
            try {
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            return;
        }

        // Stored so that parseInvoice can set documentId in the second stage.
        this.invoiceId = invoiceId;
        try {
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ignore) {
        }

        String invoiceQuery = buildInvoiceQuery(this.invoiceId);
        ApiTask apiTask = new ApiTask();
        // The invoice.show tag routes the answer to refreshInvoice; the number is read back there.
        invoiceShowRequest = apiTask.register(this, "invoice.show");
        apiTask.execute("invoices", invoiceQuery);
    }

    /**
     * Second stage of loadProduct, called from onResponse for the product.show tag.
     */
    public void refreshProduct() {
        loadProduct(0, context, null);
    }

    /**
     * Matches the type code exactly and case-sensitively against 11 codes. Any other code, an
     * empty one included, returns false.
     */
    public final boolean isSupportedType(InvoiceDocument invoice) {
        if (invoice.documentTypeCode.equals("+FV")) return true;
        if (invoice.documentTypeCode.equals("+PF")) return true;
        if (invoice.documentTypeCode.equals("+FM")) return true;
        if (invoice.documentTypeCode.equals("+FZ")) return true;
        if (invoice.documentTypeCode.equals("+FK")) return true;
        if (invoice.documentTypeCode.equals("+KOR")) return true;
        if (invoice.documentTypeCode.equals("+KOR2")) return true;
        if (invoice.documentTypeCode.equals("+DW")) return true;
        if (invoice.documentTypeCode.equals("+IP")) return true;
        if (invoice.documentTypeCode.equals("+NK")) return true;
        if (invoice.documentTypeCode.equals("+NF")) return true;
        return false;
    }

    /**
     * Forwards a server message to AppController. params must hold at least two entries, or the
     * index access throws.
     */
    @Override
    public void onMessage(int i, String... params) {
        AppController.defaultInstance.showServerMessage(i, params[0], params[1]);
    }

    /**
     * Routes by the tag given to register. The request number i is unused, because each second
     * stage reads its own stored number. An unknown tag does nothing.
     */
    @Override
    public void onResponse(int i, String s) {
        if (s.equals("invoice.show")) {
            refreshInvoice();
        } else if (s.equals("invoice.edit")) {
            refreshInvoiceEditor();
        } else if (s.equals("customer.show")) {
            refreshCustomer();
        } else if (s.equals("product.show")) {
            refreshProduct();
        }
    }

    /**
     * Same two-stage flow as loadCustomer, for a product. It requests 13 columns, maps keys c1 to
     * c13 onto a Product, and opens ProductDetailFragment when the name isn't blank.
     */
    public void loadProduct(int productId, HostActivity context, ProgressBar progressBar_) {
        HostActivity rootActivity = context;
        if (rootActivity != null) {
            this.context = rootActivity;
        }

        // Any id below 1, including the 0 from refreshProduct, takes the reading branch.
        if (productId < 1) {
            String productResponse;

            try {
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            // Answer to the latest product.show request.
            productResponse = FormatUtils.defaultInstance.trimOrEmpty(AppController.defaultInstance.getResponseAt(productShowRequest));
            try {
                JSONArray rows = new JSONObject(productResponse).getJSONArray("rows");
                // No row returns quietly, the bar already hidden.
                if (rows.length() < 1) {
                    return;
                }
                JSONObject row = rows.getJSONObject(0);
                Product item = new Product();

                // c1 is type and c13 is currency, matching the order of the columns sent in the
                // first stage.
                try { item.type = row.getInt("c1"); } catch (Exception e) { }
                try { item.symbol = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c2")); } catch (Exception unused) { }
                try { item.name = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c3")); } catch (Exception unused) { }
                try { item.description = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c4")); } catch (Exception unused) { }
                try { item.gtuId = row.getInt("c5"); } catch (Exception e2) { }
                try { item.gtuCode = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c6")); } catch (Exception unused2) { }
                try { item.prCode = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c7")); } catch (Exception unused3) { }
                try { item.cnCode = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c8")); } catch (Exception unused4) { }
                try { item.vatSymbol = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c9")); } catch (Exception unused5) { }
                try { item.unitSymbol = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c10")); } catch (Exception unused6) { }
                try { item.netPrice = row.getDouble("c11"); } catch (Exception unused7) { }
                try { item.grossPrice = row.getDouble("c12"); } catch (Exception unused8) { }
                try { item.currency = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c13")); } catch (Exception unused9) { }
                // A blank name counts as not found, so nothing opens and no error is shown.
                if (FormatUtils.defaultInstance.trimOrEmpty(item.name).length() >= 1) {
                    // The id comes from the field stored in the first stage, because the answer
                    // has none.
                    item.id = this.productId;
                    AppController.defaultInstance.replaceFragment(context,
                            new ProductDetailFragment(item));
                }
            } catch (JSONException unused10) {
                AppController.defaultInstance.showError(context,
                        context.getResources().getString(R.string.err_oth));
            }
        } else {
            // Stored first, because the query below reads it back from the field.
            this.productId = productId;
            // Kept for the second stage, which refreshProduct calls with null.
            this.progressBar = progressBar_;
            try {
                progressBar_.setVisibility(View.VISIBLE);
            } catch (Exception unused) {
            }
            StringBuilder sb = new StringBuilder();
            // For productId 7 this builds {"action":"list", "id":7,
            // "columns":"type,symbol,...,currency"}.
            sb.append("{\"action\":\"list\", \"id\":");
            sb.append(Integer.toString(this.productId));
            sb.append(", \"columns\":\"");
            sb.append("type,symbol,name,desc,gtuid,gtucode,prcode,cncode,vatsm,unitsm,pnetto,pbrutto,currency\"}");
            ApiTask apiTask = new ApiTask();
            // The product.show tag routes the answer to refreshProduct.
            this.productShowRequest = apiTask.register(this, "product.show");
            apiTask.execute("products", sb.toString());
        }
    }

    /**
     * Opens the sales or cost invoice editor in two stages. The first stage (invoiceId 1 or more)
     * stores the document and ids, derives isCost and isDefinition, and asks the server for
     * defaults for the type, dates and currency. The second stage (invoiceId 0, from
     * refreshInvoiceEditor) applies those defaults to a new document and adds the editor. Both
     * stages stop first if the dictionaries aren't loaded.
     */
    public void openInvoiceEditor(int invoiceId, boolean isCost, boolean isDefinition, boolean openEditor, InvoiceDocument invoice, int customerId, int selectedId, int productId, HostActivity context, ProgressBar progressBar) {
        // Checked in both stages, before any field changes.
        if (!DictionaryLoader.instance.isLoaded()) {
            AppController.defaultInstance.showError(context,
                    context.getResources().getString(R.string.err_dict_all));
            return;
        }
        // The second stage passes 0 and null here, so it keeps the document and ids stored by the
        // first stage.
        if (invoiceId >= 1 && invoice != null) {
            this.invoice = invoice;
            this.customerId = customerId;
            this.selectedId = selectedId;
            this.productId = productId;
        }
        // Written on every call. refreshInvoiceEditor passes the stored value back, so the second
        // stage leaves it unchanged.
        this.showPreview = openEditor;
        // A documentId of 0 or less marks a document not yet saved. parseInvoice sets this id from
        // the invoice id that was loaded.
        int currentId = this.invoice.documentId;
        // a new document takes its flags from the caller
        if (currentId <= 0) {
            if (isCost) {
                this.invoice.buyFlag = 1;
            } else {
                this.invoice.buyFlag = 0;
            }
            if (isDefinition) {
                this.invoice.definitionFlag = 1;
            } else {
                this.invoice.definitionFlag = 0;
            }
        }
        // These flags are recomputed from the document after the block above. For a document with
        // an id above 0, the caller's isCost and isDefinition have no effect.
        if (this.invoice.buyFlag < 1) {
            this.isCost = false;
        } else {
            this.isCost = true;
        }
        if (this.invoice.definitionFlag < 1) {
            this.isDefinition = false;
        } else {
            this.isDefinition = true;
        }
        if (context != null) {
            this.context = context;
        }
        // Only the first stage stores and shows the bar and sends the defaults request.
        if (invoiceId >= 1) {
            // Kept for the second stage, which refreshInvoiceEditor calls with null.
            this.progressBar = progressBar;
            try {
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ignore) {
            }
            ApiTask apiTask = new ApiTask();
            invoiceEditRequest = apiTask.register(this, "invoice.edit");
            String languageCode = FormatUtils.defaultInstance.getLanguageCode();
            String countryCode = FormatUtils.defaultInstance.getCountryCode();
            // Blank fields are filled on the stored document before sending: type +FV, issue and
            // sales dates today, currency from CompanyInfo.current. These values stay on the
            // document afterwards.
            this.invoice.documentTypeCode = FormatUtils.defaultInstance.trimOrEmpty(this.invoice.documentTypeCode);
            if (this.invoice.documentTypeCode.length() <= 0) {
                this.invoice.documentTypeCode = "+FV";
            }
            this.invoice.issueDate = FormatUtils.defaultInstance.trimOrEmpty(this.invoice.issueDate);
            if (this.invoice.issueDate.length() <= 0) {
                this.invoice.issueDate = FormatUtils.defaultInstance.getTodayDate();
            }
            this.invoice.salesDate = FormatUtils.defaultInstance.trimOrEmpty(this.invoice.salesDate);
            if (this.invoice.salesDate.length() <= 0) {
                this.invoice.salesDate = FormatUtils.defaultInstance.getTodayDate();
            }
            this.invoice.currencyCode = FormatUtils.defaultInstance.trimOrEmpty(this.invoice.currencyCode);
            if (this.invoice.currencyCode.length() <= 0) {
                this.invoice.currencyCode = FormatUtils.defaultInstance.trimOrEmpty(CompanyInfo.current.currency);
            }
            // Trimmed on the document but not included in the request.
            this.invoice.issuePlace = FormatUtils.defaultInstance.trimOrEmpty(this.invoice.issuePlace);
            StringBuilder sb = new StringBuilder();
            // For a new document with type, dates and currency all blank, this sends action
            // default with type2 +FV, both dates today and the company currency, plus the language
            // and country from FormatUtils.
            sb.append("{\"action\":\"default\", \"type2\":\"");
            sb.append(this.invoice.documentTypeCode);
            sb.append("\", \"mdate\":\"");
            sb.append(this.invoice.issueDate);
            sb.append("\", \"sdate\":\"");
            sb.append(this.invoice.salesDate);
            sb.append("\", \"currency\":\"");
            sb.append(this.invoice.currencyCode);
            sb.append("\", \"lang\":\"");
            sb.append(languageCode);
            sb.append("\", \"ctry\":\"");
            sb.append(countryCode);
            sb.append("\"}");
            apiTask.execute("invoices", sb.toString());
        } else {
            // Defaults apply only to a new document. A saved one skips to hiding the bar and
            // opening the editor with its own values.
            if (currentId <= 0) {
                JSONObject object = null;
                // Answer to the latest invoice.edit request.
                String defaultsResponse = FormatUtils.defaultInstance.trimOrEmpty(AppController.defaultInstance.getResponseAt(invoiceEditRequest));
                try {
                    // If the answer isn't a JSON object, object stays null. Each read below then
                    // throws into its catch, leaving the values reset() set.
                    object = new JSONObject(defaultsResponse);
                } catch (JSONException ignore) {
                }
                // Runs first, so a key missing from this answer can't keep a value from an earlier
                // request.
                InvoiceDefaults.current.reset();
                try { InvoiceDefaults.current.pvat = object.getInt("pvat"); } catch (Exception ignore) {}
                try { InvoiceDefaults.current.type2s = object.getString("type2s"); } catch (Exception ignore) {}
                try { InvoiceDefaults.current.title2s = object.getString("title2s"); } catch (Exception ignore) {}
                try { InvoiceDefaults.current.type2c = object.getString("type2c"); } catch (Exception ignore) {}
                try { InvoiceDefaults.current.title2c = object.getString("title2c"); } catch (Exception ignore) {}
                try { InvoiceDefaults.current.place = object.getString("place"); } catch (Exception ignore) {}
                // Only a sales document that isn't a definition takes the suggested number. Costs
                // and definitions get an empty number and a counter of 0.
                if (this.invoice.definitionFlag < 1 && this.invoice.buyFlag < 1) {
                    try { InvoiceDefaults.current.nrdoc = object.getString("nrdoc"); } catch (Exception ignore) {}
                    try { InvoiceDefaults.current.nrx = object.getInt("nrx"); } catch (Exception ignore) {}
                } else {
                    InvoiceDefaults defaults = InvoiceDefaults.current;
                    defaults.nrdoc = "";
                    defaults.nrx = 0;
                }
                try { InvoiceDefaults.current.currency = object.getString("currency"); } catch (Exception ignore) {}
                try { InvoiceDefaults.current.currval = object.getDouble("currval"); } catch (Exception ignore) {}
                try { InvoiceDefaults.current.currtab = object.getString("currtab"); } catch (Exception ignore) {}
                try { InvoiceDefaults.current.currdt = object.getString("currdt"); } catch (Exception ignore) {}
                // When ownBanksFlag is 1 or more, the bank ids from parseInvoice's dictionary
                // lookup take precedence over the server's defaults.
                if (this.invoice.ownBanksFlag >= 1) {
                    InvoiceDefaults defaults = InvoiceDefaults.current;
                    defaults.bankDefStd = this.invoice.stdBankAccountId;
                    defaults.bankDefVat = this.invoice.vatBankAccountId;
                } else {
                    try { InvoiceDefaults.current.bankDefStd = object.getInt("bank_def_std"); } catch (Exception ignore) {}
                    try { InvoiceDefaults.current.bankDefVat = object.getInt("bank_def_vat"); } catch (Exception ignore) {}
                }
                try { InvoiceDefaults.current.notices = object.getString("notices"); } catch (Exception ignore) {}
                // Copies the collected defaults onto the document, so it must come after every
                // assignment above.
                this.invoice.applyRecord(InvoiceDefaults.current);
            }
            try {
                // Hides the bar stored in the first stage, for new and saved documents alike.
                this.progressBar.setVisibility(View.GONE);
            } catch (Exception ignore) {
            }
            try {
                // The host activity comes from the active fragment, not from the stored context.
                // If the lookup yields null, getHostActivity throws and the catch shows the
                // generic error.
                BaseFragment fragment = AppController.defaultInstance.findActiveFragment(this.context);
                // The shared InvoiceDocument instance gets its customer and product filter zeroed and
                // clearFilter applied before each editor opens.
                InvoiceDocument invoiceData = InvoiceDocument.sharedInstance;
                invoiceData.filterCustomerId = 0;
                invoiceData.filterProductId = 0;
                invoiceData.clearFilter();
                // isCost here is the value derived from invoice.buyFlag above, not the caller's
                // argument.
                if (this.isCost) {
                    AppController.defaultInstance.addFragment(fragment.getHostActivity(),
                            new CostInvoiceEditFragment(this.invoice, this.customerId, this.selectedId, this.productId), this.showPreview);
                } else {
                    AppController.defaultInstance.addFragment(fragment.getHostActivity(),
                            new SalesInvoiceEditFragment(this.invoice, this.customerId, this.selectedId, this.productId), this.showPreview);
                }

            } catch (Exception ignore2) {
                AppController.defaultInstance.showError(context,
                        context.getResources().getString(R.string.err_oth));
            }
        }
    }
}
