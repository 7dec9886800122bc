package app.ui.helpers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welretor.audioswipe.audioswipe.AppLogger;
import app.settings.prefs.TrialPreferences;

/**
 * Wraps Firebase Analytics; each call catches and logs its own failures.
 */
public class AnalyticsHelper {

    private static AnalyticsHelper instance;
    private FirebaseAnalytics analytics;

    /**
     * Public, so instances other than the shared one can exist.
     */
    public AnalyticsHelper(Context context) {
        initAnalytics(context);
    }

    public static AnalyticsHelper getInstance(Context context) {
        // Only the first caller's context is used.
        if (instance == null) {
            instance = new AnalyticsHelper(context);
        }
        return instance;
    }

    /**
     * Creates an instance of the analytics class.
     */
    private void initAnalytics(Context context) {
        try {
            // If this fails, analytics stays null, and every later call fails inside its own try
            // and is only logged.
            analytics = FirebaseAnalytics.getInstance(context);
            // Ties events to the user UUID stored in trial preferences.
            analytics.setUserId(TrialPreferences.getUserUuid(context));
        } catch (Exception e) {
            AppLogger.logError("FirebaseHelper", "Could not create analytics: " + e);
        }
    }

    /**
     * Toggles if analytics should be enabled or not.
     *
     * @param enabled whether analytics should be enabled.
     */
    public void setEnabled(boolean enabled) {
        try {
            analytics.setAnalyticsCollectionEnabled(enabled);
        } catch (Exception e) {
            AppLogger.logError("FirebaseHelper", "Failed to toggle analytics to: " + enabled + ": " + e);
        }
    }

    /**
     * Sets the PIRATE user property.
     *
     * @param app the value of the PIRATE user property.
     */
    public void logPirate(String app) {
        try {
            analytics.setUserProperty("PIRATE", app);
        } catch (Exception e) {
            AppLogger.logError("FirebaseHelper", "Could not log the pirate: " + e);
        }
    }

    /**
     * Logs a purchase event.
     *
     * @param item the item they purchased.
     */
    public void logPurchase(String item) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
            analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
        } catch (Exception e) {
            AppLogger.logError("FirebaseHelper", "Could not log the purchase: " + item);
        }
    }
}
