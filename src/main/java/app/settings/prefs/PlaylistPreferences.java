/*
 * Stores the sizes and visibility of the most-played and recently-played playlists. Limits default
 * to 25 and the setters never store one below 1, and both visibility flags default to shown.
 */
package app.settings.prefs;

import android.content.Context;

public class PlaylistPreferences extends BasePreferences {
	private static final String MOST_PLAYED_PLAYLIST_LIMIT = "MOST_PLAYED_PLAYLIST_LIMIT";
	private static final String RECENTLY_PLAYED_PLAYLIST_LIMIT = "RECENTLY_PLAYED_PLAYLIST_LIMIT";
	private static final String SHOW_MOST_PLAYED_PLAYLIST = "SHOW_MOST_PLAYED_PLAYLIST";
	private static final String SHOW_RECENTLY_PLAYED_PLAYLIST = "SHOW_RECENTLY_PLAYED_PLAYLIST";

	/**
	 * The limit methods and the visibility setters are static synchronized, so they serialise on
	 * the PlaylistPreferences class lock; the two visibility getters are not synchronized.
	 */
	public static synchronized int getMostPlayedLimit(Context context) {
		return getInt(context, MOST_PLAYED_PLAYLIST_LIMIT, 25);
	}

	public static synchronized int getRecentlyPlayedLimit(Context context) {
		return getInt(context, RECENTLY_PLAYED_PLAYLIST_LIMIT, 25);
	}

	public static boolean isMostPlayedShown(Context context) {
		return getBoolean(context, SHOW_MOST_PLAYED_PLAYLIST, true);
	}

	public static boolean isRecentlyPlayedShown(Context context) {
		return getBoolean(context, SHOW_RECENTLY_PLAYED_PLAYLIST, true);
	}

	public static synchronized void setMostPlayedLimit(Context context, int limit) {
		// Clamps zero or negative input: a limit of 0 or -5 is saved as 1, while 10 is saved
		// unchanged.
		if (limit <= 0) limit = 1;
		putInt(context, MOST_PLAYED_PLAYLIST_LIMIT, limit);
	}

	public static synchronized void setMostPlayedShown(Context context, boolean isVisible) {
		putBoolean(context, SHOW_MOST_PLAYED_PLAYLIST, isVisible);
	}

	public static synchronized void setRecentlyPlayedLimit(Context context, int limit) {
		if (limit <= 0) limit = 1;
		putInt(context, RECENTLY_PLAYED_PLAYLIST_LIMIT, limit);
	}

	public static synchronized void setRecentlyPlayedShown(Context context, boolean isVisible) {
		putBoolean(context, SHOW_RECENTLY_PLAYED_PLAYLIST, isVisible);
	}
}
