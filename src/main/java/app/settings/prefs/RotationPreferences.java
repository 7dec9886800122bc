/*
 * Reads the rotation-lock flag, treating an absent or unreadable value as unlocked.
 */
package app.settings.prefs;

import android.content.Context;

public class RotationPreferences extends BasePreferences {
    private static final String ROTATION_LOCK = "ROTATION_LOCK";

    public static boolean isRotationLocked(Context context) {
    	return getBoolean(context, ROTATION_LOCK, false);
    }
}
