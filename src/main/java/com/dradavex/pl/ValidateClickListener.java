package com.dradavex.pl;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.dradavex.pl.AppController.EditField;
import com.dradavex.pl.DictionaryLoader.DictionaryKind;

import unnamed.DialogHost;

public class ValidateClickListener implements View.OnClickListener {

    public final EditText taxRateField;
    public final EditText grossField;
    public final EditText netField;
    public final EditText vatField;
    public final EditText discountField;
    public final EditText unitPriceField;
    public final EditText vatAmountField;
    public final EditText discountAmountField;
    public final AppController controller;
    public final boolean grossMode;
    public final boolean vatIncluded;
    public final boolean netMode;
    public final DialogHost host;

    public ValidateClickListener(AppController controller,
                                 EditText taxRateField,
                                 EditText grossField,
                                 EditText netField,
                                 EditText vatField,
                                 EditText discountField,
                                 EditText unitPriceField,
                                 boolean vatIncluded,
                                 EditText vatAmountField,
                                 EditText discountAmountField,
                                 boolean grossMode,
                                 boolean netMode,
                                 DialogHost host) {
        this.controller = controller;
        this.taxRateField = taxRateField;
        this.grossField = grossField;
        this.netField = netField;
        this.vatField = vatField;
        this.discountField = discountField;
        this.unitPriceField = unitPriceField;
        this.vatIncluded = vatIncluded;
        this.vatAmountField = vatAmountField;
        this.discountAmountField = discountAmountField;
        this.grossMode = grossMode;
        this.netMode = netMode;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                taxRateField.setText(DictionaryLoader.instance.getNameById(DictionaryKind.taxrates_, AppController.defaultInstance.dictSelectedId));
                AppController.recalcVatFields(
                        controller,
                        grossField,
                        netField,
                        vatField,
                        discountField,
                        unitPriceField,
                        taxRateField,
                        vatIncluded,
                        vatAmountField);
                taxRateField.selectAll();
                AppController.recalcDiscountFields(
                        controller,
                        vatField,
                        discountField,
                        grossField,
                        netField,
                        vatAmountField,
                        discountAmountField,
                        grossMode,
                        netMode);
            }
        };
        taxRateField.requestFocus();
        AppController.setFocusField(controller, EditField.stvat_);
        AppController.defaultInstance.showDictionary(host, DictionaryKind.taxrates_, DictionaryLoader.instance.findIdByName(DictionaryKind.taxrates_, taxRateField.getText().toString()), positive);
    }
}
