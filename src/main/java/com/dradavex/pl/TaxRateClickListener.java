/*
 * Opens the tax-rate dictionary when its field is clicked. Once a rate is confirmed, it writes the
 * rate's name into the field and recalculates the fields that depend on it. The click first
 * focuses the field and tells the controller which field is focused. It then shows the dictionary,
 * preselected on the id whose name matches the field's current text. The confirm callback reads
 * the choice from AppController.defaultInstance.dictSelectedId, so it relies on the dialog storing
 * the selection there first; it then runs the VAT recalculation and, after it, the discount
 * recalculation over the same fields.
 */
package com.dradavex.pl;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.dradavex.pl.AppController.EditField;
import com.dradavex.pl.DictionaryLoader.DictionaryKind;

import unnamed.DialogHost;

public class TaxRateClickListener implements View.OnClickListener {

    public final EditText taxRateField;
    public final EditText grossPriceField;
    public final EditText netPriceField;
    public final EditText countField;
    public final EditText discountField;
    public final EditText marginField;
    public final EditText netValueField;
    public final EditText grossValueField;
    public final AppController controller;
    public final boolean grossMode;
    public final boolean vatIncluded;
    public final boolean costMode;
    public final DialogHost host;

    /**
     * The parameters are not in field order: vatIncluded comes between marginField and
     * netValueField, and grossMode and costMode come after grossValueField, so callers passing
     * them positionally must follow this order.
     */
    public TaxRateClickListener(AppController controller,
                                EditText taxRateField,
                                EditText grossPriceField,
                                EditText netPriceField,
                                EditText countField,
                                EditText discountField,
                                EditText marginField,
                                boolean vatIncluded,
                                EditText netValueField,
                                EditText grossValueField,
                                boolean grossMode,
                                boolean costMode,
                                DialogHost host) {
        this.controller = controller;
        this.taxRateField = taxRateField;
        this.grossPriceField = grossPriceField;
        this.netPriceField = netPriceField;
        this.countField = countField;
        this.discountField = discountField;
        this.marginField = marginField;
        this.vatIncluded = vatIncluded;
        this.netValueField = netValueField;
        this.grossValueField = grossValueField;
        this.grossMode = grossMode;
        this.costMode = costMode;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                taxRateField.setText(DictionaryLoader.instance.getNameById(DictionaryKind.taxrates_, AppController.defaultInstance.dictSelectedId));
                // Runs after setText because it reads the new rate from taxRateField.
                AppController.recalcVatFields(
                        controller,
                        grossPriceField,
                        netPriceField,
                        countField,
                        discountField,
                        marginField,
                        taxRateField,
                        vatIncluded,
                        netValueField);
                taxRateField.selectAll();
                // Comes after the VAT step so the discount figures are worked from the prices that
                // step has just updated.
                AppController.recalcDiscountFields(
                        controller,
                        countField,
                        discountField,
                        grossPriceField,
                        netPriceField,
                        netValueField,
                        grossValueField,
                        grossMode,
                        costMode);
            }
        };
        taxRateField.requestFocus();
        AppController.setFocusField(controller, EditField.stvat_);
        // The field's current text is looked up by name so the dialog opens on the rate already
        // shown.
        AppController.defaultInstance.showDictionary(host, DictionaryKind.taxrates_, DictionaryLoader.instance.findIdByName(DictionaryKind.taxrates_, taxRateField.getText().toString()), positive);
    }
}
