/*
 * Static helpers that read and write single values in the app's default SharedPreferences, each
 * wrapping the call in a try/catch so a storage or type error does not reach the caller. Readers
 * return the supplied default when the key is absent or the read throws, and writers commit
 * synchronously; either way a failure is logged and reported as a non-fatal error through
 * AppLogger. The other preference classes extend this one and call these helpers with their own
 * keys and defaults.
 */
package app.settings.prefs;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class BasePreferences {
    private static final String TAG = "BasePreferences";

    /**
     * A key stored under another type makes SharedPreferences throw ClassCastException, which
     * lands in the catch and yields defaultValue.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        int value;
        try {
            value = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
        } catch (Exception e) {
            value = defaultValue;
            AppLogger.logError(TAG, "Error, could not retrieve value. Key: " + key + " " + e);

            AppLogger.reportNonFatal(e);
        }
        return value;
    }

    public static String getString(Context context, String key, String defaultValue) {
        String value;
        try {
            // The default is returned for an absent key; a key holding a non-String value throws
            // instead and reaches the catch, which returns the same default.
            value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
        } catch (Exception e) {
            value = defaultValue;
            AppLogger.logError(TAG, "Error, could not retrieve value. Key: " + key + " " + e);

            AppLogger.reportNonFatal(e);
        }
        return value;
    }

    /**
     * Shorts are kept as ints, so the int read is narrowed: a stored 40000 comes back as -25536,
     * while any value from -32768 to 32767 survives unchanged.
     */
    public static short getShort(Context context, String key, short defaultValue) {
        short value;
        try {
            value = (short) PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
        } catch (Exception e) {
            value = defaultValue;
            AppLogger.logError(TAG, "Error, could not retrieve value. Key: " + key + " " + e);

            AppLogger.reportNonFatal(e);
        }
        return value;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        boolean value;
        try {
            value = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
        } catch (Exception e) {
            value = defaultValue;
            AppLogger.logError(TAG, "Error, could not retrieve value. key:" + key + " " + e);

            AppLogger.reportNonFatal(e);
        }
        return value;
    }

    public static void putInt(Context context, String key, int value) {
        try {
            // commit() writes synchronously on the calling thread rather than queuing the write as
            // apply() would.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
            AppLogger.logInfo(TAG, "Preference Saved: " + key + ":" + value);
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not store the users choice to the settings. " + e);

            AppLogger.reportNonFatal(e);
        }
    }

    public static void putString(Context context, String key, String value) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
            AppLogger.logInfo(TAG, "Preference Saved: " + key + ":" + value);
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not store the users choice to the settings. " + e);

            AppLogger.reportNonFatal(e);
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
            AppLogger.logInfo(TAG, "Preference Saved: " + key + ":" + value);
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not store the users choice to the settings. " + e);

            AppLogger.reportNonFatal(e);
        }
    }
}
