// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no package
// registry here serves. Written from this project's callers (AppLogger); only the members they
// call exist. Nothing is sent anywhere: what it is given is kept in the log (android.util.Log).
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics(stand-in)";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recordException", throwable);
    }

    public void log(String message) {
        Log.i(TAG, message);
    }
}
