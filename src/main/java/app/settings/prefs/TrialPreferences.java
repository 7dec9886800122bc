/*
 * Tracks trial and access state: a swipe counter that starts at 200, flags for ad-based and
 * unlimited access, and a random user id created once and then reused.
 */
package app.settings.prefs;

import android.content.Context;

import java.util.UUID;

public class TrialPreferences extends BasePreferences {
	private static final String AD_ACCESS = "AD_ACCESS";
	private static final String TRIAL_SWIPES = "TRIAL_SWIPES";
	private static final String UNLIMITED_ACCESS = "UNLIMITED";
	private static final String USER_UUID = "USER_UUID";

	/**
	 * Generates a random version-4 UUID string and saves it before returning it, so later
	 * getUserUuid calls find it stored.
	 */
	private static String createUserUUID(Context context) {
		String s = UUID.randomUUID().toString();
		putString(context, USER_UUID, s);
		return s;
	}
	
	public static int getTrialSwipes(Context context) {
		return getInt(context, TRIAL_SWIPES, 200);
	}

	public static String getUserUuid(Context context) {
		String uuid = getString(context, USER_UUID, "");

	    if (uuid.isEmpty()) {
            uuid = createUserUUID(context);
        }

        return uuid;
	}

	public static boolean isTrialUnused(Context context) {
		// True only at exactly 200: after one decrement (199) or addTrialSwipes(context, 5) (205)
		// it returns false, and resetTrialSwipes makes it true again.
		return (getTrialSwipes(context) == 200);
	}
	
	public static void addTrialSwipes(Context context, int add) {
		putInt(context, TRIAL_SWIPES, getTrialSwipes(context) + add);
	}
	
	public static boolean isAdAccess(Context context) {
		return getBoolean(context, AD_ACCESS, false);
	}

	public static boolean isUnlimited(Context context) {
		return getBoolean(context, UNLIMITED_ACCESS, false);
	}

	public static void decrementTrialSwipes(Context context) {
		// No lower bound is applied, so decrementing from 0 stores -1.
		putInt(context, TRIAL_SWIPES, getTrialSwipes(context) - 1);
	}

	public static void resetTrialSwipes(Context context) {
		putInt(context, TRIAL_SWIPES, 200);
	}
	

	public static void setAdAccess(Context context, boolean hasAccess) {
		putBoolean(context, AD_ACCESS, hasAccess);
	}

	public static void setUnlimited(Context context, boolean isUnlimited) {
		putBoolean(context, UNLIMITED_ACCESS, isUnlimited);
	}
}
