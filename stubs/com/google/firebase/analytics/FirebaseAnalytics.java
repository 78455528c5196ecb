// Stand-in for Firebase Analytics: events and user properties go to the device log only.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs "name {key=value, ...}"; a null bundle logs an event without parameters. */
    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        // Names go unchecked here; Firebase drops events with invalid names.
        StringBuilder line = new StringBuilder(name).append(" {");
        if (params != null) {
            String sep = "";
            for (String key : params.keySet()) {
                line.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
        }
        Log.i(TAG, line.append('}').toString());
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }
}
