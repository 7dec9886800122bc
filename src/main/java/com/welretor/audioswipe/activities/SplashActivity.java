/*
 * Startup screen that gates the app on storage access, then briefly binds the audio service before
 * moving on. onCreate asks PermissionChecker for storage access. Once access is known to be held,
 * either at once or through the listener after the system dialog, it registers a bound callback
 * with the shared AudioServiceController and connects. When binding completes, the controller is
 * released and a preference decides whether the dashboard or the main swipe screen opens, after
 * which the splash finishes. The system's permission results come back through
 * onRequestPermissionsResult and are routed to PermissionChecker, which calls the listener set
 * here.
 */
package com.welretor.audioswipe.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.PermissionChecker;
import com.welretor.audioswipe.audioswipe.audio_service.AudioServiceController;
import com.welretor.audioswipe.audioswipe.audio_service.events.MiscEvents;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.dagger.components.AudioSwipeApplication;

import app.callbacks.PermissionListener;
import app.callbacks.SimpleCallback;
import app.settings.prefs.GeneralPreferences;

import dagger.android.AndroidInjection;

public class SplashActivity extends AppCompatActivity {
    MiscEvents miscEvents;

    /**
     * ensureStoragePermission runs first so that, on 6.0 and later without access, the system
     * request is already under way; its answer arrives later through onRequestPermissionsResult,
     * so setting the listener afterwards still catches it.
     */
    private void requestStoragePermission(final SimpleCallback permissionCallback) {
        PermissionChecker.ensureStoragePermission(this);

        if (!PermissionChecker.isStorageGranted()) {
            PermissionChecker.setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionDenied(int requestCode) {
                    // A denial shows an explanation: cancel closes the splash, confirm asks again,
                    // and this listener stays set to receive the next answer.
                    Utils.showConfirmDialog(SplashActivity.this,
                            getString(R.string.please_grant_permission),
                            getString(R.string.storage_permission_reason),
                            new Utils.ConfirmCallback() {
                                @Override
                                public void onCancel() {
                                    finish();
                                }

                                @Override
                                public void onConfirm() {
                                    PermissionChecker.ensureStoragePermission(SplashActivity.this);
                                }
                            });
                }

                @Override
                public void onPermissionGranted(int requestCode) {
                    permissionCallback.onDone();
                }
            });
        } else {
            // Access already recorded as granted, including every version below 6.0, skips the
            // listener and continues straight away.
            permissionCallback.onDone();
        }
    }

    private void onAudioServiceBound() {
        AudioServiceController.getInstance().release();
        openNextScreen();
    }

    private void startAudioService() {
        AudioServiceController audioServiceController = AudioServiceController.getInstance();

        audioServiceController.register(this, () -> onAudioServiceBound());
        audioServiceController.connect(this);
    }

    private void openNextScreen() {
        if (GeneralPreferences.isStartInDashboard(this)) {
            AppLogger.logInfo("SplashActivity", "Booting into the dashboard view.");
            ((AudioSwipeApplication) getApplicationContext()).launchActivity(this,
                    AudioSwipeApplication.ActivityType.DASHBOARD, null);
        } else {
            ((AudioSwipeApplication) getApplicationContext()).launchActivity(this,
                    AudioSwipeApplication.ActivityType.AUDIO_SWIPE, null);
        }

        // finish removes the splash, so going back from the next screen does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, as dagger-android expects for activities.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        requestStoragePermission(this::startAudioService);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        AppLogger.logDebug("SplashActivity", "onRequestPermissionResult: " + requestCode);

        // Only STORAGE_PERMISSION (100) goes to PermissionChecker, which clears its pending flag
        // and notifies the listener; any other code falls back to the default handling.
        switch (requestCode) {
            case PermissionChecker.STORAGE_PERMISSION:
                PermissionChecker.onStoragePermissionResult(permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
