/*
 * Application class that builds the dependency graph, sets up the crash screen and the ad SDK at
 * startup, and starts the app's two activities on request. androidInjector returns whatever the
 * injector field holds, which is filled only by the inject call in onCreate or by
 * ActivityInjectorSetter. launchActivity builds an explicit intent from the application context,
 * copies any extras into it, and hands it to the caller's activity to start.
 */
package com.welretor.audioswipe.dagger.components;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.AudioSwipeActivity;
import com.welretor.audioswipe.activities.DashboardActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;

import cat.ereza.customactivityoncrash.config.CaocConfig;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import app.di.subcomponents.ContextModule;

/**
 * Application class. Builds the Dagger component in onCreate and returns the activity injector
 * held in dispatchingActivityInjector from androidInjector().
 */
public class AudioSwipeApplication extends MultiDexApplication implements HasAndroidInjector {

    /**
     * Selects the target screen for launchActivity; a value added here also needs a matching
     * branch there, or it is logged and ignored.
     */
    public enum ActivityType {
        AUDIO_SWIPE,
        DASHBOARD
    }

    /**
     * Package-private so that ActivityInjectorSetter in the same package can assign it; null until
     * onCreate's inject call or a setter call runs.
     */
    DispatchingAndroidInjector<Object> dispatchingActivityInjector;

    private void configureCrashScreen() {
        // Error details are hidden and the boot logo is shown on the crash screen; apply makes
        // these settings take effect.
        CaocConfig.Builder crashScreenConfig = CaocConfig.Builder.create();
        crashScreenConfig.showErrorDetails(false);
        crashScreenConfig.errorDrawable(R.drawable.boot_logo);
        crashScreenConfig.apply();
    }

    @Override
    public DispatchingAndroidInjector<Object> androidInjector() {
        return dispatchingActivityInjector;
    }

    public void launchActivity(AppCompatActivity activity, ActivityType type, Bundle data) {
        // Stays null for a type with no branch; for example a null type fails both comparisons,
        // logs "Unknown activity type: null" and returns without starting anything.
        Intent intent = null;
        if (type == ActivityType.AUDIO_SWIPE) {
            intent = new Intent(this, AudioSwipeActivity.class);
        } else if (type == ActivityType.DASHBOARD) {
            intent = new Intent(this, DashboardActivity.class);
        } else {
            AppLogger.logError("ASApplication", "Unknown activity type: " + type);
        }
        if (intent == null) {
            return;
        }
        // A null bundle simply starts the activity with no extras.
        if (data != null) {
            intent.putExtras(data);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The component is built and seeded right after super.onCreate, before the crash screen and
        // advert setup run.
        DaggerAudioSwipeComponent.Builder builder = DaggerAudioSwipeComponent.builder();
        builder.contextModule(new ContextModule(getApplicationContext()));
        builder.build().inject(this);

        configureCrashScreen();

        // Ad setup failure is logged and reported as non-fatal so startup carries on; the callback
        // only logs the initialisation status.
        try {
            MobileAds.initialize(
                this, status -> AppLogger.logDebug("ASApplication", "Admob initialised: " + status));
        } catch (Exception ex) {
            AppLogger.logError("ASApplication", "Failed to initialise adverts: " + ex);
            AppLogger.reportNonFatal(ex);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
