/*
 * Reads the action code bound to each touch gesture, from single and double taps through one- and
 * two-finger swipes in four directions. Each code is stored as a string under its own key and
 * parsed to a short here. A read failure inside BasePreferences already substitutes the default
 * string, and a parse failure is caught locally, logged, reported as non-fatal and replaced by a
 * fallback code. Values therefore have to be decimal strings within short range to be read back as
 * stored.
 */
package app.settings.prefs;

import android.content.Context;

import com.welretor.audioswipe.audioswipe.AppLogger;

/**
 * <B>Control Preferences File:</B>
 *
 * 1.) Single Tap Control (short)
 * 2.) Double Tap Control (short)
 * 3.) Long Press Control (short)
 * 4.) Swipe Up Control (short)
 * 5.) Swipe Down Control (short)
 * 6.) Swipe Left Control (short)
 * 7.) Swipe Right Control (short)
 * 8.) Two Finger Swipe Up Control (short)
 * 9.) Two Finger Swipe Down Control (short)
 * 10.) Two Finger Swipe Left Control (short)
 * 11.) Two Finger Swipe Right Control (short)
 */

public class ControlPreferences extends BasePreferences {
    private static final String TAG = "BasePreferences";
	/**
	 * Preference keys, one per gesture, each holding the action code as a decimal string.
	 */
	private static final String CONTROL_SINGLE_TAP = "control_single_tap";
	private static final String CONTROL_DOUBLE_TAP = "control_double_tap";
	private static final String CONTROL_LONG_PRESS = "control_long_press";
	private static final String CONTROL_SWIPE_UP = "control_swipe_up";
	private static final String CONTROL_SWIPE_DOWN = "control_swipe_down";
	private static final String CONTROL_SWIPE_LEFT = "control_swipe_left";
	private static final String CONTROL_SWIPE_RIGHT = "control_swipe_right";
	private static final String CONTROL_TWO_SWIPE_UP = "control_two_swipe_up";
	private static final String CONTROL_TWO_SWIPE_DOWN = "control_two_swipe_down";
	private static final String CONTROL_TWO_SWIPE_LEFT = "control_two_swipe_left";
	private static final String CONTROL_TWO_SWIPE_RIGHT = "control_two_swipe_right";

    /**
     * Double tap falls back to action 0 both when the key is absent and when the stored text
     * cannot be parsed.
     */
    public static short getDoubleTapAction(Context context) {
    	short action;
    	try {
            // Short.parseShort rejects null, blank text and anything outside -32768..32767 with
            // NumberFormatException, for example "40000" or "abc", and the catch turns all of
            // these into 0.
            action = Short.parseShort(getString(context, CONTROL_DOUBLE_TAP, "0"));
		} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse the double tap short value.");

            AppLogger.reportNonFatal(e);

            // This is the same value as the read default, so a corrupt entry behaves like an unset
            // one.
            action = 0;
		}
    	return action;
    }
    
    /**
     * Long press defaults to action 6 and falls back to 6 on a parse failure too.
     */
    public static short getLongPressAction(Context context) {
    	short action;
    	try {
            // If the key holds a non-string value, getString catches the ClassCastException and
            // returns "6", so this parse still succeeds.
            action = Short.parseShort(getString(context, CONTROL_LONG_PRESS, "6"));
		} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse the long press short value: " + e);

            AppLogger.reportNonFatal(e);

            action = 6;
		}
    	return action;
    } 
    
    /**
     * Single tap defaults and falls back to action 1.
     */
    public static short getSingleTapAction(Context context) {
    	short action;
    	try {
            action = Short.parseShort(getString(context, CONTROL_SINGLE_TAP, "1"));
		} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse the single tap short value.");

            AppLogger.reportNonFatal(e);

            action = 1;
		}
    	return action;
    } 
    
    /**
     * Swipe directions use distinct defaults: up 4, down 5, left 2, right 3, each reused as the
     * parse-failure fallback.
     */
    public static short getSwipeDownAction(Context context) {
    	short action;
    	try {
            action = Short.parseShort(getString(context, CONTROL_SWIPE_DOWN, "5"));
		} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse the swipe down short value: " + e);

            AppLogger.reportNonFatal(e);

            action = 5;
		}
    	return action;
    } 
    
    public static short getSwipeLeftAction(Context context) {
    	short action;
    	try {
            action = Short.parseShort(getString(context, CONTROL_SWIPE_LEFT, "2"));
		} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse the swipe left short value: " + e);

            AppLogger.reportNonFatal(e);

            action = 2;
		}
    	return action;
    } 
    
    public static short getSwipeRightAction(Context context) {
    	short action;
    	try {
            action = Short.parseShort(getString(context, CONTROL_SWIPE_RIGHT, "3"));
		} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse the swipe right short value: " + e);

            AppLogger.reportNonFatal(e);

            action = 3;
		}
    	return action;
    }   
    
    public static short getSwipeUpAction(Context context) {
    	short action;
    	try {
            action = Short.parseShort(getString(context, CONTROL_SWIPE_UP, "4"));
		} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse the swipe up short value: " + e);

            AppLogger.reportNonFatal(e);

            action = 4;
		}
    	return action;
    }
    
    /**
     * Two-finger up and down default to 0, the same code the double tap uses.
     */
    public static short getTwoSwipeDownAction(Context context) {
    	short action;
    	try {
            action = Short.parseShort(getString(context, CONTROL_TWO_SWIPE_DOWN, "0"));
		} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse the two finger swipe down short value: " + e);

            AppLogger.reportNonFatal(e);

            action = 0;
		}
    	return action;
    }
    
    /**
     * An absent two-finger swipe right key yields action 8.
     */
    public static short getTwoSwipeRightAction(Context context) {
    	short action;
    	try {
            action = Short.parseShort(getString(context, CONTROL_TWO_SWIPE_RIGHT, "8"));
		} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse the two finger swipe right short value: " + e);

            AppLogger.reportNonFatal(e);

            action = 0;
		}
    	return action;
    }   
    
    /**
     * An absent two-finger swipe left key yields action 7.
     */
    public static short getTwoSwipeLeftAction(Context context) {
    	short action;
    	try {
            action = Short.parseShort(getString(context, CONTROL_TWO_SWIPE_LEFT, "7"));
		} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse the two finger swipe left short value.");

            AppLogger.reportNonFatal(e);

            action = 0;
		}
    	return action;
    }
    
    public static short getTwoSwipeUpAction(Context context) {
    	short action;
    	try {
            action = Short.parseShort(getString(context, CONTROL_TWO_SWIPE_UP, "0"));
		} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse the two finger swipe up short value: " + e);

            AppLogger.reportNonFatal(e);

            action = 0;
		}
    	return action;
    } 
}
