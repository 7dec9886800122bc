/*
 * Process-wide holder of storage permission state that asks for access from whatever context needs
 * it and reports the answer to one listener. ensureStoragePermission is the entry point. Below 6.0
 * it marks access granted; otherwise it checks the current grant and, if access is missing, either
 * asks the system from an activity or sends the user to the main activity from a service or
 * application context. The activity must pass its onRequestPermissionsResult for
 * STORAGE_PERMISSION into onStoragePermissionResult, which clears the pending flag and calls the
 * listener. All state is static, so the last listener set receives every later answer.
 */
package com.welretor.audioswipe.audioswipe;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.AudioSwipeActivity;
import com.welretor.audioswipe.audioswipe.util.Utils;

import app.callbacks.PermissionListener;

public class PermissionChecker {
    /**
     * Request code shared by the system request and the listener callbacks; activities use it to
     * route results here.
     */
    public static final int STORAGE_PERMISSION = 100;

    /**
     * Set while a request dialog is outstanding so repeated calls do not stack requests; cleared
     * only when a result arrives.
     */
    private static boolean requestPending;
    /**
     * Becomes true below 6.0 or when a check finds access already held; once true,
     * ensureStoragePermission does nothing.
     */
    private static boolean storageGranted;

    private static PermissionListener permissionListener;

    private static boolean hasPermission(Context context, String name) {
        return (ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isStorageGranted() {
        return storageGranted;
    }

    /**
     * From Android 8.0 both read and write are required, from 4.1 read alone, and earlier versions
     * always count as granted.
     */
    private static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return (hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            return true;
        }
    }

    private static boolean isActivityContext(Context context) {
        return (context instanceof AppCompatActivity);
    }

    private static boolean isApplicationContext(Context context) {
        return (context instanceof Application);
    }

    private static boolean isRuntimePermissionRequired() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    private static boolean isStorageDenied(String permission, int grantResult) {
        return (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                grantResult == PackageManager.PERMISSION_DENIED);
    }

    private static boolean isStorageGrantedResult(String permission, int grantResult) {
        return (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                grantResult == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean isServiceContext(Context context) {
        return (context instanceof Service);
    }

    /**
     * A non-activity context cannot show the system dialog, so the user is told by toast and
     * AudioSwipeActivity is opened in a new task, which Android requires when starting an activity
     * from outside one.
     */
    private static void openAppForPermission(Context context) {
        try {
            AppLogger.logInfo("ASPermissionChecker",
                    "(Service) Moving user to application so that they can grant" +
                    " the relevant permissions.");

            Utils.showToast(context, context.getString(
                    R.string.please_grant_permission), true);

            Intent intent = new Intent();
            intent.setClass(context, AudioSwipeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.logError("ASPermissionChecker",
                    "Could not open Audio Swipe.");
        }
    }

    /**
     * A denial and a grant both reach the listener with STORAGE_PERMISSION as the request code.
     */
    private static void onStorageDenied() {
        AppLogger.logInfo("ASPermissionChecker",
                "The user has denied the READ_EXTERNAL_STORAGE permission.");
        if (permissionListener != null) {
            permissionListener.onPermissionDenied(STORAGE_PERMISSION);
        }
    }

    private static void onStorageGranted() {
        AppLogger.logInfo("ASPermissionChecker",
                "The user has granted the READ_EXTERNAL_STORAGE permission.");
        if (permissionListener != null) {
            permissionListener.onPermissionGranted(STORAGE_PERMISSION);
        }
    }

    public static void onStoragePermissionResult(String[] permissions, int[] grantResults) {
        AppLogger.logDebug("ASPermissionChecker", "onStoragePermissionResult.");
        requestPending = false;

        // Only the READ_EXTERNAL_STORAGE entry decides: the loop stops at the first one and
        // reports grant or denial, so a write result never reaches the listener. Example: [WRITE
        // granted, READ denied] skips WRITE and reports a denial. An empty array, as after a
        // cancelled dialog, reports nothing but still clears requestPending.
        for (int n = 0; n < permissions.length; ++n) {
            AppLogger.logDebug("ASPermissionChecker",
                    "PERMISSION GRANTED: " + permissions[n]);

            if (isStorageGrantedResult(permissions[n], grantResults[n])) {
                onStorageGranted();
                break;
            } else if (isStorageDenied(permissions[n], grantResults[n])) {
                onStorageDenied();
                break;
            }
        }
    }

    private static void requestStoragePermissionFor(Context context) {
        if (!hasStoragePermission(context)) {
            // With a request already pending nothing happens, and the listener waits for that
            // first result.
            if (!requestPending) {
                if (isActivityContext(context)) {
                    AppLogger.logDebug("ASPermissionChecker",
                            "Activity requesting permission.");
                    requestPending = true;
                    requestPermissionFromActivity((AppCompatActivity) context);
                } else if (isServiceContext(context)            ||
                           isApplicationContext(context)) {
                    AppLogger.logDebug("ASPermissionChecker",
                            "Service requesting permission.");
                    openAppForPermission(context);
                } else {
                    // Contexts that are neither an AppCompatActivity, a Service nor an Application
                    // are only logged.
                    AppLogger.logError("ASPermissionChecker",
                            "Unknown context: " + context);
                }
            }
        } else {
            // storageGranted is set here from a successful check; a grant through the dialog is
            // reported to the listener and is picked up here on the next ensureStoragePermission
            // call.
            storageGranted = true;
        }
    }

    private static void requestPermissionFromActivity(AppCompatActivity activity) {
        // The requested set matches hasStoragePermission: read and write from 8.0, read alone
        // before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityCompat.requestPermissions(activity, new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE }, STORAGE_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(activity, new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE }, STORAGE_PERMISSION);
        }
    }

    public static void ensureStoragePermission(Context context) {
        if (!storageGranted) {
            if (isRuntimePermissionRequired()) {
                AppLogger.logInfo("ASPermissionChecker",
                        "User is running v6.0+. Checking runtime permissions.");
                requestStoragePermissionFor(context);
            } else {
                AppLogger.logInfo("ASPermissionChecker",
                        "User is running a version lower than 6.0." +
                        " Runtime checks skipped.");
                storageGranted = true;
            }
        }
    }

    public static void setPermissionListener(PermissionListener listener) {
        // Replaces any previous listener; null silences the callbacks, since both notify paths
        // check for it.
        permissionListener = listener;
    }
}
