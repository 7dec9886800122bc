/*
 * Holds the first-launch flag and the visibility of the Rate Us menu item, both defaulting to true
 * when nothing is stored. hideRateUsMenuItem writes false, after which isRateUsMenuItemShown
 * returns false.
 */
package app.settings.prefs;

import android.content.Context;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class UserPreferences extends BasePreferences {
    private static final String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";
    private static final String SHOW_RATE_US_MENU_ITEM = "SHOW_RATE_US_MENU_ITEM";
    private static final String TAG = "UserPreferences";

    public static void hideRateUsMenuItem(Context context) {
        AppLogger.logInfo(TAG, "Hiding the 'Rate Us' menu item");
        putBoolean(context, SHOW_RATE_US_MENU_ITEM, false);
    }

    public static boolean isFirstLaunch(Context context) {
        return getBoolean(context, IS_FIRST_LAUNCH, true);
    }

    public static boolean isRateUsMenuItemShown(Context context) {
        return getBoolean(context, SHOW_RATE_US_MENU_ITEM, true);
    }
}
