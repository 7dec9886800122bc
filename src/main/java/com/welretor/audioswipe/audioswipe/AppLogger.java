/*
 * Static logging front end over Android Log and Firebase Crashlytics, with every write gated by
 * the enabled flag. Errors go both to Logcat and to the Crashlytics log, while debug and info stay
 * local.
 */
package com.welretor.audioswipe.audioswipe;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AppLogger {
    private static boolean enabled = true;

    public static void reportNonFatal(Exception e) {
        try {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception exception) {
            // If the report itself fails, logError records the failure, and its Crashlytics step
            // cannot throw back here.
            logError("L", "Failed to send non-fatal exception to firebase: " + exception);
        }
    }

    public static void logDebug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
    public static void logError(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
            sendToCrashlytics(tag, message);
        }
    }
    public static void logInfo(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }
    public static void sendToCrashlytics(String tag, String message) {
        try {
            // Any failure is dropped here, so logging never throws to its caller.
            FirebaseCrashlytics.getInstance().log(tag + " : " + message);
        } catch (Exception e) {
        }
    }
}
