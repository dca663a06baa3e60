package com.dradavex.pl;

import android.app.Activity;
import android.content.DialogInterface;

// Placeholder until issue 8 writes the list filter dialog into AppController: the call a02_main_
// makes. Issue 8 lets AppController extend nothing again and deletes this file.
public class AppControllerPlaceholder {
    public void showFilterDialog(Activity activity, Object filter, DialogInterface.OnClickListener onOk) {
    }
}
