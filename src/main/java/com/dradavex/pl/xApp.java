/*
 * Stores the application context in a static field when the Application is created; getAppContext
 * returns null before that.
 */
package com.dradavex.pl;

import android.app.Application;
import android.content.Context;

public class xApp extends Application {
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
