// Stand-in for the analytics service (com.google.firebase.analytics), an outside service that
// can't be run here. It sends and keeps nothing: screens and events only go to the local log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        Log.d("analytics", "screen " + screenName);
    }

    public void logEvent(String name, Bundle params) {
        Log.d("analytics", "event " + name + " " + params);
    }
}
