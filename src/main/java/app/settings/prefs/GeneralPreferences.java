/*
 * Reads the app's general options: library filtering flags, full-screen and dashboard display
 * flags, playback behaviour and a few numeric amounts; the only value it writes is the
 * start-in-dashboard flag. Booleans go straight through BasePreferences with per-key defaults. The
 * numeric amounts are stored as strings and parsed with Integer.parseInt, falling back to the same
 * value as the read default when parsing fails.
 */
package app.settings.prefs;

import android.content.Context;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class GeneralPreferences extends BasePreferences {
    private static final String TAG = "BasePreferences";
	/**
	 * Keys prefixed checkbox_ are read as booleans, while the hide-audio, skip, adjustment and
	 * clock-size keys hold numbers as text.
	 */
	private static final String HIDE_ALBUMS_WITH_ONE_SONG = "checkbox_hide_albums_with_one_song";
	private static final String HIDE_ARTISTS_WITH_ONE_SONG = "checkbox_hide_artists_with_one_song";
	private static final String IGNORE_DIR_WITH_NOMEDIA = "checkbox_ignore_dir_with_nomedia_flag";
	private static final String ENABLE_ANALYTICS = "checkbox_enable_analytics";
	private static final String HIDE_AUDIO_LESS_THAN_X = "edittext_hide_audio_less_than_x";
	private static final String ANTI_BURN = "checkbox_anti_screen_burn";
	private static final String DARK_FULL_SCREEN = "checkbox_dark_full_screen";
	private static final String DIM_FULL_SCREEN = "checkbox_dim_full_screen";
	private static final String START_IN_FULL_SCREEN = "checkbox_start_in_fullscreen";
	private static final String SHOW_CLOCK_ON_FULLSCREEN = "checkbox_show_clock_on_dashboard";
	private static final String AUDIO_SKIP_AMOUNT = "audio_skip_amount";
	private static final String AUDIO_PROGRESS_SELECTION = "checkbox_audio_progress_selectable";
	private static final String AUDIO_ADJUSTMENT_AMOUNT = "audio_adjustment_amount";
	private static final String ENABLE_MEDIA_ROUTING = "checkbox_enable_media_routing";
	private static final String PLAY_ON_LAUNCH = "checkbox_play_on_launch";
	private static final String START_IN_DASHBOARD = "checkbox_start_in_dashboard";
	private static final String DASHBOARD_CLOCK_SIZE = "dashboard_clock_size";

    /**
     * Checks first so a commit, and its log line, only happens when the flag is currently true;
     * calling this when the flag is already false writes nothing.
     */
    public static void clearStartInDashboard(Context context) {
        if (isStartInDashboard(context)) {
            setStartInDashboard(context, false);
        }
    }

    /**
     * Parses the stored text as an int: "abc" or "12.5" fails Integer.parseInt and gives 0, and a
     * non-string value under the key makes getString return "0" first.
     */
    public static int getHideAudioLessThanX(Context context) {
    	int value;
    	try {
    		value = Integer.parseInt(getString(context, HIDE_AUDIO_LESS_THAN_X, "0"));
		} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse integer for getting audio greater than x: " + e);
            AppLogger.reportNonFatal(e);

            // Default to 0
            value = 0;
		}

    	return value;
    }
    
    /**
     * A stored "15000" is returned as 15000; an absent key returns 30000 through the read default,
     * and unparsable text returns 30000 through the catch.
     */
    public static int getAudioSkipAmount(Context context) {
    	int value;
    	try {
    		value = Integer.parseInt(getString(context, AUDIO_SKIP_AMOUNT, "30000"));
    	} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse the audio skip amount integer: " + e);
            AppLogger.reportNonFatal(e);

            // Default to 30000
    		value = 30000;
    	}
    	
    	return value;
    }
    
    /**
     * Same string-to-int scheme as above, with 2 as both the read default and the fallback.
     */
    public static int getDashboardClockSize(Context context) {
    	int value;
    	try {
    		value = Integer.parseInt(getString(context, DASHBOARD_CLOCK_SIZE, "2"));
    	} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse the audio adjustment integer: " + e);
            AppLogger.reportNonFatal(e);

            // Default to 2
            value = 2;
    	}
    	
    	return value;
    }
    
    /**
     * Default and fallback are both 2; text outside int range, such as "3000000000", also fails
     * parsing and gives 2.
     */
    public static int getAudioAdjustmentAmount(Context context) {
    	int value;
    	try {
    		value = Integer.parseInt(getString(context, AUDIO_ADJUSTMENT_AMOUNT, "2"));
    	} catch (Exception e) {
            AppLogger.logError(TAG, "Could not parse the volume adjustment integer: " + e);
            AppLogger.reportNonFatal(e);

            // Default to 2
            value = 2;   
    	}
    		
    	return value;
    }
    
	/**
	 * Boolean getters each pass their own default: true for ignoring nomedia folders, analytics,
	 * selectable progress, dark and dim full screen, the dashboard clock and media routing; false
	 * for the rest.
	 */
	public static boolean isHideAlbumsWithOneSong(Context context) {
		return getBoolean(context, HIDE_ALBUMS_WITH_ONE_SONG, false);
	}

    public static boolean isHideArtistsWithOneSong(Context context) {
        return getBoolean(context, HIDE_ARTISTS_WITH_ONE_SONG, false);
    }

    public static boolean isIgnoreDirWithNomediaFlag(Context context) {
        return getBoolean(context, IGNORE_DIR_WITH_NOMEDIA, true);
    }

	public static boolean isAnalyticsEnabled(Context context) {
		return getBoolean(context, ENABLE_ANALYTICS, true);
	}
	
	public static boolean isAntiScreenBurn(Context context) {
		return getBoolean(context, ANTI_BURN, false);
	}

	public static boolean isAudioProgressSelectable(Context context) {
		return getBoolean(context, AUDIO_PROGRESS_SELECTION, true);
	}

	public static boolean isDarkFullScreen(Context context) {
		return getBoolean(context, DARK_FULL_SCREEN, true);
	}

	public static boolean isStartInDashboard(Context context) {
		return getBoolean(context, START_IN_DASHBOARD, false);
	}

	public static boolean isClockShownOnDashboard(Context context) {
		return getBoolean(context, SHOW_CLOCK_ON_FULLSCREEN, true);
	}

	public static boolean isDimFullScreen(Context context) {
		return getBoolean(context, DIM_FULL_SCREEN, true);
	}

	public static boolean isStartInFullscreen(Context context) {
		return getBoolean(context, START_IN_FULL_SCREEN, false);
	}

	public static boolean isMediaRoutingEnabled(Context context) {
		return getBoolean(context, ENABLE_MEDIA_ROUTING, true);
	}

	public static boolean isPlayOnLaunch(Context context) {
		return getBoolean(context, PLAY_ON_LAUNCH, false);
	}

    /**
     * Writes with commit(), so the write is done on the calling thread before this returns.
     */
    public static void setStartInDashboard(Context context, boolean shouldStart) {
        putBoolean(context, START_IN_DASHBOARD, shouldStart);
    }
}
