/*
 * Persists the music list sort order as a text name and converts it to and from the SortOrder
 * enum. getSortOrder maps a stored name back to a constant, and setSortOrder maps a constant to
 * its name. Title is used whenever a name or constant has no mapping.
 */
package app.settings.prefs;

import android.content.Context;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class SortPreferences extends BasePreferences {
    private static final String TAG = "BasePreferences";
    private static final String MUSIC_SORT = "MUSIC_SORT";

    private static String readSortName(Context context) {
        return getString(context, MUSIC_SORT, "Title");
    }

    private static void writeSortName(Context context, String sortName) {
        putString(context, MUSIC_SORT, sortName);
    }

    public static SortOrder getSortOrder(Context context) {
        SortOrder sort;
        String sortName;

        // Get the sort order string from settings
        sortName = readSortName(context);

        // Matching is exact and case-sensitive: "album", or any other unlisted name, falls to
        // default and yields TITLE with an error logged.
        switch (sortName) {
            case "Album":
                sort = SortOrder.ALBUM;
                break;
            case "Artist":
                sort = SortOrder.ARTIST;
                break;
            case "Title":
                sort = SortOrder.TITLE;
                break;
            case "Length":
                sort = SortOrder.LENGTH;
                break;
            case "Random":
                sort = SortOrder.RANDOM;
                break;
            default:
                sort = SortOrder.TITLE;

                AppLogger.logError(TAG, "Error, Invalid sort (" + sortName + ") - sorting list by Title.");
        }

        return sort;
    }

    public static void setSortOrder(Context context, SortOrder sort) {
        String sortName;

        // Switching on a null sort throws NullPointerException before any write.
        switch (sort) {
            case ALBUM:
                sortName = "Album";
                break;
            case ARTIST:
                sortName = "Artist";
                break;
            case TITLE:
                sortName = "Title";
                break;
            case LENGTH:
                sortName = "Length";
                break;
            case RANDOM:
                sortName = "Random";
                break;
            // These two constants have no stored name, so saving either writes "Title" and a later
            // getSortOrder returns TITLE.
            case SPECIFIC_ALBUM:
            case SPECIFIC_ARTIST:
            default:
                // Save the default value instead
                sortName = "Title";

                AppLogger.logError(TAG, "Sort does not conform to a sort type (" + sort + ") - saving default value instead.");
        }

        writeSortName(context, sortName);
    }

    /**
     * Only the first five constants survive a save and reload.
     */
    public enum SortOrder {
        ALBUM,
        ARTIST,
        TITLE,
        LENGTH,
        RANDOM,
        SPECIFIC_ALBUM,
        SPECIFIC_ARTIST
    }
}
