// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no package
// registry here serves. Written from this project's callers (AnalyticsHelper); only the members
// they call exist. Nothing is sent anywhere: what it is given is kept in the log (android.util.Log).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics(stand-in)";
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId: " + id);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "setAnalyticsCollectionEnabled: " + enabled);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty: " + name + " = " + value + collectionNote());
    }

    /**
     * Events are only logged here, and still logged while collection is disabled; the library
     * records nothing while collection is off.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent: " + name + " " + params + collectionNote());
    }

    private String collectionNote() {
        return collectionEnabled ? "" : " (collection disabled)";
    }

    public static class Event {
        public static final String PURCHASE = "purchase";

        protected Event() {
        }
    }

    public static class Param {
        public static final String ITEM_NAME = "item_name";

        protected Param() {
        }
    }
}
