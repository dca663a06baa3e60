package unnamed;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ShareCompat;

import com.dradavex.pl.AppController;
import com.dradavex.pl.DictionaryLoader;
import com.dradavex.pl.R;
import com.dradavex.pl.widgets_.imageview_ex_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widok faktury / kosztu
 * reprezentuje rekord faktury lub kosztu
 */
@SuppressLint("ValidFragment")
public class InvoiceFragment extends BaseFragment implements ResponseHandler {

    /**
     * The document is supplied only through the constructor, and every method reads it without a
     * null check. Server operations are split into two calls: stage 1 (or higher) builds the
     * request and registers a key with setTarget, and stage 0 handles the result when onResponse
     * routes that key back.
     */
    public InvoiceDocument invoice;

    public RelativeLayout stdView;
    public RelativeLayout previewView;
    public RelativeLayout invoiceLayout;
    public ScrollView scrollView;

    public TextView titleText;
    public TextView numberText;

    public TextView labelCost2;
    public TextView cost2Text;
    public TextView labelCar2;
    public TextView car2Text;

    public TextView issueDate;

    public TextView labelSaleDate;
    public TextView saleDate;
    public TextView labelDueDate;
    public TextView dueDate;

    public RelativeLayout customer1Layout;
    public TextView labelCustomer1;
    public TextView customer1Name;
    public TextView customer1Address;
    public TextView customer1TaxId;

    public RelativeLayout customer2Layout;
    public TextView labelCustomer2;
    public TextView customer2Name;
    public TextView customer2Address;
    public TextView customer2TaxId;

    public TextView labelDesc;
    public TextView desc;

    public TextView labelItems;
    public ListView itemsList;

    public InvoiceItemsAdapter itemsAdapter;

    public RelativeLayout reasonLayout;

    public TextView reasonText;

    public TextView labelCorrBefore;
    public ListView prevItemsList;

    public TextView labelCorrAfter;

    public InvoiceItemsAdapter prevItemsAdapter;

    public TextView labelSummary;
    public TextView sumNumber;
    public TextView sumVatNet;
    public TextView sumVatGross;
    public TextView sumCurrency;

    public TextView labelPaymentType;
    public TextView paymentType;

    public TextView status;
    public TextView paymentDate;
    public TextView paid;

    public TextView labelLanguage;
    public TextView languageText;
    public ImageView languageIcon1;
    public ImageView languageIcon2;

    public TextView labelCurrency;
    public TextView currency;
    public TextView currencyDate;
    public TextView currencyValue;

    public TextView labelBank;
    public TextView bank;
    public TextView labelBankVat;
    public TextView bankVat;
    public TextView splitPayment;

    public TextView labelIssuing;
    public TextView issuing;

    public TextView labelNotices;
    public TextView notices;

    public ImageView colorLabel;

    public RelativeLayout exFieldsLayout;
    public LinearLayout exFieldsContainer;

    public Button invoiceButton;
    public Button correctButton;

    public RelativeLayout buttonsInLayout;
    public RelativeLayout buttonsSpLayout;
    public RelativeLayout buttonsDef2Layout;
    public Button deleteButton;
    public Button editButton;

    public Button sendButton;
    public Button previewButton;
    public Button def2FvButton;
    public Button def2PfButton;

    public RelativeLayout separator1;
    public RelativeLayout separator2;
    public RelativeLayout separator3;
    public RelativeLayout separator4;

    public ProgressBar progressBar;

    public imageview_ex_ previewImage;

    public ArrayList<Object> addedViews = new ArrayList<Object>();

    public InvoiceFragment(InvoiceDocument i){
        invoice = i;
    }

    /**
     * Edytuj fakturę lub koszt
     */
    public void editInvoice(){
        //sprawdź typ dokumentu
        String row_type = invoice.documentTypeCode.toUpperCase();
        // "+IP" and "+DW" cannot be edited. The check ignores letter case.
        if (row_type.equals("+IP") || row_type.equals("+DW")){
            AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_noedit_ipdw));
            return;
        }
        //otwórz edytor
        openEditor();
    }
    /**
     * Wyślij dokument
     */
    public void openSendDialog(){
        //sprawdź typ dokumentu
        String row_type = invoice.documentTypeCode.toUpperCase();
        // "+IP" and "+DW" cannot be sent. The check ignores letter case.
        if (row_type.equals("+IP") || row_type.equals("+DW")){
            AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_nosend_ipdw));
            return;
        }
        //pokaż okno wysyłki
        showSendDialog(1);
    }

    /**
     * Czy ekran faktury jest w trakcie ładowania?
     * @return true jesli uruchomiono i jest pokazywany progressbar
     */
    public final boolean isLoading(){
        boolean ret = false;
        // progressBar is null before onCreateView. The exception is caught, so isLoading() returns
        // false at that point.
        try{
            if (progressBar.getVisibility() == View.VISIBLE) ret = true;
        }catch (Exception e){}
        return ret;
    }

    /**
     * Czy faktura jest edytowalna?
     * @return true edytowalna, false - zablokowana
     */
    public boolean isEditable(){
        boolean ret = true;
        // Costs (buyFlag > 0) and definitions (definitionFlag > 0) are never editable.
        if (invoice.buyFlag > 0 || invoice.definitionFlag > 0) ret = false;
        return ret;
    }

    /**
     * Utwórz zbliżoną fakturę
     * utwórz zbliżoną/kopię faktury (standardowo)
     */
    public final void cloneInvoice(){
        // An empty code tells createInvoiceOfType to keep the current record type.
        String d = "";
        //utwórz fakturę zbliżoną
        createInvoiceOfType(d);
    }

    /**
     * Utwórz nową fakturę w oparciu o bieżącą
     * @param d kod dokumentu do utworzenia
     */
    public final void createInvoiceOfType(String d){
        //klonuj bieżącą fakturę
        InvoiceDocument t_invoice = (InvoiceDocument)invoice.clone();
        //d = kod dokumentu
        String d2 = FormatUtils.instance.trimOrEmpty(d);
        // An empty code keeps the cloned record type, which is how cloneInvoice makes a plain
        // copy. A non-empty code is stored trimmed.
        if (d.length() >= 1) t_invoice.documentTypeCode = d2;
        //koryguj parametry
        t_invoice.documentId = 0; //brak
        // The copy gets no server id (documentId 0), is not a definition (definitionFlag 0) and is an invoice,
        // never a cost (buyFlag 0), so it opens as a new document.
        t_invoice.ownBanksFlag = 1;
        t_invoice.definitionFlag = 0;
        t_invoice.buyFlag = 0; //zawsze faktura/paragon (nie koszt)
        t_invoice.documentNumber = "";
        t_invoice.numberCounter = 0;
        t_invoice.issueDate = null;
        t_invoice.salesDate = null;
        t_invoice.dueDate = null;
        t_invoice.paidDate = null;
        t_invoice.documentStatus = 0;
        //oblicz rabat nagłówkowy
        t_invoice.paidAmount = DictionaryLoader.instance.calcDiscount(t_invoice, t_invoice.payTypeId);
        //kasuj pozycje
        t_invoice.cleanupItems();
        //ustaw statusy
        InvoiceDocument.sharedInstance.filterCustomerId = 0;
        InvoiceDocument.sharedInstance.filterProductId = 0;
        //wyzeruj pola input
        InvoiceDocument.sharedInstance.clearFilter();
        //otwórz edytor dokumentu
        RecordController.defaultInstance.openInvoiceEditor(
                1, false, false, true, t_invoice,
                0, 0, 0, (HostActivity)getActivity(), null);
        //pokaż ekran edytora
        AppController.instance.showFragment(this);
    }

    /**
     * Wyświetl bieżącą fakturę
     */
    public void showStandardView(){
        stdView.setVisibility(View.VISIBLE);
        previewView.setVisibility(View.GONE);
        // Clearing the preview bitmap drops the rendered page when returning to the standard view.
        // The options menu is then rebuilt for this view.
        previewImage.setImageBitmap(null);
        this.getActivity().invalidateOptionsMenu();
    }

    /**
     * Skasuj fakturę/...
     * Obsłuż odpowiedź po skasowaniu
     */
    public void onDeleteResponse(){
        performDelete(0);
    }

    /**
     * Usuń dokument faktury
     * @param stage etap: 1=wyślij żądanie, 0=obsłuż odpowiedź
     */
    public void performDelete(final int stage){
        // documentId is the server id of the document. Documents with an id below 1 cannot be deleted
        // and get the "operation impossible" message.
        int documentId = invoice.documentId;
        //standardowe rekordy
        if (documentId >= 1){
            boolean deleteAllowed = true;
            if (invoice.buyFlag >= 1){
                // Cost and invoice deletes each need two permission codes, the same pairs the
                // delete button checks before asking for confirmation.
                if (!FeatureFlags.PermissionRules.isAllowed("1,10,200")) deleteAllowed = false; //edycja kosztu
                if (!FeatureFlags.PermissionRules.isAllowed("1,10,214")) deleteAllowed = false; //kasowanie kosztu
            }else {
                if (!FeatureFlags.PermissionRules.isAllowed("1,10,100")) deleteAllowed = false; //edycja faktury
                if (!FeatureFlags.PermissionRules.isAllowed("1,10,113")) deleteAllowed = false; //kasowanie faktury/paragonu
            }
            // Permissions are checked again in the response stage, so a refusal message can also
            // appear after the request was sent.
            if (deleteAllowed != true){ AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_no_permission)); return; }
        }else{ AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_oper_imp)); return; }
        //etap 2
        if (stage >= 1){
            //wyślij polecenie do serwera
            if (isLoading()) return;
            // The busy flag is raised before the request so that a second tap returns early in
            // isLoading().
            progressBar.setVisibility(View.VISIBLE);
            ApiTask tsk_delete_invoice = new ApiTask(); //utwórz zadanie
            tsk_delete_invoice.setTarget(this, "invoice.delete"); //ustaw cel: metoda wywoływana po zakończeniu REQUESTu
            tsk_delete_invoice.execute( //wykonaj zadanie
                new String[]{//w tablicy umieszczamy parametry żądania - nazwa żądanego SKRYPTU i obiekt JSON żądania
                    "invoices", //nazwa żądanego skryptu po stronie serwera
                    "{" + //początek JSON
                        "\"action\":\"delete\", " + //parametr: OPERACJA
                        "\"id\":" + Integer.toString(invoice.documentId).trim() + //parametr: ID obiektu (liczbowo)
                    "}" //koniec JSON
                }
            );
        }else{
            //zaznacz że mamy polecenie
            AppController.instance.pendingRequest = 1;
            //komunikat oczekiwania - ukryj
            progressBar.setVisibility(View.GONE);
            // The reply content is not read; any response for "invoice.delete" is treated as
            // completed.
            AppController.instance.showFragment(this);
        }
    }

    /**
     * Utwórz fakturę FK z pozycji faktury ZO
     */
    public final void makeFromItems(){
        // No-argument form called from onResponse to handle the server reply for
        // "invoices.fkmake".
        makeFromItems(0);
    }

    /**
     * Utwórz fakturę FK z pozycji faktury ZO
     * @param stage etap: 1=wyślij żądanie, 0=obsłuż odpowiedź
     */
    public final void makeFromItems(final int stage){
        //bieżące ID
        int documentId = invoice.documentId;
        //etap 2
        if (stage >= 1){
            //wyślij polecenie do serwera
            if (isLoading()) return;
            progressBar.setVisibility(View.VISIBLE);
            ApiTask tsk_make_fk = new ApiTask(); //utwórz zadanie
            tsk_make_fk.setTarget(this, "invoices.fkmake"); //ustaw cel: metoda wywoływana po zakończeniu REQUESTu
            tsk_make_fk.execute( //wykonaj zadanie
                    new String[]{//w tablicy umieszczamy parametry żądania - nazwa żądanego SKRYPTU i obiekt JSON żądania
                            "invoices", //nazwa żądanego skryptu po stronie serwera
                            "{" + //początek JSON
                            "\"action\":\"fkitems\", " + //parametr: OPERACJA
                            " \"from\":" + Integer.toString(documentId + 0) + " " + //parametr: ID dokumentu źródłowego
                            "}" //koniec JSON
                    }
            );
        }else{
            //komunikat oczekiwania - ukryj
            progressBar.setVisibility(View.GONE);
            //pobierz odpowiedź
            String reply = AppController.instance.getResponse();
            //parsuj JSON
            JSONObject jobj = null;
            // If the reply is not valid JSON, jobj stays null and the getInt below throws and is
            // caught. rowcnt then stays 0 and the new document gets only the blank row.
            try { jobj = new JSONObject(reply); } catch (JSONException e) {}
            int rowcnt = 0; //liczba wierszy
            try { rowcnt = jobj.getInt("count"); } catch (Exception e) {}
            //utwórz tymczasową kopię faktury
            InvoiceDocument t_invoice = (InvoiceDocument)invoice.clone();
            //koryguj parametry
            t_invoice.documentId = 0; //zawsze = 0
            // The new document always starts as "+FK" with no id, whatever the source type was.
            // Its subtype name is looked up from the doctypes dictionary by that code.
            t_invoice.documentTypeCode = "+FK"; //typ
            t_invoice.costType = "";
            int rtpid = DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.doctypes_, "+FK");
            t_invoice.documentTitle = DictionaryLoader.instance.lookupName(DictionaryLoader.DictionaryKind.doctypes_, rtpid); //rodzaj (lookup na liście)
            t_invoice.documentNumber = "";
            t_invoice.numberCounter = 0;
            t_invoice.issueDate = null;
            t_invoice.salesDate = null;
            t_invoice.dueDate = null;
            t_invoice.paidDate = null;
            t_invoice.paidAmount = 0d;
            // Both totals are reset here because the item loop below adds each imported row's
            // values to them.
            t_invoice.totalNetValue = 0d;
            t_invoice.totalGrossValue = 0d;
            //wyzeruj pozycje
            t_invoice.removeGroupItems();
            // Rows are read only when "count" is at least 1, but the loop runs over the actual
            // length of "rows", not over count.
            if (rowcnt >= 1) try {
                //pobierz tablicę wierszy
                JSONArray rows = jobj.getJSONArray("rows");
                for (int i=0; i<rows.length(); i++){
                    //element tablicy
                    JSONObject row = rows.getJSONObject(i);
                    //dane wiersza
                    try {
                        //tworzony wiersz (bieżący kolejny)
                        int tlineno = t_invoice.nextSequence();
                        //ustal dane
                        String name = ""; //nazwa pozycji
                        // Each field has its own try, so a missing key leaves its default: empty
                        // name, id 0, quantity 1, prices and values 0.
                        try{ name = row.getString("name"); }catch (JSONException er){}
                        String remarks = ""; //uwagi
                        double discrate = 0d;
                        int unitid = 0; //unitid
                        try{ unitid = row.getInt("unitid"); }catch (JSONException er){}
                        String unitsym = DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.units_, unitid); //nazwa jednostki
                        int fcattid = 0; //gtu
                        try{ fcattid = row.getInt("gtuid"); }catch (JSONException er){}
                        String fcattsym = DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.gtu_, fcattid); //nazwa gtu
                        int taxrateid = 0;
                        try{ taxrateid = row.getInt("vatid"); }catch (JSONException er){}
                        String taxrate = DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.taxrates_, taxrateid);
                        String taxdesc = DictionaryLoader.instance.lookupName(DictionaryLoader.DictionaryKind.taxrates_, taxrateid);
                        double qty = 1d;
                        try{ qty = row.getDouble("count"); }catch (JSONException er){}
                        double unitp = 0d; //cena netto
                        try{ unitp = row.getDouble("pnetto"); }catch (JSONException er){}
                        double grossp = 0d; //cena brutto
                        try{ grossp = row.getDouble("pbrutto"); }catch (JSONException er){}
                        double discount = 0d; //rabat
                        try{ discount = row.getDouble("discount"); }catch (JSONException er){}
                        double surcharge = 0d; //wartość netto
                        // vnetto and vbrutto of each row are passed as the item values and also
                        // summed into the header totals below.
                        try{ surcharge = row.getDouble("vnetto"); }catch (JSONException er){}
                        double fee = 0d; //wartość brutto
                        try{ fee = row.getDouble("vbrutto"); }catch (JSONException er){}
                        int psttid = 0;
                        //utwórz wiersz
                        t_invoice.addItem(
                            tlineno, 0, name, remarks, discrate, discount, unitid, unitsym, qty, fcattid,
                            fcattsym, taxrateid, taxrate, taxdesc, 0d, unitp, grossp, surcharge, fee,
                            psttid, "", 0
                        );
                        //podsumowanie
                        t_invoice.totalNetValue += surcharge;
                        // The totals start at 0 (set above) and grow by each row. Rows with vnetto
                        // 100 and 50 give totalNetValue 150. bindInvoice shows totalNetValue as
                        // the net sum and totalGrossValue as the gross sum.
                        t_invoice.totalGrossValue += fee;
                    } catch (Exception e) {}
                }
            } catch (Exception e) {}
            //utwórz nową, pustą pozycję
            int tlineno = t_invoice.nextSequence();
            // A blank editable row is always appended after the imported rows. Its GTU, unit and
            // tax-rate defaults depend on whether the source is a cost (buyFlag).
            int fcattid = DictionaryLoader.instance.getDefaultGtuId(invoice.buyFlag);
            String fcattsym = DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.gtu_, fcattid);
            int unitid = DictionaryLoader.instance.getDefaultUnitId();
            String unitsym = DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.units_, unitid);
            int taxrateid = DictionaryLoader.instance.getDefaultTaxRateId(invoice.buyFlag);
            String taxrate = DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.taxrates_, taxrateid);
            String taxdesc = DictionaryLoader.instance.lookupName(DictionaryLoader.DictionaryKind.taxrates_, taxrateid);
            t_invoice.addItem(
                tlineno, 0, "", "", 0d, 0d, unitid, unitsym, 1d, fcattid,
                fcattsym, taxrateid, taxrate, taxdesc, 0d, 0d, 0d, 0d, 0d,
                0, "", 0
            );
            //wylicz rabat nagłówkowy
            t_invoice.paidAmount = DictionaryLoader.instance.calcDiscount(t_invoice, t_invoice.payTypeId);
            //ustaw statusy
            InvoiceDocument.sharedInstance.filterCustomerId = 0;
            InvoiceDocument.sharedInstance.filterProductId = 0;
            //wyzeruj pola input
            InvoiceDocument.sharedInstance.clearFilter();
            //otwórz edytor dokumentu
            RecordController.defaultInstance.openInvoiceEditor(
                1, false, false, true, t_invoice,
                0, 0, 0, (HostActivity)getActivity(), null
            );
            //pokaż ekran edytora
            AppController.instance.showFragment(this);
        }
    }

    /**
     * Utwórz fakturę ostateczna z faktury pro-forma
     */
    public final void createFinalInvoice(){
        //klonuj bieżącą fakturę
        InvoiceDocument t_invoice = (InvoiceDocument)invoice.clone();
        //koryguj parametry
        t_invoice.documentId = 0; //brak
        // A pro-forma turns into a "+FV" with no server id. Its subtype name is looked up from the
        // doctypes dictionary.
        t_invoice.documentTypeCode = "+FV"; //fakturę zwykłą
        int rtpid = DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.doctypes_, "+FV");
        t_invoice.documentTitle = DictionaryLoader.instance.lookupName(DictionaryLoader.DictionaryKind.doctypes_, rtpid);
        t_invoice.documentNumber = "";
        t_invoice.numberCounter = 0;
        t_invoice.issueDate = null;
        t_invoice.salesDate = null;
        t_invoice.dueDate = null;
        t_invoice.paidDate = null;
        //oblicz rabat nagłówkowy
        t_invoice.paidAmount = DictionaryLoader.instance.calcDiscount(t_invoice, t_invoice.payTypeId);
        // documentStatus is reset so the new document starts with status 0.
        t_invoice.documentStatus = 0;
        //ustaw statusy
        InvoiceDocument.sharedInstance.filterCustomerId = 0;
        InvoiceDocument.sharedInstance.filterProductId = 0;
        //wyzeruj pola input
        InvoiceDocument.sharedInstance.clearFilter();
        //otwórz edytor dokumentu
        RecordController.defaultInstance.openInvoiceEditor(
                1, false, false, true, t_invoice,
                0, 0, 0, (HostActivity)getActivity(), null
        );
        //pokaż ekran edytora
        AppController.instance.showFragment(this);
    }

    //utwórz i zwróć listę pozycji
    public final ArrayList<DocumentItemRow> buildItemRows(int pbase){
        //pobierz bieżącą listę pozycji
        ArrayList<DocumentItem> invoiceItems = invoice.getItems();
        //utwórz listę
        ArrayList<DocumentItemRow> layoutItems = new ArrayList<DocumentItemRow>();
        // Only items whose base equals pbase are kept: 0 gives the current items and -1 the
        // pre-correction items. Items with id below 1 are skipped. When nothing is kept, one
        // placeholder row with id -1 is returned, so the adapter never gets an empty list.
        layoutItems.clear();
        //numer pozycji
        int pno = 0;
        int psq = 1;
        //pętla
        for (int i=0; i<invoiceItems.size(); i++){
            //element danych
            DocumentItem o = invoiceItems.get(i);
            //warunki
            if (o.status != pbase) continue;
            //utwórz element listy
            DocumentItemRow p = new DocumentItemRow(
                o.sequence,
                o.status,
                psq,
                o.name,
                o.cnCode,
                o.quantity,
                o.unitName,
                o.taxName,
                o.taxRateText,
                o.netPrice,
                o.grossPrice,
                o.netTotal,
                o.grossTotal,
                invoice.currencyCode,
                (invoice.grossPrices >= 1),
                (invoice.buyFlag >= 1)
            );
            //dodaj do listy
            if (o.sequence >= 1) if (layoutItems.add(p)){
                // psq numbers only the rows actually shown. Items with ids 7, 0 and 9 in the same
                // base become rows 1 and 2, because id 0 is skipped.
                pno += 1;
                psq += 1; //numeracja lokalna widoku
            }
        }
        //pozycja pusta?
        if (pno <= 0){
            //pozycja pusta
            DocumentItemRow p = new DocumentItemRow(
                -1,
                0,
                0,
                "",
                "",
                0d,
                "",
                "",
                "",
                0d,
                0d,
                0d,
                0d,
                "",
                false,
                false
            );
            //dodaj do listy
            layoutItems.add(p);
        }
        //zwróć listę pozycji
        return layoutItems;
    }

    /**
     * Czy wyświetlony jest podgląd dokumentu?
     */
    public boolean isPreviewShown(){
        return previewView.isShown();
    }

    /**
     * Utwórz i wyświetl korektę bieżącej faktury
     */
    public final void createCorrection(){
        //klonuj bieżącą fakturę
        InvoiceDocument t_invoice = (InvoiceDocument)invoice.clone();
        //koryguj parametry
        t_invoice.correctedId = t_invoice.documentId;
        // correctedId is copied from documentId on the line above before documentId is zeroed. Swapping the two
        // lines would make every correction point at id 0 instead of the document it corrects.
        t_invoice.documentId = 0; //brak
        // The subtype name comes from the doctypes dictionary entry for "+KOR2".
        t_invoice.documentTypeCode = "+KOR2"; //korekta
        int rtpid = DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.doctypes_, "+KOR2");
        t_invoice.documentTitle = DictionaryLoader.instance.lookupName(DictionaryLoader.DictionaryKind.doctypes_, rtpid);
        t_invoice.documentNumber = "";
        t_invoice.numberCounter = 0;
        t_invoice.issueDate = null;
        t_invoice.salesDate = null;
        t_invoice.dueDate = null;
        t_invoice.paidDate = null;
        //oblicz rabat nagłówkowy
        t_invoice.paidAmount = DictionaryLoader.instance.calcDiscount(t_invoice, t_invoice.payTypeId);
        t_invoice.documentStatus = 0;
        //utwórz pozycje korekty
        t_invoice.expandGroup();
        //ustaw statusy
        InvoiceDocument.sharedInstance.filterCustomerId = 0;
        InvoiceDocument.sharedInstance.filterProductId = 0;
        //wyzeruj pola input
        InvoiceDocument.sharedInstance.clearFilter();
        //otwórz edytor dokumentu
        RecordController.defaultInstance.openInvoiceEditor(
                1, false, false, true, t_invoice,
                0, 0, 0, (HostActivity)getActivity(), null
        );
        //pokaż ekran edytora
        AppController.instance.showFragment(this);

    }

    /**
     * Ustaw etykietę koloru (obsługa odpowiedzi)
     */
    public final void setLabel(){ setLabel(0, 0, 0);}

    /**
     * Ustaw etykietę dla faktury
     * @param docId ID dokumentu
     * @param slabel nowa etykieta
     * @param stage etap: 1=wyślij żądanie, 0=obsłuż odpowiedź
     */
    public final void setLabel(final int docId, final int slabel, final int stage){
        // Split documents return without any message. Permission failures below do show one.
        if (invoice.definitionFlag > 0) return; //split - zablokowane
        if (!FeatureFlags.PermissionRules.isAllowed("1,10,100")){
            AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_no_permission));
            return;
        }
        // Both codes must be allowed to change a label.
        if (!FeatureFlags.PermissionRules.isAllowed("1,10,111")){
            AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_no_permission));
            return;
        }
        //etap 2
        if (stage >= 1){
            //wyślij polecenie do serwera
            if (isLoading()) return;
            // The label is stored in AppController before sending because the stage 0 branch
            // copies AppController.selectedLabelId into invoice.documentLabelId without reading the
            // reply.
            AppController.instance.selectedLabelId = slabel + 0;
            progressBar.setVisibility(View.VISIBLE);
            ApiTask tsk_set_label = new ApiTask(); //utwórz zadanie
            tsk_set_label.setTarget(this, "invoices.label"); //ustaw cel: metoda wywoływana po zakończeniu REQUESTu
            tsk_set_label.execute( //wykonaj zadanie
                new String[]{//w tablicy umieszczamy parametry żądania - nazwa żądanego SKRYPTU i obiekt JSON żądania
                    "invoices", //nazwa żądanego skryptu po stronie serwera
                    "{" + //początek JSON
                        "\"action\":\"label\", " + //parametr: OPERACJA
                        " \"id\":" + Integer.toString(docId) + ", " + //parametr: ID dokumentu (liczbowo)
                        "\"value\":" + Integer.toString(slabel) + //parametr: NOWA ETYKIETA
                    "}" //koniec JSON
                }
            );
        }else{
            //wybrana etykieta
            invoice.documentLabelId = AppController.instance.selectedLabelId;
            //komunikat oczekiwania - ukryj
            progressBar.setVisibility(View.GONE);
            //odśwież kolor etykiety
            updateLabelColor();
        }
    }

    /**
     * Otwórz edytor dokumentu
     */
    public final void openEditor(){
        boolean allowed;
        // Costs and invoices need different code pairs, and split documents need a different
        // second code than originals.
        if (invoice.buyFlag >= 1){ //koszt vs faktura
            if (invoice.definitionFlag >= 1) //podzielony vs oryginał
                allowed = FeatureFlags.PermissionRules.isAllowed("1,10,200") && FeatureFlags.PermissionRules.isAllowed("1,10,216");
            else
                allowed = FeatureFlags.PermissionRules.isAllowed("1,10,200") && FeatureFlags.PermissionRules.isAllowed("1,10,202");
        }else{
            if (invoice.definitionFlag >= 1) //podzielony vs oryginał
                allowed = FeatureFlags.PermissionRules.isAllowed("1,10,100") && FeatureFlags.PermissionRules.isAllowed("1,10,115");
            else
                allowed = FeatureFlags.PermissionRules.isAllowed("1,10,100") && FeatureFlags.PermissionRules.isAllowed("1,10,102");
        }
        if (allowed != true){
            AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_no_permission));
            return;
        }
        //otwórz edytor dokumentu
        boolean is_cost = false;
        if (invoice.buyFlag >= 1) is_cost = true;
        // This is the only editor call that passes progressBar. The clone paths pass null.
        RecordController.defaultInstance.openInvoiceEditor(
                1, is_cost, false, true, invoice,
                0, 0, 0, (HostActivity)getActivity(), progressBar
        );
    }

    /**
     * Bindowanie pól
     */
    public void bindInvoice(){
        //dane ogólne
        titleText.setText(FormatUtils.instance.trimOrEmpty(invoice.documentTitle));
        numberText.setText(FormatUtils.instance.trimOrEmpty(invoice.documentNumber));
        // The cost-type name is looked up by costType. When the lookup is blank, a default
        // string is shown.
        int kosiid = DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.c2types_, invoice.costType);
        String cosin = DictionaryLoader.instance.lookupName(DictionaryLoader.DictionaryKind.c2types_, kosiid);
        cosin = FormatUtils.instance.trimOrEmpty(cosin);
        if (cosin.length() <= 0) cosin = getResources().getString(R.string.invoice_cost2_def);
        cost2Text.setText(FormatUtils.instance.trimOrEmpty(cosin));
        //daty
        issueDate.setText(FormatUtils.instance.toPolishDate(invoice.issueDate));
        saleDate.setText(FormatUtils.instance.toPolishDate(invoice.salesDate));
        dueDate.setText(FormatUtils.instance.toPolishDate(invoice.dueDate));
        //klient 1
        customer1Name.setText(FormatUtils.instance.trimOrEmpty(invoice.customer1Name));
        // The space goes in only when both customer1PostCode and customer1City are non-blank, and the comma only
        // when customer1City and customer1Street are both non-blank. "A", "B", "C" give "A B, C".
        String q0spc = FormatUtils.instance.trimOrEmpty(invoice.customer1PostCode).length() >= 1 && FormatUtils.instance.trimOrEmpty(invoice.customer1City).length() >= 1 ? " " : "";
        String q0comm = FormatUtils.instance.trimOrEmpty(invoice.customer1City).length() >= 1 && FormatUtils.instance.trimOrEmpty(invoice.customer1Street).length() >= 1 ? ", " : "";
        customer1Address.setText(FormatUtils.instance.trimOrEmpty(FormatUtils.instance.replaceSpacesWithNbsp(invoice.customer1PostCode + q0spc + invoice.customer1City) + q0comm + FormatUtils.instance.replaceSpacesWithNbsp(invoice.customer1Street)));
        String text1 = FormatUtils.instance.trimOrEmpty(invoice.customer1TaxId);
        // The tax-id line is hidden, not left empty, when customer1TaxId is blank.
        if (text1.length() >= 1){
            customer1TaxId.setText(getResources().getString(R.string.invoice_cutomer_taxid) + " " + text1);
            customer1TaxId.setVisibility(View.VISIBLE);
        }else{
            customer1TaxId.setVisibility(View.GONE);
        }
        //klient 2 / dostawa
        if (invoice.buyFlag <= 0 && invoice.customer2Id >= 1){
            // The second customer block is shown only for invoices (buyFlag 0 or less) with
            // customer2Id at least 1.
            customer2Layout.setVisibility(View.VISIBLE);
            customer2Name.setText(FormatUtils.instance.trimOrEmpty(invoice.customer2Name));
            // Separators follow the same rule as for customer 1, using customer2PostCode, customer2City
            // and customer2Street.
            String v0spc = FormatUtils.instance.trimOrEmpty(invoice.customer2PostCode).length() >= 1 && FormatUtils.instance.trimOrEmpty(invoice.customer2City).length() >= 1 ? " " : "";
            String v0comm = FormatUtils.instance.trimOrEmpty(invoice.customer2City).length() >= 1 && FormatUtils.instance.trimOrEmpty(invoice.customer2Street).length() >= 1 ? ", " : "";
            customer2Address.setText(FormatUtils.instance.trimOrEmpty(FormatUtils.instance.replaceSpacesWithNbsp(invoice.customer2PostCode + v0spc + invoice.customer2City) + v0comm + FormatUtils.instance.replaceSpacesWithNbsp(invoice.customer2Street)));
            String text2 = FormatUtils.instance.trimOrEmpty(invoice.customer2TaxId);
            if (text2.length() >= 1){
                customer2TaxId.setText(getResources().getString(R.string.invoice_cutomer_taxid) + " " + text2);
                customer2TaxId.setVisibility(View.VISIBLE);
            }else{
                customer2TaxId.setVisibility(View.GONE);
            }
        }else{
            customer2Layout.setVisibility(View.GONE);
        }
        //podsumowanie
        desc.setText(FormatUtils.instance.trimOrEmpty(invoice.costDescription));
        String currencySuffix = " " + FormatUtils.instance.trimOrEmpty(invoice.currencyCode);
        // Costs get the costs heading. Invoices get the gross heading when grossPrices is at least
        // 1, otherwise the net one. The same grossPrices flag is passed to each DocumentItemRow.
        if (invoice.buyFlag >= 1) labelItems.setText(getResources().getString(R.string.invoice_items_costs));
        else if (invoice.grossPrices >= 1) labelItems.setText(getResources().getString(R.string.invoice_items_brutto));
        else labelItems.setText(getResources().getString(R.string.invoice_items_netto));
        sumVatNet.setText(FormatUtils.instance.formatPrice(invoice.totalNetValue));
        sumVatGross.setText(FormatUtils.instance.formatPrice(invoice.totalGrossValue) + " " + getResources().getString(R.string.invoice_sum_brutto));
        sumCurrency.setText(currencySuffix);
        //podsumowanie
        paymentType.setText(DictionaryLoader.instance.lookupName(DictionaryLoader.DictionaryKind.paytypes_, invoice.payTypeId));
        updateStatus();
        updateLabelColor();
        // paidAmount is shown as String.valueOf without price formatting, so 12.0 prints as
        // "12.0".
        String paidt = String.valueOf(invoice.paidAmount);
        paid.setText(paidt + " " + invoice.currencyCode);
        //język
        updateLanguageIcons();
        //waluta
        currency.setText(invoice.currencyCode);
        currencyDate.setText(FormatUtils.instance.toPolishDate(invoice.currencyRateDate));
        // Four decimals in the default locale: 4.25 prints as "4.2500", or with a comma in locales
        // that use one.
        currencyValue.setText(String.format("%.4f", Double.valueOf(invoice.currencyRate)));
        //bank / rachunek vat
        String bank_sym = FormatUtils.instance.trimOrEmpty(invoice.stdBankName);
        String bank_acc = FormatUtils.instance.trimOrEmpty(invoice.stdBankAccount);
        String bank_vat_sym = FormatUtils.instance.trimOrEmpty(invoice.vatBankName);
        String bank_vat_acc = FormatUtils.instance.trimOrEmpty(invoice.vatBankAccount);
        //rachunek bankowy
        if (bank_sym.length() >= 1 && bank_acc.length() >= 1){
            //uzupełnij pola
            bank.setText(FormatUtils.instance.trimOrEmpty(bank_sym + " " + bank_acc));
            //pokaż pola
            labelBank.setVisibility(View.VISIBLE);
            // The bank row is shown only when both the symbol and the account are non-blank.
            bank.setVisibility(View.VISIBLE);
        }else{
            //ukryj pola
            labelBank.setVisibility(View.GONE);
            bank.setVisibility(View.GONE);
        }
        //rachunek vat
        if (bank_vat_sym.length() >= 1 && bank_vat_acc.length() >= 1){
            //uzupełnij pola
            bankVat.setText(FormatUtils.instance.trimOrEmpty(bank_vat_sym + " " + bank_vat_acc));
            //pokaż pola
            labelBankVat.setVisibility(View.VISIBLE);
            // The split-payment note can appear only together with the VAT account, and only when
            // splitPaymentFlag is at least 1.
            bankVat.setVisibility(View.VISIBLE);
            //split payment
            if (invoice.splitPaymentFlag >= 1) splitPayment.setVisibility(View.VISIBLE);
            else splitPayment.setVisibility(View.GONE);
        }else{
            //ukryj pola
            labelBankVat.setVisibility(View.GONE);
            bankVat.setVisibility(View.GONE);
            //ukryj
            splitPayment.setVisibility(View.GONE);
        }
        //wystawił
        String issuing_name = FormatUtils.instance.trimOrEmpty(invoice.issuerName);
        // Issuer, notices and bank rows are hidden rather than shown empty when their text is
        // blank.
        if (issuing_name.length() >= 1){
            //uzupełnij pola
            issuing.setText(issuing_name);
            //pokaż pola
            labelIssuing.setVisibility(View.VISIBLE);
            issuing.setVisibility(View.VISIBLE);
        }else{
            //ukryj pola
            labelIssuing.setVisibility(View.GONE);
            issuing.setVisibility(View.GONE);
        }
        //notices
        String noticesText = FormatUtils.instance.trimOrEmpty(invoice.publicNotes);
        if (noticesText.length() >= 1){
            labelNotices.setHint(getResources().getString(R.string.invoice_notices_hint2));
            //uzupełnij pola
            notices.setText(noticesText);
            //pokaż pola
            labelNotices.setVisibility(View.VISIBLE);
            notices.setVisibility(View.VISIBLE);
        }else{
            //ukryj pola
            labelNotices.setVisibility(View.GONE);
            notices.setVisibility(View.GONE);
        }
        //warunki dla przycisków
        Drawable new_drawable = getResources().getDrawable(R.drawable.ic_new_white);
        Drawable copy_drawable = getResources().getDrawable(R.drawable.ic_copy_white);
        //1. jesli nie istnieje split
        if (invoice.definitionFlag < 1){
            // Buttons are set up only for documents that are not definitions (definitionFlag below 1).
            // Definitions hide the whole group.
            if (invoice.buyFlag <= 0 && invoice.documentTypeCode.equals("+PF")){
                invoiceButton.setText(getResources().getString(R.string.invoice_btn_add_pf2fv));
                //pokaż ikonę nowej pozycji
                invoiceButton.setCompoundDrawablesWithIntrinsicBounds(new_drawable, null, null, null);
                //pokaż grupę przycisków
                buttonsInLayout.setVisibility(View.VISIBLE);
                //pokaż
                invoiceButton.setVisibility(View.VISIBLE);
                //ukryj przycisk korekty
                correctButton.setVisibility(View.GONE);
                //rozciągnij na całą szerokość
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) invoiceButton.getLayoutParams();
                // Removing START_OF and aligning to both parent edges stretches the button over
                // the space the hidden correction button would use.
                lp.removeRule(RelativeLayout.START_OF);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                invoiceButton.setLayoutParams(lp);
            }else if (invoice.buyFlag <= 0 && invoice.documentTypeCode.equals("+FZ")){
                invoiceButton.setText(getResources().getString(R.string.invoice_btn_add_end));
                //pokaż ikonę nowej pozycji
                invoiceButton.setCompoundDrawablesWithIntrinsicBounds(new_drawable, null, null, null);
                //pokaż grupę przycisków
                buttonsInLayout.setVisibility(View.VISIBLE);
                if (invoice.definitionFlag <= 0) //jesli nie split
                invoiceButton.setVisibility(View.VISIBLE);
                //ukryj przycisk korekty
                correctButton.setVisibility(View.GONE);
                //rozciągnij na całą szerokość
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) invoiceButton.getLayoutParams();
                lp.removeRule(RelativeLayout.START_OF);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                invoiceButton.setLayoutParams(lp);
            }else if (invoice.buyFlag <= 0 && !invoice.documentTypeCode.equals("+DW") && !invoice.documentTypeCode.equals("+IP")){
                //pokaż grupę (korekty)
                buttonsInLayout.setVisibility(View.VISIBLE);
                //korekta FV dostępna..
                if (invoice.documentTypeCode.equals("+FV")) {
                    // Only "+FV" shows the correction button next to the copy button. Other
                    // invoice types get a full-width copy button.
                    invoiceButton.setText(getResources().getString(R.string.invoice_btn_clone1));
                    //btn correction
                    correctButton.setVisibility(View.VISIBLE);
                }else {
                    invoiceButton.setText(getResources().getString(R.string.invoice_btn_clone2));
                    //ukryj korektę
                    correctButton.setVisibility(View.GONE);
                    //rozciągnij na całą szerokość
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) invoiceButton.getLayoutParams();
                    lp.removeRule(RelativeLayout.START_OF);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                    invoiceButton.setLayoutParams(lp);

                }
                //pokaż ikonę
                invoiceButton.setCompoundDrawablesWithIntrinsicBounds(copy_drawable, null, null, null);
                //pokaż
                invoiceButton.setVisibility(View.VISIBLE);
            }else{
                //ukryj przyciski
                buttonsInLayout.setVisibility(View.GONE);
                //ukryj
                invoiceButton.setVisibility(View.GONE);
                correctButton.setVisibility(View.GONE);
            }
        }else{
            //ukryj przyciski
            buttonsInLayout.setVisibility(View.GONE);
            //ukryj
            invoiceButton.setVisibility(View.GONE);
            //ukryj przycisk korekty
            correctButton.setVisibility(View.GONE);
        }
        //dokument +DW - ukryj daty oraz klienta 1
        if (invoice.documentTypeCode.equals("+DW")){
            // "+DW" hides both dates and the first customer. This runs after the fields were
            // filled above, so it overrides them.
            labelSaleDate.setVisibility(View.GONE);
            saleDate.setVisibility(View.GONE);
            labelDueDate.setVisibility(View.GONE);
            dueDate.setVisibility(View.GONE);
            //ukryj klienta 1
            customer1Layout.setVisibility(View.GONE);
        }else if (invoice.customer1Id <= 0){
            //nie został ustalony klient
            customer1Name.setText(this.getResources().getString(R.string.invoice_cutomer1_nochoose));
            //ukryj adres i nip
            customer1Address.setVisibility(View.GONE);
            // With no customer chosen, the name set earlier is replaced by the "not chosen" text,
            // and the address and tax id are hidden.
            customer1TaxId.setVisibility(View.GONE);
        }
        //atr ekstra ------------------------------------------------------------------------------
        int width_lhs = FormatUtils.instance.dpToPx(getActivity(), 120);
        int width_rhs = FormatUtils.instance.dpToPx(getActivity(), 180);
        //utwórz layout grupy pól ekstra
        // Empty or unreadable extra-field data leaves no extra fields.
        JSONObject atrobj = new JSONObject();
        TableLayout tbYourLayout = new TableLayout(getContext());
        RelativeLayout.LayoutParams tbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tbYourLayout.setLayoutParams(tbParams);
        // A new table is added to exFieldsContainer each time this method runs.
        exFieldsContainer.addView(tbYourLayout);
        tbYourLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addedViews.clear();
        int p_count = 0;
        //json
        String json_str = FormatUtils.instance.hexToString(invoice.extraFieldsHex);
        try { atrobj = new JSONObject(json_str); } catch (JSONException e) {}
        DictionaryLoader dictLoader = DictionaryLoader.instance;
        //arkusz json: grupa dodatkowych pól
        Iterator<String> keys = atrobj.keys();
        //pętla
        while(keys.hasNext()) {
            //key
            String key = keys.next();
            //element
            String val = null;
            // Keys that do not parse to an id of 1 or more are skipped, as are values that are
            // blank after decoding.
            try { val = atrobj.getString(key); } catch (JSONException e) {}
            //pobierz id atrybutu z tabeli atrybutów
            int a_id = 0; try { a_id = Integer.parseInt(key); } catch (Exception e){}
            //warunki - minimum: atr_name_id
            if (a_id >= 1) {
                //pobierz nazwę tego atrybutu
                String a_name = dictLoader.lookupName(DictionaryLoader.DictionaryKind.exfields_, a_id);
                //wartość atrybutu
                String a_val = FormatUtils.instance.trimOrEmpty(FormatUtils.instance.hexToString(val));
                //ma wartość?
                if (a_val.length() >= 1){
                    //ile atrybutów
                    p_count += 1;
                    //layout LHS
                    TextView textView_lhs = new TextView(getContext());
                    textView_lhs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    RelativeLayout.LayoutParams param_lhs = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    textView_lhs.setLayoutParams(param_lhs);
                    textView_lhs.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                    textView_lhs.setText(a_name);
                    //padding
                    int padding_px = FormatUtils.instance.dpToPx(getActivity(), 10);
                    textView_lhs.setPadding(padding_px, 0, padding_px, 0);
                    //id
                    int id_lhs = View.generateViewId();
                    textView_lhs.setId(id_lhs);
                    textView_lhs.setMaxWidth(width_lhs);
                    //layout RHS
                    TextView textView_rhs = new TextView(getContext());
                    textView_rhs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    RelativeLayout.LayoutParams param_rhs = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    param_rhs.addRule(RelativeLayout.RIGHT_OF, id_lhs);
                    textView_rhs.setLayoutParams(param_rhs);
                    textView_rhs.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    textView_rhs.setText(a_val);
                    //padding
                    padding_px = FormatUtils.instance.dpToPx(getActivity(), 10);
                    textView_rhs.setPadding(padding_px, 0, padding_px, 0);
                    textView_rhs.setTypeface(null, Typeface.BOLD);
                    textView_rhs.setMaxWidth(width_rhs);
                    //layout
                    TableRow trLayout = new TableRow(getContext());
                    RelativeLayout.LayoutParams tparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    trLayout.setLayoutParams(tparam);
                    trLayout.setPadding(0, FormatUtils.instance.dpToPx(getActivity(), 5), FormatUtils.instance.dpToPx(getActivity(), 10), 0);
                    trLayout.addView(textView_lhs);
                    trLayout.addView(textView_rhs);
                    //kolumny wiersza
                    textView_lhs.setLayoutParams(new TableRow.LayoutParams(1));
                    int elementWidth_LHS = FormatUtils.instance.dpToPx(getActivity(), 120);
                    // The label column is never narrower than 100 px. At density 0.75, 120 dp is
                    // 90 px and is raised to 100.
                    if (elementWidth_LHS <= 100) elementWidth_LHS = 100;
                    textView_lhs.setMaxWidth(elementWidth_LHS);
                    // TableRow.LayoutParams with a column index replace the RelativeLayout params
                    // set earlier, which only apply before the views join the row.
                    textView_rhs.setLayoutParams(new TableRow.LayoutParams(2));
                    //dodaj
                    tbYourLayout.addView(trLayout);
                    //elementy
                    trLayout.setVisibility(View.VISIBLE);
                    trLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            }
        }
        //scalenie grupy atrybutów extra
        if (p_count >= 1) exFieldsLayout.setVisibility(View.VISIBLE);
        else exFieldsLayout.setVisibility(View.GONE);
    }

    /**
     * Uaktualnij kolor etykiety faktury
     */
    public final void updateLabelColor(){
        // Any failure here is swallowed, so the label may keep its previous tint.
        try{
            //ustaw widoczność
            colorLabel.setVisibility(View.VISIBLE);
            //domyślne
            int applyColor = 0;
            // A label id of 1 or more takes its colour from the labels dictionary. Otherwise light
            // grey is used. If parsing fails, applyColor stays 0, which is fully transparent. The
            // drawable is mutated before the filter is set so the tint is not shared with other
            // users of the same drawable resource.
            if (invoice.documentLabelId >= 1){
                //nazwa koloru z bazy
                String column_color = DictionaryLoader.instance.lookupLabel(DictionaryLoader.DictionaryKind.labels_, invoice.documentLabelId);
                try{ applyColor = FormatUtils.instance.parseColor(column_color); }catch (Exception e1){}
            }else{
                //domyślny szary
                try{ applyColor = FormatUtils.instance.parseColor("#eeeeee"); }catch (Exception e1){}
            }
            //tint
            PorterDuffColorFilter filter = new PorterDuffColorFilter(applyColor, PorterDuff.Mode.SRC_ATOP);
            //mutate
            colorLabel.getDrawable().mutate();
            //set color filter
            colorLabel.getDrawable().setColorFilter(filter);
            //invalidate
            colorLabel.getDrawable().invalidateSelf();
        }catch (Exception e1){}
    }

    /**
     * Uaktualnij ikony języka
     */
    public final void updateLanguageIcons(){
        // languageCodes holds two language codes, and each is looked up separately in the langs
        // dictionary.
        String languageCode = FormatUtils.instance.trimOrEmpty(invoice.languageCodes);
        String language1 = FormatUtils.instance.safeSubstring(languageCode, 0, 2).trim();
        String language2 = FormatUtils.instance.safeSubstring(languageCode, 2, 2).trim();
        int languageId1 = DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.langs_, language1);
        int languageId2 = DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.langs_, language2);
        //jesli dokument nie jest kosztem
        if (invoice.buyFlag < 1) {
            String lang_one = FormatUtils.instance.trimOrEmpty(DictionaryLoader.instance.lookupName(DictionaryLoader.DictionaryKind.langs_, languageId1));
            String lang_two = FormatUtils.instance.trimOrEmpty(DictionaryLoader.instance.lookupName(DictionaryLoader.DictionaryKind.langs_, languageId2));
            if (lang_one.length() >= 1 && lang_two.length() >= 2) lang_one = lang_one + " / " + lang_two;
            languageText.setText(lang_one);
        }
        // The text and label are always shown. The icons start hidden and appear only when their
        // Base64 image decodes.
        labelLanguage.setVisibility(View.VISIBLE);
        languageText.setVisibility(View.VISIBLE);
        languageIcon1.setVisibility(View.GONE);
        languageIcon2.setVisibility(View.GONE);
        //ikona języka 1
        String icon1 = DictionaryLoader.instance.describeItem(DictionaryLoader.DictionaryKind.langs_, languageId1);
        // A null description leaves icon 1 hidden. Decode errors are swallowed and have the same
        // effect.
        if (icon1 != null) try {
            //ikona
            byte[] imageAsBytes = Base64.decode(icon1, Base64.DEFAULT);
            Bitmap bitmap1 = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            //gabaryty bitmapy (aspect-fit)
            int bitmapWidth = bitmap1.getWidth();
            int bitmapHeight = bitmap1.getHeight();
            //szerokość / wysokość
            int bitmapMaxHeight = 12;
            if (bitmapHeight <= bitmapMaxHeight && bitmapWidth >= 1 && bitmapHeight >= 1){
                // Aspect-fit scaling applies only to icons at most 12 tall. For a 16x11 bitmap,
                // width = (int)(12 * 16/11f) = 17 and height = 12. Taller icons keep their own
                // size. Both sizes are then treated as dp below.
                bitmapWidth = (int)(bitmapMaxHeight * (bitmapWidth / (float)bitmapHeight));
                bitmapHeight = bitmapMaxHeight;
            }
            //przygotuj miary
            int px_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmapWidth, getResources().getDisplayMetrics());
            int px_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmapHeight, getResources().getDisplayMetrics());
            //skaluj
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap1, px_width, px_height, false);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
            //ustaw ikonę
            languageIcon1.setImageDrawable(bitmapDrawable);
            languageIcon1.setVisibility(View.VISIBLE);
        }catch (Exception e){}
        //ikona języka 2
        String icon2 = DictionaryLoader.instance.describeItem(DictionaryLoader.DictionaryKind.langs_, languageId2);
        if (icon2 != null) try {
            //ikona
            byte[] imageAsBytes = Base64.decode(icon2, Base64.DEFAULT);
            Bitmap bitmap1 = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            //gabaryty bitmapy (aspect-fit)
            int bitmapWidth = bitmap1.getWidth();
            int bitmapHeight = bitmap1.getHeight();
            //szerokość / wysokość
            int bitmapMaxHeight = 12;
            // Same aspect-fit rule as for the first icon: only icons at most 12 tall are scaled to
            // height 12.
            if (bitmapHeight <= bitmapMaxHeight && bitmapWidth >= 1 && bitmapHeight >= 1){
                bitmapWidth = (int)(bitmapMaxHeight * (bitmapWidth / (float)bitmapHeight));
                bitmapHeight = bitmapMaxHeight;
            }
            //przygotuj miary
            int px_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmapWidth, getResources().getDisplayMetrics());
            int px_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmapHeight, getResources().getDisplayMetrics());
            //skaluj
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap1, px_width, px_height, false);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
            //ustaw ikonę
            languageIcon2.setImageDrawable(bitmapDrawable);
            languageIcon2.setVisibility(View.VISIBLE);
        }catch (Exception e){}
    }

    /**
     * Uaktualnij status i datę płatności faktury
     */
    public final void updateStatus(){
        Drawable nsDrawable = null; int nsColor = 0; String nsLabel = "";
        try{
            // documentStatus 1 to 4 use white text and 5 uses black. Any other value, including 0, falls
            // to status 0.
            switch (invoice.documentStatus){
                case 1:
                    nsLabel = getResources().getString(R.string.status_1);
                    nsDrawable = getResources().getDrawable(R.drawable.status1x_);
                    nsColor = getResources().getColor(R.color.app_white);
                    break;
                case 2:
                    nsLabel = getResources().getString(R.string.status_2);
                    nsDrawable = getResources().getDrawable(R.drawable.status2x_);
                    nsColor = getResources().getColor(R.color.app_white);
                    break;
                case 3:
                    nsLabel = getResources().getString(R.string.status_3);
                    nsDrawable = getResources().getDrawable(R.drawable.status3x_);
                    nsColor = getResources().getColor(R.color.app_white);
                    break;
                case 4:
                    nsLabel = getResources().getString(R.string.status_4);
                    nsDrawable = getResources().getDrawable(R.drawable.status4x_);
                    nsColor = getResources().getColor(R.color.app_white);
                    break;
                case 5:
                    nsLabel = getResources().getString(R.string.status_5);
                    nsDrawable = getResources().getDrawable(R.drawable.status5x_);
                    nsColor = getResources().getColor(R.color.app_black1);
                    break;
                default:
                    nsLabel = getResources().getString(R.string.status_0);
                    nsDrawable = getResources().getDrawable(R.drawable.status0x_);
                    nsColor = getResources().getColor(R.color.app_black2);
                    break;
            }
        }catch (Exception e1){}
        try{
            //ustaw status
            status.setText(nsLabel);
            status.setBackground(nsDrawable);
            status.setTextColor(nsColor);
            //uaktualnij termin płatności
            String payDateText = FormatUtils.instance.toPolishDate(invoice.paidDate);
            String payDateTrimmed = FormatUtils.instance.trimOrEmpty(payDateText);
            if (payDateTrimmed.length() >= 1){
                paymentDate.setText(payDateText);
                paymentDate.setVisibility(View.VISIBLE);
            }else{
                paymentDate.setVisibility(View.GONE);
            }
        }catch (Exception e1){}
        //ustaw status
        status.setText(nsLabel);
        status.setBackground(nsDrawable);
        status.setTextColor(nsColor);
        //uaktualnij termin płatności
        String payDateText = FormatUtils.instance.toPolishDate(invoice.paidDate);
        String payDateTrimmed = FormatUtils.instance.trimOrEmpty(payDateText);
        if (payDateTrimmed.length() >= 1){
            paymentDate.setText(payDateText);
            paymentDate.setVisibility(View.VISIBLE);
        }else{
            paymentDate.setVisibility(View.GONE);
        }
    }

    /**
     * Obsłuż odpowiedź po wysłaniu faktury
     */
    public final void sendInvoice(){ sendInvoice(0); }

    /**
     * Obsłuż odpowiedź serwera z danymi dialogu email
     */
    public final void onSendDialogResponse(){
        showSendDialog(0);
    }

    /**
     * Pokaż dialog wysyłki
     * @param stage etap: 1=wyślij żądanie, 0=obsłuż odpowiedź
     */
    public final void showSendDialog(final int stage){
        // Uses the same permission rules as sendInvoice, so a user who may not send never sees the
        // dialog.
        int documentId = invoice.documentId; //ID dokumentu
        //permissions
        boolean sendAllowed = false;
        if (invoice.buyFlag >= 1){
            // costAllowed stays true only if both cost codes are allowed.
            boolean costAllowed = true;
            if (!FeatureFlags.PermissionRules.isAllowed("1,10,200")) costAllowed = false; //edycja kosztu
            if (!FeatureFlags.PermissionRules.isAllowed("1,10,208")) costAllowed = false; //wysyłka kosztu/faktury
            if (costAllowed == true) sendAllowed = true; else sendAllowed = false;
        }else{
            // invoiceDenied is true when either code is missing. Invoices, like costs, need both codes
            // allowed.
            boolean invoiceDenied = false;
            if (!FeatureFlags.PermissionRules.isAllowed("1,10,100")) invoiceDenied = true; //edycja faktury
            if (!FeatureFlags.PermissionRules.isAllowed("1,10,107")) invoiceDenied = true; //wysyłka kosztu/faktury
            if (invoiceDenied == false) sendAllowed = true; else sendAllowed = false;
        }
        if (sendAllowed != true){ AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_no_permission)); return; }
        //etap 2
        if (stage >= 1){
            //utwórz zadanie
            ApiTask tsk_send_dialog = new ApiTask(); //utwórz zadanie
            tsk_send_dialog.setTarget(this, "send.dialog"); //ustaw cel: metoda wywoływana po zakończeniu REQUESTu
            String script_name = "invoices";
            //pobierz ustawienia języka
            String lng = FormatUtils.instance.getLanguageCode();
            String ctry = FormatUtils.instance.getCountryCode();
            tsk_send_dialog.execute( //wykonaj zadanie
                    new String[]{//w tablicy umieszczamy parametry żądania - nazwa żądanego SKRYPTU i obiekt JSON żądania
                            script_name, //nazwa żądanego skryptu po stronie serwera
                            "{" + //początek JSON
                                "\"action\":\"default\", " + //parametr: OPERACJA
                                "\"emt\":" + Integer.toString(documentId) + ", " +  //parametr: ID dokumentu (liczbowo)
                                "\"lang\":\"" + lng + "\", " +
                                "\"ctry\":\"" + ctry + "\"" +
                            "}"
                    }
            );
        }else{
            String emai_addr = ""; //email
            String emai_subj = ""; //temat
            String emai_text = ""; //wiadomość
            int emai_copy = 0;
            //parsuj JSON pobrany z odpowiedzi skryptu
            String reply = AppController.instance.getResponse();
            JSONObject jobj = null;
            // Any field missing from the reply stays empty, or 0 for "active", and the dialog
            // still opens with blank fields.
            try { jobj = new JSONObject(reply); } catch (JSONException e) {}
            try { emai_addr = jobj.getString("email"); } catch (Exception e) {}
            try { emai_subj = jobj.getString("subject"); } catch (Exception e) {}
            try { emai_text = jobj.getString("message"); } catch (Exception e) {}
            try { emai_copy = jobj.getInt("active"); } catch (Exception e) {}
            //utwórz dialog
            DialogInterface.OnClickListener press_ok = new DialogInterface.OnClickListener(){ @Override public void onClick(DialogInterface dialog, int which){
                //wyślij fakturę poprzez serwer
                sendInvoice(1);
            }};
            // Pressing OK calls sendInvoice(1). That method reads the recipient, subject and
            // message from AppController, not from this reply.
            AppController.instance.showEmailDialog((HostActivity)getActivity(), emai_copy, emai_addr, emai_subj, emai_text, press_ok);
        }
    }

    /**
     * Stage 1 sends the e-mail request and stage 0 handles the reply. Permissions are checked
     * again at each stage.
     */
    public final void sendInvoice(final int stage){
        //wysłanie - uprawnienia
        boolean sendAllowed = false;
        if (invoice.buyFlag >= 1){
            boolean costAllowed = true;
            if (!FeatureFlags.PermissionRules.isAllowed("1,10,200")) costAllowed = false; //edycja kosztu
            if (!FeatureFlags.PermissionRules.isAllowed("1,10,208")) costAllowed = false; //wysyłka kosztu/faktury
            if (costAllowed == true) sendAllowed = true; else sendAllowed = false;
        }else{
            boolean invoiceDenied = false;
            if (!FeatureFlags.PermissionRules.isAllowed("1,10,100")) invoiceDenied = true; //edycja faktury
            if (!FeatureFlags.PermissionRules.isAllowed("1,10,107")) invoiceDenied = true; //wysyłka kosztu/faktury
            if (invoiceDenied == false) sendAllowed = true; else sendAllowed = false;
        }
        if (sendAllowed != true){ try{ AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_no_permission)); }catch (Exception e5){} return; }
        //wysłanie
        if (stage >= 1){
            //pobierz dane do wysyłki
            String emailText = FormatUtils.instance.trimOrEmpty(AppController.instance.recipientEmail);
            // The JSON is built by string concatenation, so every text value placed between quotes
            // is escaped first. Numbers are added unquoted.
            emailText = FormatUtils.instance.escapeJs(emailText);
            String subjectText = FormatUtils.instance.trimOrEmpty(AppController.instance.emailSubject);
            subjectText = FormatUtils.instance.escapeJs(subjectText);
            String messageText = FormatUtils.instance.trimOrEmpty(AppController.instance.emailMessage);
            messageText = FormatUtils.instance.escapeJs(messageText);
            boolean copyRequested = AppController.instance.sendCopy ? true : false;
            //utwórz zadanie
            ApiTask send_invoice_task = new ApiTask(); //utwórz zadanie
            send_invoice_task.setTarget(this, "send.invoice"); //ustaw cel: metoda wywoływana po zakończeniu REQUESTu
            String script_name = "files";
            int ptype = 0;
            // ptype uses the same codes as printtype in previewInvoice: 5 when a copy is
            // requested, 0 otherwise.
            if (copyRequested) ptype = 5;
            //wyślij polecenie do serwera
            send_invoice_task.execute( //wykonaj zadanie
                    new String[]{//w tablicy umieszczamy parametry żądania - nazwa żądanego SKRYPTU i obiekt JSON żądania
                            script_name, //nazwa żądanego skryptu po stronie serwera
                            "{" + //początek JSON
                            "\"action\":\"send\", " + //parametr: OPERACJA
                            "\"id\":" + Integer.toString(invoice.documentId) + ", " + //parametr: ID dokumentu
                            "\"email\":\"" + emailText + "\", " + //email
                            "\"subject\":\"" + subjectText + "\", " + //temat
                            "\"message\":\"" + messageText + "\", " + //wiadomość
                            "\"ptype\":" + Integer.toString(ptype) + " "  + //rodzaj druku
                            "}" //koniec JSON
                    }
            );
        }else{
            //pobierz odpowiedź
            String reply = AppController.instance.getResponse();
            //parsuj JSON
            JSONObject jobj = null;
            try { jobj = new JSONObject(reply); } catch (JSONException e) {}
            int emailOK = 0;
            // A missing or unparsable reply leaves emailOK at 0, which shows the send error.
            try { emailOK = jobj.getInt("ok"); }
            catch (Exception e) {}
            try {
                //wysłano?
                if (emailOK >= 1){
                    //komunikat
                    AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_send_ok));
                    // A successful send moves statuses 0, 1 and 2 to 1 and leaves 3, 4 and 5
                    // unchanged. For example, documentStatus 2 becomes 1 and documentStatus 4 stays 4.
                    if (invoice.documentStatus <= 2) invoice.documentStatus = 1;
                    //uaktualnij
                    updateStatus();
                } else AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.err_send));
            }catch (Exception e1){}
        }
    }

    /**
     * Udostępnij plik PDF faktury
     */
    public void requestShare(){
        shareInvoice(1);
    }

    /**
     * Zapisz fakturę i udostępnij (obsługa odpowiedzi)
     */
    public final void onShareResponse(){ shareInvoice(0); }

    /**
     * Zapisz fakturę i udostępnij
     * @param stage etap: 1=wyślij żądanie, 0=obsłuż odpowiedź
     */
    public final void shareInvoice(final int stage){
        //etap 2
        if (stage >= 1){
            //wyślij polecenie do serwera
            if (isLoading()) return;
            // The same busy flag guards share, preview, delete, label, status and FK requests, so
            // only one of them can be in flight.
            progressBar.setVisibility(View.VISIBLE); //komunikat oczekiwania
            ApiTask share_invoice_task = new ApiTask(); //utwórz zadanie
            share_invoice_task.setTarget(this, "share.invoice"); //ustaw cel: metoda wywoływana po zakończeniu REQUESTu
            String script_name = "files";
            //wyślij polecenie do serwera
            share_invoice_task.execute( //wykonaj zadanie
                    new String[]{//w tablicy umieszczamy parametry żądania - nazwa żądanego SKRYPTU i obiekt JSON żądania
                            script_name, //nazwa żądanego skryptu po stronie serwera
                            "{" + //początek JSON
                            "\"action\":\"get\", " + //parametr: OPERACJA
                            "\"setstat\":1, " + //uaktualnij status
                            "\"id\":" + Integer.toString(invoice.documentId) + //parametr: ID dokumentu
                            "}" //koniec JSON
                    }
            );
        }else{
            //pobierz odpowiedź
            String reply = AppController.instance.getResponse();
            //parsuj JSON
            JSONObject jobj = null;
            try { jobj = new JSONObject(reply); } catch (JSONException e) {}
            //zmienne
            int ok = 0; //czy ok
            String binb64 = ""; //plik PDF (base64)
            try { ok = jobj.getInt("ok"); }catch (Exception e) {}
            try { binb64 = jobj.getString("file"); }catch (Exception e) {}
            //udostępnij
            if (ok >= 1 && binb64.trim().length() >= 1) try {
                //PDF
                byte[] pdf_bytes = Base64.decode(binb64, Base64.DEFAULT);
                //docelowy katalog
                String path_get = getActivity().getExternalCacheDir().toString();
                //nazwa pliku docelowego
                String f_name = invoice.documentTitle + Character.toString((char)32) + invoice.documentNumber;
                // The file name is documentTitle, a space, then documentNumber, trimmed and slugified.
                // createNewFile returns false when the file already exists. FileOutputStream then
                // truncates it, so sharing the same document again overwrites the earlier PDF.
                f_name = FormatUtils.instance.trimOrEmpty(f_name);
                f_name = FormatUtils.instance.toSlug(f_name, true);
                //ścieżka
                path_get = path_get + "/" + f_name + ".pdf";
                //utwórz plik pdf
                File f = new File(path_get);
                //utwórz
                f.createNewFile();
                //zapisz
                FileOutputStream fos = new FileOutputStream(f);
                // A file that could not be written whole is removed, so it is neither shared nor shown.
                try { fos.write(pdf_bytes); } catch (Exception e){ f.delete(); }
                try {
                    //zwolnij uchwyt
                    fos.flush();
                    // The stream must be flushed and closed before f.length() is read, or the size
                    // check below may see a short file.
                    fos.close();
                    //rozmiar zapisanego pliku
                    int saved_sz = (int) f.length();
                    //czy istnieje?
                    if (f.exists() && f.canRead()) if(saved_sz >= 1) {
                        //uri źródłowego pliku
                        Uri uriPath = getFileUri(f);
                        // The share sheet is started only when the written file exists, is
                        // readable and is at least 1 byte long.
                        final Intent sharingIntent = ShareCompat.IntentBuilder.from(getActivity())
                                .setType("application/pdf")
                                .addStream(uriPath)
                                .getIntent();
                        startActivity(sharingIntent);
                    }
                } catch (IOException e) {}
            } catch (IOException e) {}
            //komunikat oczekiwania - ukryj
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Dialog wyboru rodzaju wydruku
     */
    public final void printDialog(){
        DialogInterface.OnClickListener on_print = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //pobierz wybrany kod
                int valueId = AppController.instance.dictSelectedId;
                DictionaryLoader dictLoader = DictionaryLoader.instance;
                String printtype = dictLoader.getNameById(DictionaryLoader.DictionaryKind.print_, valueId);
                //duplikat lub nie
                int idup = 0;
                // Only the "DUP" print type maps to code 5. Every other choice sends 0.
                if (printtype.equals("DUP")) idup = 5;
                previewInvoice(1, idup);
            }
        };

        // The print-type dictionary is updated before the selector opens.
        DictionaryLoader.instance.update(1, DictionaryLoader.DictionaryKind.print_);
        //otwórz SELECTOR
        AppController.instance.showDictionary(
            (HostActivity)getActivity(),
            DictionaryLoader.DictionaryKind.print_,
            0,
            on_print
        );
    }

    /**
     * Podgląd dokumentu PDF faktury (obsługa odpowiedzi)
     */
    public final void previewInvoice(){ previewInvoice(0, 0); }
    /**
     * Zażądaj wygenerowanie PDF przez serwer
     * @param stage etap: 1=wyślij żądanie, 0=obsłuż odpowiedź
     * @param printtype 0=oryginał, 5=duplikat
     */
    public final void previewInvoice(final int stage, final int printtype){
        //etap 2
        if (stage >= 1){
            //wyślij polecenie do serwera
            if (isLoading()) return;
            // The visible progress bar is the busy flag. Setting it before execute() makes
            // isLoading() block a second preview, share or status request until a response hides
            // it.
            progressBar.setVisibility(View.VISIBLE);
            ApiTask preview_invoice_task = new ApiTask(); //utwórz zadanie
            preview_invoice_task.setTarget(this, "preview.invoice"); //ustaw cel: metoda wywoływana po zakończeniu REQUESTu
            String script_name = "files";
            //wyślij polecenie do serwera
            preview_invoice_task.execute( //wykonaj zadanie
                    new String[]{//w tablicy umieszczamy parametry żądania - nazwa żądanego SKRYPTU i obiekt JSON żądania
                            script_name, //nazwa żądanego skryptu po stronie serwera
                            "{" + //początek JSON
                            "\"action\":\"get\", " + //parametr: OPERACJA
                            "\"setstat\":2, " + //[state] = 2
                            "\"id\":" + Integer.toString(invoice.documentId) + ", " + //parametr: ID dokumentu
                            "\"ptype\":" + Integer.toString(printtype) + //parametr: rodzaj druku
                            "}" //koniec JSON
                    }
            );
        }else{
            //pobierz odpowiedź
            String reply = AppController.instance.getResponse();
            //parsuj JSON
            JSONObject jobj = null;
            try { jobj = new JSONObject(reply); } catch (JSONException e) {}
            //zmienne
            int ok = 0; //czy ok
            String binb64 = ""; //plik PDF (base64)
            try { ok = jobj.getInt("ok"); }catch (Exception e) {}
            try { binb64 = jobj.getString("file"); }catch (Exception e) {}
            if (ok >= 1 && binb64.trim().length() >= 1) try {
                //warunki - wewnętrzna przeglądarka PDF
                boolean internal = false;
                // The internal viewer is used only when the "inpdfviewer" preference is "X", in
                // any letter case. Its file goes to the app's private cache. The external viewer
                // gets a file in the external cache.
                String forceInternal = PrefStore.instance.get("inpdfviewer").toUpperCase();
                if (forceInternal.equals("X")) internal = true;
                //PDF
                byte[] pdf_bytes = Base64.decode(binb64, Base64.DEFAULT);
                //docelowy katalog
                String path_get = "";
                // The two viewers use different directories. The internal renderer reads the
                // private cache; an external app is handed a Uri from getFileUri.
                if (internal) path_get = getActivity().getCacheDir().toString();
                else path_get = getActivity().getExternalCacheDir().toString();
                //nazwa pliku docelowego
                String f_name = invoice.documentTitle + Character.toString((char)32) + invoice.documentNumber;
                f_name = FormatUtils.instance.trimOrEmpty(f_name);
                f_name = FormatUtils.instance.toSlug(f_name, true);
                //ścieżka
                path_get = path_get + "/" + f_name + ".pdf";
                //utwórz plik pdf
                File f = new File(path_get);
                //utwórz
                f.createNewFile();
                //zapisz
                FileOutputStream fos = new FileOutputStream(f);
                // A file that could not be written whole is removed, so it is neither shared nor shown.
                try { fos.write(pdf_bytes); } catch (Exception e){ f.delete(); }
                try {
                    //zwolnij uchwyt
                    fos.flush();
                    fos.close();
                    //rozmiar zapisanego pliku
                    int saved_sz = (int) f.length();
                    //czy istnieje?
                    if (f.canRead() && saved_sz >= 1) {
                        //wyświetl plik wewnątrz apki
                        if (internal){
                            //ukryj widok standardowy, pokaż podgląd
                            stdView.setVisibility(View.GONE);
                            previewView.setVisibility(View.VISIBLE);
                            //utwórz renderer
                            PdfRenderer pdfRenderer = new PdfRenderer();
                            //podgląd
                            if (f.exists()) {
                                //display
                                Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                                //gabaryty
                                Point size = new Point(); display.getSize(size);
                                //wymiar obrazka docelowego
                                int width_target = 1050;
                                //renderowanie pdf
                                Bitmap pdfBitmap = pdfRenderer.render(f, width_target);
                                //wyświetl
                                previewImage.setImageBitmap(pdfBitmap);
                                //invalidate
                                previewImage.invalidate();
                                //ustal gabaryty widoku
                                scrollView.measure(0, 0);
                                // The scroll view is measured before its height is read, and the
                                // preview image is at least that tall, so a short page still fills
                                // the view.
                                int scrollViewFullHeight = scrollView.getMeasuredHeight();
                                //ustaw gabaryty
                                int preferHeight = scrollViewFullHeight;
                                previewImage.setMinimumHeight(preferHeight);
                                scrollView.scrollTo(0, 0);
                            } else {
                                //komunikat oczekiwania - ukryj
                                progressBar.setVisibility(View.GONE);
                                //komunikat
                                AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.err_file_not_exists));
                                return;
                            }
                            //komunikat oczekiwania - ukryj
                            progressBar.setVisibility(View.GONE);
                            //menu
                            this.getActivity().invalidateOptionsMenu();
                            return;
                        }
                        //wyświetl plik zewnętrzną przeglądarką PDF
                        else {
                            //komunikat oczekiwania - ukryj
                            progressBar.setVisibility(View.GONE);
                            if (f.exists()) {
                                //uri źródłowego pliku
                                Uri uriPath = getFileUri(f);
                                //otwórz przeglądarkę PDF
                                Intent target = new Intent(Intent.ACTION_VIEW);
                                //docelowe
                                target.setDataAndType(uriPath, "application/pdf");
                                // With NO_HISTORY the external viewer is not kept in the back
                                // stack once the user leaves it.
                                target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                // The receiving viewer can read a content Uri only with this
                                // grant. Without it, opening the PDF fails in the other app.
                                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                //getparam
                                String outApp = PrefStore.instance.get("outpdfviewer").toUpperCase();
                                //nazwa paczki
                                String packageName = PrefStore.instance.get("outpdfviewer_package").toLowerCase().trim();
                                //ustaw paczkę
                                if (outApp.equals("X")){
                                    //paczka istnieje
                                    if (packageName.length() >= 1){
                                        //ustaw paczke
                                        target.setPackage(packageName);
                                    }
                                }
                                //wyświetl
                                try {
                                    //otwórz w nowym zadaniu
                                    target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // NEW_TASK is added just before starting. If no app handles
                                    // the Intent, or the configured package is missing, the catch
                                    // below shows an error instead of crashing.
                                    startActivity(target);
                                } catch (ActivityNotFoundException e) {
                                    //komunikat
                                    char raquo = 'A';
                                    String msg = getResources().getString(R.string.err_browser_not_exists);
                                    // "{0}" is replaced by the package name in parentheses.
                                    // Package "abc.viewer" gives "(abc.viewer)"; an empty name
                                    // gives "()".
                                    msg = msg.replace("{0}", ("(" + packageName + ")").trim());
                                    msg = msg.replace(String.valueOf(raquo)+String.valueOf(raquo), String.valueOf(raquo));
                                    AppController.instance.showError((HostActivity)getActivity(), msg);
                                }
                            } else {
                                //komunikat oczekiwania - ukryj
                                progressBar.setVisibility(View.GONE);
                                //komunikat
                                AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.err_file_not_exists));
                            }
                        }
                    } else {
                        //komunikat oczekiwania - ukryj
                        progressBar.setVisibility(View.GONE);
                        //komunikat
                        AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.err_preview_pdf));
                    }
                } catch (IOException e) {
                    //komunikat oczekiwania - ukryj
                    progressBar.setVisibility(View.GONE);
                    //komunikat
                    try{ AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.err_preview_pdf)); }catch (Exception e5){}
                }
            } catch (IOException e) {
                //komunikat oczekiwania - ukryj
                progressBar.setVisibility(View.GONE);
                //komunikat
                try{ AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.err_preview_pdf)); }catch (Exception e5){}
            }
            else {
                //komunikat oczekiwania - ukryj
                progressBar.setVisibility(View.GONE);
                //komunikat
                AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.err_preview_pdf));
            }
            //komunikat oczekiwania - ukryj
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Zmiana statusu / etykiety faktury
     * wybierz status lub etykietę
     */
    public final void showStatusPicker(int values_mode){
        // The picker opens only for documents with a server id. documentId is captured now and sent when
        // OK is pressed.
        if (invoice.documentId >= 1){
            //wartości otwarcia
            int prev_status = invoice.documentStatus; //wartość startowa
            String prev_date = invoice.paidDate; //data startowa
            int documentId =  invoice.documentId;
            int inv_count =  invoice.buyFlag; //koszt >= 1
            // Costs may only take statuses 0, 3 and 4. Invoices may take any from 0 to 5.
            String statuses_all = "012345"; //wartości dostępne
            String statuses_main = "034"; //wartości dostępne
            String stat_avail = (inv_count >= 1 ? statuses_main : statuses_all);
            int selected_label_id = invoice.documentLabelId; //bieżąca etykieta koloru
            int values_default = 1; //domyślna lista
            // Costs open on list 2 and invoices on list 1 by default. values_mode picks status (0)
            // or label (1), as passed by the two click handlers.
            if (inv_count >= 1) values_default = 2;
            //utwórz dialog
            DialogInterface.OnClickListener press_ok = new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    //zakładka etykiet
                    if (AppController.instance.statusTab >= 1){
                        //kolor / etykieta
                        setLabel(documentId, AppController.instance.selectedLabelId, 1);
                    }else{
                        //status
                        applyStatus(documentId, AppController.instance.statusValue, AppController.instance.statusDate, 1);

                    }
                }
            };
            // On OK, statusTab of 1 or more means the label tab was active, so the label is sent.
            // Otherwise the status and date are sent.
            AppController.instance.showStatusDialog(((HostActivity)getActivity()), press_ok, values_mode, values_default, stat_avail, prev_status, prev_date, selected_label_id);
        }
    }

    /**
     * Utwórz widok fragmentu
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Item adapters are built from buildItemRows before their lists are found, with base 0 for
        // current items and -1 for pre-correction items.
        View view = inflater.inflate(R.layout.fx10_02_comm_doc_v_, container, false);

        invoiceLayout = (RelativeLayout) view.findViewById(R.id.invoice_layout_);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view_);

        titleText = (TextView) view.findViewById(R.id.text_title_);
        numberText = (TextView) view.findViewById(R.id.text_number_);

        labelCost2 = (TextView) view.findViewById(R.id.label_cost2_);
        cost2Text = (TextView) view.findViewById(R.id.text_cost2_);

        labelCar2 = (TextView) view.findViewById(R.id.label_car2_);
        car2Text = (TextView) view.findViewById(R.id.text_car2_);

        issueDate = (TextView) view.findViewById(R.id.text_mdate_);

        labelSaleDate = (TextView) view.findViewById(R.id.label_sdate_);
        saleDate = (TextView) view.findViewById(R.id.text_sdate_);

        labelDueDate = (TextView) view.findViewById(R.id.label_tdate_);
        dueDate = (TextView) view.findViewById(R.id.text_tdate_);

        customer1Layout = (RelativeLayout) view.findViewById(R.id.inv_lay_cust1);
        labelCustomer1 = (TextView) view.findViewById(R.id.label_customer1_);
        customer1Name = (TextView) view.findViewById(R.id.text_name1_);
        customer1Address = (TextView) view.findViewById(R.id.text_address1_);
        customer1TaxId = (TextView) view.findViewById(R.id.text_taxid1_);

        customer2Layout = (RelativeLayout) view.findViewById(R.id.inv_lay_cust2);
        labelCustomer2 = (TextView) view.findViewById(R.id.label_customer2_);
        customer2Name = (TextView) view.findViewById(R.id.text_name2_);
        customer2Address = (TextView) view.findViewById(R.id.text_address2_);
        customer2TaxId = (TextView) view.findViewById(R.id.text_taxid2_);

        labelDesc = (TextView) view.findViewById(R.id.label_cdesc_);
        desc = (TextView) view.findViewById(R.id.text_cdesc_);

        labelItems = (TextView) view.findViewById(R.id.label_items_);

        labelSummary = (TextView) view.findViewById(R.id.label_summary_);

        sumNumber = (TextView) view.findViewById(R.id.text_sum_n_);

        sumVatNet = (TextView) view.findViewById(R.id.text_sum_vnetto_);
        sumVatGross = (TextView) view.findViewById(R.id.text_sum_vbrutto_);
        sumCurrency = (TextView) view.findViewById(R.id.text_sum_curr_);

        labelPaymentType = (TextView) view.findViewById(R.id.label_ptype_);
        paymentType = (TextView) view.findViewById(R.id.text_ptype_);

        status = (TextView) view.findViewById(R.id.text_status_);
        paymentDate = (TextView) view.findViewById(R.id.text_pdate_);
        paid = (TextView) view.findViewById(R.id.text_paid_);

        labelLanguage = (TextView) view.findViewById(R.id.label_lang_);
        languageIcon1 = (ImageView) view.findViewById(R.id.ico_language1_);
        languageIcon2 = (ImageView) view.findViewById(R.id.ico_language2_);
        languageText = (TextView) view.findViewById(R.id.text_language_);

        labelCurrency = (TextView) view.findViewById(R.id.label_curr_);
        currency = (TextView) view.findViewById(R.id.text_currency_);
        currencyDate = (TextView) view.findViewById(R.id.text_currdt_);
        currencyValue = (TextView) view.findViewById(R.id.text_currval_);

        labelBank = (TextView) view.findViewById(R.id.label_bank_);
        bank = (TextView) view.findViewById(R.id.text_bank_);
        labelBankVat = (TextView) view.findViewById(R.id.label_bank_vat_);
        bankVat = (TextView) view.findViewById(R.id.text_bank_vat_);
        splitPayment = (TextView) view.findViewById(R.id.text_split_p_);

        labelIssuing = (TextView) view.findViewById(R.id.label_issuing_);
        issuing = (TextView) view.findViewById(R.id.text_issuing_);

        labelNotices = (TextView) view.findViewById(R.id.label_notices_);
        notices = (TextView) view.findViewById(R.id.text_notices_);

        colorLabel = (ImageView) view.findViewById(R.id.label_color_);

        labelCorrAfter = (TextView) view.findViewById(R.id.label_corr_after_);

        //ListView
        // Construct the data source
        itemsAdapter = new InvoiceItemsAdapter(getActivity(), buildItemRows(0));
        // Attach the adapter to a ListView
        itemsList = (ListView) view.findViewById(R.id.invoice_items_);
        itemsList.setAdapter(itemsAdapter);
        // The lists are display only, so their rows do not respond to taps.
        itemsList.setEnabled(false);

        ListViewUtil.setListViewHeight(itemsList);

        reasonLayout = (RelativeLayout) view.findViewById(R.id.layout_reason_);
        reasonText = (TextView) view.findViewById(R.id.text_reason_);
        reasonText.setText(FormatUtils.instance.trimOrEmpty(invoice.correctionReason));

        labelCorrBefore = (TextView) view.findViewById(R.id.label_corr_before_);

        //ListView
        // Construct the data source
        prevItemsAdapter = new InvoiceItemsAdapter(getActivity(), buildItemRows(-1));
        // Attach the adapter to a ListView
        prevItemsList = (ListView) view.findViewById(R.id.invoice_items_prev_);
        prevItemsList.setAdapter(prevItemsAdapter);
        prevItemsList.setEnabled(false);

        //bg color
        if (invoice.buyFlag <= 0 && (invoice.documentTypeCode.equals("+KOR") || invoice.documentTypeCode.equals("+KOR2"))){
            //lista korygowana: etykiety
            labelCorrBefore.setVisibility(View.VISIBLE);
            labelCorrAfter.setVisibility(View.VISIBLE);
            //kolory
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the drawables are resolved against the activity theme. Older
                // versions use the untheming overload.
                Resources.Theme theme = getActivity().getTheme();
                prevItemsList.setBackground(getResources().getDrawable(R.drawable.item_prev_, theme));
                itemsList.setBackground(getResources().getDrawable(R.drawable.item_new_, theme));
            } else {
                prevItemsList.setBackground(getResources().getDrawable(R.drawable.item_prev_));
                itemsList.setBackground(getResources().getDrawable(R.drawable.item_new_));
            }
            //przelicz wysokość listy
            ListViewUtil.setListViewHeight(prevItemsList);
            // Heights are recomputed after visibility and backgrounds are set.
            ListViewUtil.setListViewHeight(itemsList);
            //pokaż listy
            prevItemsList.setVisibility(View.VISIBLE);
            itemsList.setVisibility(View.VISIBLE);
            //spoilery
            if (FormatUtils.instance.trimOrEmpty(invoice.correctionReason).length() >= 1){
                reasonLayout.setVisibility(View.VISIBLE);
            }else{
                reasonLayout.setVisibility(View.GONE);
            }
        }else{
            //ikony i etykiety
            labelCorrBefore.setVisibility(View.GONE);
            labelCorrAfter.setVisibility(View.GONE);
            //pokaż standardową listę (bez korygowanej)
            prevItemsList.setVisibility(View.GONE);
            //przelicz wysokość listy
            ListViewUtil.setListViewHeight(prevItemsList);
            //pokaż
            itemsList.setVisibility(View.VISIBLE);
            //przelicz wysokość listy
            ListViewUtil.setListViewHeight(itemsList);
            //spoilery
            reasonLayout.setVisibility(View.GONE);
        }

        //atr ekstra
        addedViews.clear();
        exFieldsLayout = (RelativeLayout) view.findViewById(R.id.layout_exfld_);
        exFieldsContainer = (LinearLayout) view.findViewById(R.id.layout_exfld_fields_);

        buttonsInLayout = (RelativeLayout) view.findViewById(R.id.inv_lay_btn_in_);
        buttonsSpLayout = (RelativeLayout) view.findViewById(R.id.inv_lay_btn_sp_);
        buttonsDef2Layout = (RelativeLayout) view.findViewById(R.id.inv_lay_btn_def2_);

        stdView = (RelativeLayout) view.findViewById(R.id.invoice_stdview_);
        previewView = (RelativeLayout) view.findViewById(R.id.invoice_preview_);

        invoiceButton = (Button) view.findViewById(R.id.btn_invoice_);
        correctButton = (Button) view.findViewById(R.id.btn_correct_);

        def2FvButton = (Button) view.findViewById(R.id.btn_def2fv_);
        def2PfButton = (Button) view.findViewById(R.id.btn_def2pf_);

        sendButton = (Button) view.findViewById(R.id.btn_send_);
        previewButton = (Button) view.findViewById(R.id.btn_preview_);

        previewImage = (imageview_ex_) view.findViewById(R.id.img_preview_);

        editButton = (Button) view.findViewById(R.id.btn_edit_);
        deleteButton = (Button) view.findViewById(R.id.btn_delete_);

        separator1 = (RelativeLayout) view.findViewById(R.id.sep1_);
        separator2 = (RelativeLayout) view.findViewById(R.id.sep2_);
        separator3 = (RelativeLayout) view.findViewById(R.id.sep3_);
        separator4 = (RelativeLayout) view.findViewById(R.id.sep4_);

        //obsługa zawartości - gdy koszt
        if (invoice.buyFlag >= 1){
            //pozycja 2
            labelCost2.setVisibility(View.VISIBLE);
            // Cost-only fields. Costs hide the payment type, send and preview, and show the
            // description.
            cost2Text.setVisibility(View.VISIBLE);
            //samochód?
            if (invoice.carId >= 1){
                // carId holds the vehicle id for costs. The vehicle row is shown only when it
                // is at least 1.
                labelCar2.setVisibility(View.VISIBLE);
                car2Text.setVisibility(View.VISIBLE);
                //pobierz dane pojazdu
                car2Text.setText(DictionaryLoader.instance.lookupName(DictionaryLoader.DictionaryKind.stcars_, invoice.carId));
            }else{
                labelCar2.setVisibility(View.GONE);
                car2Text.setVisibility(View.GONE);
            }
            //label klienta
            labelCustomer1.setText(getResources().getString(R.string.invoice_cutomer1c));
            //typ daty
            labelSaleDate.setText(getResources().getString(R.string.invoice_odate));
            //typ płatności nie ma
            labelPaymentType.setVisibility(View.GONE);
            paymentType.setVisibility(View.GONE);
            //opis jest
            labelDesc.setVisibility(View.VISIBLE);
            desc.setVisibility(View.VISIBLE);
            //btn caption
            editButton.setText(getResources().getString(R.string.invoice_btn_edit_cost));
            //ukryj przyciski dodatkowe
            buttonsSpLayout.setVisibility(View.GONE);
            buttonsDef2Layout.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
        }else{
            //pozycja 2
            labelCost2.setVisibility(View.GONE);
            cost2Text.setVisibility(View.GONE);
            labelCar2.setVisibility(View.GONE);
            car2Text.setVisibility(View.GONE);
            //label klienta 1
            labelCustomer1.setText(getResources().getString(R.string.invoice_cutomer1));
            //typ daty
            if (invoice.documentTypeCode.equals("+PF")){
                // A "+PF" has no sale date, and a "+FZ" shows its date under a different label.
                labelSaleDate.setVisibility(View.GONE);
                saleDate.setVisibility(View.GONE);
            }else if (invoice.documentTypeCode.equals("+FZ")){
                labelSaleDate.setText(getResources().getString(R.string.invoice_zdate));
                labelSaleDate.setVisibility(View.VISIBLE);
                saleDate.setVisibility(View.VISIBLE);
            }else{
                labelSaleDate.setText(getResources().getString(R.string.invoice_sdate));
                labelSaleDate.setVisibility(View.VISIBLE);
                saleDate.setVisibility(View.VISIBLE);
            }
            //typ płatności inv
            labelPaymentType.setVisibility(View.VISIBLE);
            paymentType.setVisibility(View.VISIBLE);
            //opis nie ma
            labelDesc.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
            //ogarnij separator split
            if (invoice.definitionFlag >= 1) {
                //ukryj przyciski
                buttonsSpLayout.setVisibility(View.GONE);
                // Split invoices lose send and preview and get the FV/PF buttons instead.
                sendButton.setVisibility(View.GONE);
                previewButton.setVisibility(View.GONE);
                buttonsDef2Layout.setVisibility(View.VISIBLE);
            }else buttonsDef2Layout.setVisibility(View.GONE);
        }

        //progressbar
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_);
        // Hidden at start so that isLoading() reports false until a request starts.
        progressBar.setVisibility(View.GONE);

        //click on status
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //menu statusów
                showStatusPicker(0);
            }
        });

        //click on color label
        colorLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //menu statusów
                showStatusPicker(1);
            }
        });

        //tap on Send icon
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSendDialog();
            }
        });

        //tap on print btn
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String row_type = invoice.documentTypeCode.toUpperCase();
                // Only "+IP" is blocked from printing. The check ignores letter case.
                if (row_type.equals("+IP")){
                    AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_noprint_ip));
                }else{
                    //wyświetl dialog
                    printDialog();
                }
            }
        });

        //tap on invoice
        invoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String row_type = invoice.documentTypeCode.toUpperCase();
                if (row_type.equals("+IP") || row_type.equals("+DW")){
                    AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_not2do_ipdw));
                }else{
                    // "+FZ" builds an FK from items through the server. "+PF" becomes a final
                    // invoice. Any other type is copied locally.
                    if (row_type.equals("+FZ")){
                        makeFromItems(1);
                    }else if (row_type.equals("+PF")){
                        //faktura ostateczna z pro forma
                        createFinalInvoice();
                    }else{
                        //kopia faktury
                        cloneInvoice();
                    }
                }
            }
        });

        //tap on correction btn
        correctButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String row_type = invoice.documentTypeCode.toUpperCase();
                // Corrections are created only from "+FV".
                if (row_type.equals("+FV")){
                    createCorrection();
                }
            }
        });

        //tap on def2FvButton
        def2FvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String row_type = invoice.documentTypeCode.toUpperCase();
                // Both buttons work only when the source is "+FV" or "+PF".
                if (row_type.equals("+FV") || row_type.equals("+PF")){
                    //utwórz dokument
                    String d = "+FV";
                    createInvoiceOfType(d);
                }else AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_not2do_ipdw));
            }
        });

        //tap on def2PfButton
        def2PfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String row_type = invoice.documentTypeCode.toUpperCase();
                if (row_type.equals("+FV") || row_type.equals("+PF")){
                    //utwórz dokument
                    String d = "+PF";
                    createInvoiceOfType(d);
                }else AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_not2do_ipdw));
            }
        });

        //tap on edit btn
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //edycja faktury
                editInvoice();
            }
        });

        //tap on delete
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int documentId = invoice.documentId;
                // Permissions are checked here so the confirmation dialog appears only when the
                // delete would be allowed. performDelete checks them again.
                if (documentId >= 1){
                    //uprawnienia do opcji kasowania
                    //koszt/faktura
                    boolean deleteAllowed = true;
                    if (invoice.buyFlag >= 1){
                        if (!FeatureFlags.PermissionRules.isAllowed("1,10,200")) deleteAllowed = false; //edycja kosztu
                        if (!FeatureFlags.PermissionRules.isAllowed("1,10,214")) deleteAllowed = false; //kasowanie kosztu
                    }else{
                        if (!FeatureFlags.PermissionRules.isAllowed("1,10,100")) deleteAllowed = false; //edycja faktury
                        if (!FeatureFlags.PermissionRules.isAllowed("1,10,113")) deleteAllowed = false; //kasowanie faktury/paragonu
                    }
                    //permissions
                    if (deleteAllowed != true){
                        AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_no_permission));
                        return;
                    }
                }else{ AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_oper_imp)); return; }
                //pokaż komunikat czy na pewno?
                DialogInterface.OnClickListener dialogClickListenerV = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //skasuj fakturę
                        performDelete(1);
                    }
                };
                // The request is sent only after the user confirms.
                AppController.instance.showMessage((HostActivity)getActivity(), getResources().getString(R.string.ask_invoice_delete), dialogClickListenerV);
            }
        });
        return view;
    }

    /**
     * Oznacz status bieżącego dokumentu (obsługa odpowiedzi)
     */
    public final void applyStatus(){ applyStatus(0, 0, null, 0); }

    /**
     * Zaznacz ustawiony status bieżącej pozycji
     * @param status_id -> id
     * @param status_value -> 0..5
     * @param status_date -> wartość opcjonalna, zwykle termin płatności
     * @param stage etap: 1=wyślij żądanie, 0=obsłuż odpowiedź
     */
    public final void applyStatus(final int status_id, final int status_value, final String status_date, final int stage){
        //split - zablokowane
        if (invoice.definitionFlag > 0) return;
        //uprawnienia
        if (!FeatureFlags.PermissionRules.isAllowed("1,10,100")){
            AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_no_permission));
            return;
        }
        if (!FeatureFlags.PermissionRules.isAllowed("1,10,109")){
            AppController.instance.showError((HostActivity)getActivity(), getResources().getString(R.string.inf_no_permission));
            return;
        }
        //etap 2
        if (stage >= 1){
            //wyślij polecenie do serwera
            if (isLoading()) return;
            // The chosen value and the normalized date are stored in AppController before the
            // request goes out. The stage 0 branch below takes them from there, not from the
            // server reply, so they must be set before execute().
            AppController.instance.statusValue = status_value + 0;
            // The normalized date is both stored for the response stage and sent, so both hold the
            // same text.
            String status_date_normalized = FormatUtils.instance.normalizeDate(status_date);
            AppController.instance.statusDate = status_date_normalized;
            progressBar.setVisibility(View.VISIBLE);
            ApiTask tsk_set_status = new ApiTask(); //utwórz zadanie
            tsk_set_status.setTarget(this, "invoices.status"); //ustaw cel: metoda wywoływana po zakończeniu REQUESTu
            tsk_set_status.execute( //wykonaj zadanie
                    new String[]{//w tablicy umieszczamy parametry żądania - nazwa żądanego SKRYPTU i obiekt JSON żądania
                            "invoices", //nazwa żądanego skryptu po stronie serwera
                            "{" + //początek JSON
                            "\"action\":\"status\", " + //parametr: OPERACJA
                            " \"id\":" + Integer.toString(status_id) + ", " + //parametr: ID dokumentu (liczbowo)
                            "\"value\":" + Integer.toString(status_value) + ", " + //parametr: NOWY STATUS
                            "\"pdate\":\"" + status_date_normalized.trim() + "\"" + //parametr: TERMIN PŁATNOŚCI
                            "}" //koniec JSON
                    }
            );
        }else{
            // Status changes are blocked for split documents without a message, like labels.
            AppController.instance.pendingRequest = 1;
            // documentStatus and paidDate come from the values stored in stage 1. Nothing in the
            // reply is read, so any response for "invoices.status" applies the last requested
            // status.
            invoice.documentStatus = AppController.instance.statusValue;
            invoice.paidDate = AppController.instance.statusDate;
            //komunikat oczekiwania - ukryj
            progressBar.setVisibility(View.GONE);
            //uaktualnij status
            updateStatus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Binding runs here because the views from onCreateView and the host activity are both
        // available at this point.
        super.onActivityCreated(savedInstanceState);
        //bindowanie
        bindInvoice();
    }

    /**
     * Obsługa wejść po operacjach
     */
    @Override
    public void onResponse(int request_id, String key) {
        // Each key here must match, character for character, the key a stage 1 call passed to
        // setTarget. "invoice.delete" and "invoices.fkmake" use different prefixes, and any other
        // key is ignored without error.
        if (key.equals("invoice.reload")) {
            //bez akcji
        }else if (key.equals("send.dialog")){
            onSendDialogResponse();
        }else if (key.equals("send.invoice")){
            sendInvoice();
        }else if(key.equals("preview.invoice")){
            previewInvoice();
        }else if(key.equals("share.invoice")){
            onShareResponse();
        }else if (key.equals("invoices.status")){
            applyStatus();
        }else if (key.equals("invoices.label")){
            setLabel();
        }else if (key.equals("invoices.fkmake")){
            //utwórz fakturę FK z pozycji faktury ZO
            makeFromItems();
        }else if (key.equals("invoice.delete")){
            onDeleteResponse();
        }

    }

    // getFileUri
    public final Uri getFileUri(File f) {
        Uri uriPath = null;
        Context context = getContext();
        int buildVer = 0;

        //sprawdź docelową wersję SDK
        try {
            final Context context_get = AppController.instance.getAppContext();
            // buildVer stays 0 if the app context is null or the package lookup fails. The check
            // below treats 0 like a modern target.
            if (context_get != null) buildVer = context_get.getPackageManager().getPackageInfo(context_get.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (final PackageManager.NameNotFoundException e) {}

        if (buildVer >= Build.VERSION_CODES.N || buildVer == 0) uriPath = FileUris.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",f);
        else uriPath = Uri.fromFile(f);
        return uriPath;
    }

    @Override
    public void onMessage(int request_id, String... args) {
        // At least two arguments are required. args[0] and args[1] are passed on, and any further
        // arguments are ignored.
        AppController.instance.showServerMessage(request_id, args[0], args[1]);
    }

}
