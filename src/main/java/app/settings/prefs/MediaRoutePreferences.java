package app.settings.prefs;

import android.content.Context;

import com.welretor.audioswipe.audioswipe.AppLogger;

/**
 * 
 * 
 * <B>Media Route Preferences File:</B> CHOSEN_MEDIA_BUTTON_RECEIVER ->
 * String
 * 
 */

public class MediaRoutePreferences extends BasePreferences {
    private static final String TAG = "BasePreferences";
	private static final String CHOSEN_MEDIA_BUTTON_RECEIVER = "CHOSEN_MEDIA_BUTTON_RECEIVER";

	/**
	 * Get the chosen media route.
	 * @param context Context
	 * @return String - the media route.
	 */
	public static String getMediaButtonReceiver(Context context) {
		// Falls back to this app's own package, so an unset route and a reset route read the same.
		return getString(context, CHOSEN_MEDIA_BUTTON_RECEIVER, context.getPackageName());
	}

	/**
	 * Reset the media route to this app's own package.
	 * @param context Context
	 */
	public static void resetMediaRoute(Context context) {
        AppLogger.logDebug(TAG, "Resetting the media route.");
		putString(context, CHOSEN_MEDIA_BUTTON_RECEIVER, context.getPackageName());
	}

	/**
	 * Set the media route.
	 * @param context Context
	 * @param packageName String - the name of the package
	 */
	public static void setMediaRoute(Context context, String packageName) {
        AppLogger.logDebug(TAG, "Saving media route: " + packageName);
		// The name is stored as given. No check is made that the package exists.
		putString(context, CHOSEN_MEDIA_BUTTON_RECEIVER, packageName);
	}
}
