/*
 * Wraps Android's MediaStore audio and playlist tables: it builds cursors over the library by
 * album, artist, folder, title, duration, ID and path, and it creates, renames, fills, trims and
 * deletes playlists and deletes songs. A single instance comes from getInstance, which keeps the
 * first Context in a static field that every method uses to reach the ContentResolver. Nearly
 * every public method calls PermissionChecker.ensureStoragePermission and then isStorageGranted;
 * without the grant it logs and returns null, false or -1 (true for playlistContains), while
 * writePlaylist throws. Track queries drop items shorter than the GeneralPreferences threshold and
 * return open cursors the caller owns; countRows closes the cursor it is given.
 */
package app.mediastore;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.PermissionChecker;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.ListItem;

import app.settings.prefs.GeneralPreferences;

import java.util.List;

public class MediaStoreHelper {

    /**
     * Static, so the Context stored by the first getInstance call is the one every method of the
     * single instance uses.
     */
    private static Context context;
    private static MediaStoreHelper instance;

    private MediaStoreHelper(Context c) {
        MediaStoreHelper.context = c;
    }

    /**
     * Lazily creates the singleton; the Context passed on any later call is ignored, so the first
     * caller's Context stays in use.
     */
    public static MediaStoreHelper getInstance(Context c) {
        if (instance == null) {
            instance = new MediaStoreHelper(c);
        }
        return instance;
    }

    /**
     * A null selection deletes every row under the URI; writePlaylist passes a playlist's members
     * URI, which empties that playlist before new items are added.
     */
    private void deleteAllAt(Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(uri, null, null);
    }

    /**
     * The trailing numbers are the column indexes in the returned cursor; adding or reordering an
     * entry shifts every later index for whoever reads it.
     */
    private final String[] fullProjection = new String[]{
            MediaStore.Audio.Media.ALBUM_ID, // 0
            MediaStore.Audio.Media._ID, // 1
            MediaStore.Audio.Media.TRACK, // 2
            MediaStore.Audio.Media.ARTIST, // 3
            MediaStore.Audio.Media.TITLE, // 4
            MediaStore.Audio.Media.ALBUM, // 5
            MediaStore.Audio.Media.DURATION, // 6
            MediaStore.Audio.Media.DATA, // 7
            MediaStore.Audio.Media.YEAR, // 8
            MediaStore.Audio.Media.COMPOSER // 9
    };

    /**
     * Like albumProjection and fileProjection, keeps DURATION, _ID and TITLE at positions 2 to 4,
     * so the three layouts differ only in their first two columns.
     */
    private final String[] artistProjection = new String[]{
            MediaStore.Audio.Media._ID, // 0
            MediaStore.Audio.Media.ARTIST, // 1
            MediaStore.Audio.Media.DURATION, // 2
            MediaStore.Audio.Media._ID, // 3
            MediaStore.Audio.Media.TITLE // 4
    };

    /**
     * Used by queryAlbumSongs; index 0 is ALBUM_ID and index 1 the album name, returned once per
     * track rather than once per album.
     */
    private final String[] albumProjection = new String[]{
            MediaStore.Audio.Media.ALBUM_ID, // 0
            MediaStore.Audio.Media.ALBUM, // 1
            MediaStore.Audio.Media.DURATION, // 2
            MediaStore.Audio.Media._ID, // 3
            MediaStore.Audio.Media.TITLE // 4
    };

    private final String[] fileProjection = new String[]{
            MediaStore.Audio.Media._ID, // 0
            MediaStore.Audio.Media.DATA, // 1
            MediaStore.Audio.Media.DURATION, // 2
            MediaStore.Audio.Media._ID, // 3
            MediaStore.Audio.Media.TITLE // 4
    };

    /**
     * Read by queryPlaylists; index 0 is the playlist ID and index 1 its name.
     */
    private final String[] playlistProjection = new String[]{
            MediaStore.Audio.Playlists._ID, // 0
            MediaStore.Audio.Playlists.NAME // 1
    };

    /**
     * Member rows carry audio columns too, so one cursor gives both the playlist link and the
     * track details. A member row's own _ID numbers that row, so the track's AUDIO_ID is read as _ID.
     */
    private final String[] memberProjection = new String[]{
            MediaStore.Audio.Playlists.Members.AUDIO_ID, // 0
            MediaStore.Audio.Media.ARTIST, // 1
            MediaStore.Audio.Media.TITLE, // 2
            MediaStore.Audio.Playlists.Members.AUDIO_ID + " AS " + MediaStore.Audio.Media._ID, // 3
            MediaStore.Audio.Media.TRACK, // 4
            MediaStore.Audio.Media.ALBUM_ID, // 5
            MediaStore.Audio.Media.ALBUM, // 6
            MediaStore.Audio.Media.DURATION, // 7
            MediaStore.Audio.Media.YEAR, // 8
            MediaStore.Audio.Media.DATA // 9
    };

    /**
     * Inserts all items in one bulkInsert, numbering PLAY_ORDER on from the playlist's last member,
     * so in an empty playlist the first item gets 0 and the third gets 2. A null or empty list
     * returns without touching the playlist and without throwing.
     */
    private void addItemsToPlaylist(List<AudioItem> audioItems,
                                    ContentResolver contentResolver,
                                    Uri playlistUri) throws Exception {
        if (audioItems == null || audioItems.isEmpty()) {
            AppLogger.logDebug("MediaStoreHelper", "No items to add to the playlist. List is null/empty.");
            return;
        }

        // One ContentValues per item in list order, so the list's order becomes the play order.
        ContentValues[] values = new ContentValues[audioItems.size()];
        int firstPlayOrder = 0;
        // Sorted descending so the first row holds the highest PLAY_ORDER; a null cursor or one
        // with no rows leaves firstPlayOrder at 0.
        Cursor members = contentResolver.query(playlistUri, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        if (members != null) {
            if (members.moveToFirst()) {
                // Continues after the current highest: if the last member has PLAY_ORDER 4, three
                // new items get 5, 6 and 7.
                firstPlayOrder = members.getInt(0) + 1;
            }
            // Closed right after the single read, so it is not held open across the bulkInsert.
            members.close();
        }

        for (int i = 0; i < values.length; i++) {
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, firstPlayOrder + i);
            // getId supplies the MediaStore audio _ID that the member row's AUDIO_ID links to.
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioItems.get(i).getId());
        }

        // bulkInsert returns the number of rows inserted; only zero or less counts as failure
        // below, so inserting 2 of 3 items still returns normally.
        int result = contentResolver.bulkInsert(playlistUri, values);
        AppLogger.sendToCrashlytics("MediaStoreHelper", "Items added to playlist: " + result);
        AppLogger.logDebug("MediaStoreHelper", "Items added to playlist: " + result);

        boolean bulkInsertSucceeded = result > 0;

        if (!bulkInsertSucceeded) {
            AppLogger.logError("MediaStoreHelper", "Items could not be added. List contents: ");
            for (AudioItem audioItem : audioItems) {
                AppLogger.logError("MediaStoreHelper", "Not added: " + audioItem.toString());
            }

            // Thrown after every item has been logged; writePlaylist lets it pass to its caller
            // unchanged.
            throw new Exception("Could not add items to the playlist.");
        }
    }

    //
    // Global Media Store Query
    //

    public Cursor queryFullProjection(Uri mediaStoreType) {
        // Unlike the other queries here, this one has no permission check, duration filter,
        // selection or sort order; the caller's URI alone picks the rows, with columns in
        // fullProjection order.
        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.query(
                mediaStoreType,
                fullProjection,
                null,
                null,
                null);
    }

    //
    // Playlist Methods
    //

    /**
     * @param playlistId       - ID of the Playlist.
     * @param audioItems       - List of AudioItems to store
     * @param shouldDeleteList Delete everything in the playlist first
     */
    public void writePlaylist(long playlistId,
                              List<AudioItem> audioItems,
                              boolean shouldDeleteList) throws Exception {
        // ensureStoragePermission runs first and isStorageGranted then decides; here a missing
        // grant throws instead of returning a sentinel value as the other methods do.
        PermissionChecker.ensureStoragePermission(context);
        if (!PermissionChecker.isStorageGranted()) {
            throw new Exception("The user has not granted the Media Store permission yet.");
        }

        // Negative IDs, such as the -1 that getPlaylistId returns for an unknown name, are
        // rejected before any resolver call.
        if (playlistId >= 0) {
            ContentResolver contentResolver = context.getContentResolver();
            // Members URI on the external volume; both the optional delete and the insert below
            // act on this table.
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            Log.i("MediaStoreHelper", String.format("Writing playlist %s", uri));
            // The delete must come first: addItemsToPlaylist then finds no members and numbers the
            // new list from PLAY_ORDER 0, whereas without it the items follow the existing ones.
            if (shouldDeleteList) {
                deleteAllAt(uri);
            }
            // Exceptions from the insert propagate to the caller; a null or empty list leaves the
            // playlist as it was, or empty if it was just cleared.
            addItemsToPlaylist(audioItems, contentResolver, uri);
        } else {
            throw new Exception("The current playlist does not exist.");
        }
    }

    /**
     * @param name base name of the playlist
     * @return new playlist name
     */
    public String createPlaylist(String name) {
        // A missing grant only logs and returns null; no exception is thrown.
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            // Counts attempts; it both supplies the numeric suffix and caps the loop at 100 tries.
            int playlistSuffixCount = 0;
            Uri newPlaylist = null;
            String playlistName = name;

            // Retry with a numbered suffix until the insert succeeds
            while (newPlaylist == null && ((playlistSuffixCount != 100))) {
                try {
                    // The first attempt uses the bare name and later ones append the count plus
                    // one, so for "Mix" the tries are "Mix", "Mix(2)", "Mix(3)" and so on up to
                    // "Mix(100)".
                    if (playlistSuffixCount > 0) {
                        playlistName = name + "(" + (playlistSuffixCount + 1) + ")";
                    }
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Audio.Playlists.NAME, playlistName);

                    // insert returns the new row's URI, or null, which sends the loop round again
                    // with the next suffix.
                    newPlaylist = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);

                    // Incremented after every attempt, so the loop ends once 100 inserts have
                    // returned null.
                    playlistSuffixCount++;
                } catch (Exception e) {
                    // Any exception ends the method at once with null, without trying further
                    // suffixes.
                    AppLogger.reportNonFatal(e);
                    return null;
                }
            }
            // Returns the name actually stored, which may carry a suffix; a later getPlaylistId
            // lookup needs this value rather than the base name.
            if (newPlaylist != null) {
                return playlistName;
            }
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        // Null covers both a missing grant and 100 inserts that all returned null.
        return null;
    }

    /**
     * @param playlistId the playlist ID
     * @return number of rows deleted, -1 if the permission is missing
     */
    public int deletePlaylist(long playlistId) {
        // Stays -1 when the grant is missing, which keeps that case apart from a delete that
        // removed nothing.
        int deleteResult = -1;
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            // Deletes through the playlist's own row URI; an ID with no playlist deletes nothing
            // and returns 0.
            Uri playlistUri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId);
            deleteResult = context.getContentResolver().delete(playlistUri, null, null);
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return deleteResult;
    }

    /**
     * @param audioItemId The ID of Audio Item to remove from the Library
     */
    public boolean deleteSong(long audioItemId) {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            ContentResolver contentResolver = context.getContentResolver();

            if (contentResolver == null) {
                AppLogger.logError("MediaStoreHelper", "Resolver is null.");
                return false;
            }

            // Negative IDs return false without a delete; otherwise success needs at least one
            // removed row, so an ID that is already gone also gives false.
            if (audioItemId >= 0) {
                Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioItemId);
                int rows = contentResolver.delete(songUri, null, null);
                return rows > 0;
            } else {
                AppLogger.logError("MediaStoreHelper", "The current song does not exist in the mediastore.");
                return false;
            }
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
            return false;
        }
    }

    /**
     * @return All songs in the library
     */
    public Cursor queryAlbumSongs() {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            // The preference is multiplied by 1000 to compare with DURATION in milliseconds, so a
            // setting of 30 gives "duration>=30000" and 0 keeps every track with a known duration;
            // rows are tracks sorted by album name ignoring case.
            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    albumProjection,
                    MediaStore.Audio.Media.DURATION + ">=" + (GeneralPreferences.getHideAudioLessThanX(context) * 1000),
                    null,
                    MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE ASC");
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return null;
    }

    /**
     * @param listItem a ListItem representing the Album.
     * @return cursor containing tracks of the Album
     */
    public Cursor queryAlbumTracks(ListItem listItem) {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            // Matches the album by its exact title, bound as an argument; ABS(TRACK) orders by
            // number, so track 2 comes before track 10.
            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fullProjection,
                    MediaStore.Audio.Media.DURATION + ">=" + (GeneralPreferences.getHideAudioLessThanX(context) * 1000) +
                            " AND " + MediaStore.Audio.Media.ALBUM + "=?",
                    new String[]{listItem.getTitle()},
                    "ABS(" + MediaStore.Audio.Media.TRACK + ") ASC");
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return null;
    }

    /**
     * @param order query sort order. "DESC" or "ASC"
     * @return cursor containing all songs, sorted by album
     */
    public Cursor queryAlbumsSorted(String order) {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            // order is appended to the sort clause as it is, so only "ASC", "DESC" or an empty
            // string fit; empty gives SQLite's ascending default.
            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fullProjection,
                    MediaStore.Audio.Media.DURATION + ">=" + (GeneralPreferences.getHideAudioLessThanX(context) * 1000),
                    null,
                    MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE" + " " + order);
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return null;
    }

    /**
     * @param order query sort order. "DESC" or "ASC"
     * @return cursor containing all songs, sorted by artist
     */
    public Cursor queryArtistsSorted(String order) {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            // Same filter and order rule as queryAlbumsSorted with the artist as key; each row is
            // a track, and one artist's tracks have no set order among themselves.
            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fullProjection,
                    MediaStore.Audio.Media.DURATION + ">=" + (GeneralPreferences.getHideAudioLessThanX(context) * 1000),
                    null,
                    MediaStore.Audio.Media.ARTIST + " COLLATE NOCASE" + " " + order);
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return null;


    }

    /**
     * @param order query sort order. "DESC" or "ASC"
     * @return cursor containing all songs, sorted by file duration
     */
    public Cursor queryDurationSorted(String order) {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            // DURATION holds numbers, so "DESC" puts the longest tracks first; the threshold
            // filter has already dropped the short ones.
            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fullProjection,
                    MediaStore.Audio.Media.DURATION + ">=" + (GeneralPreferences.getHideAudioLessThanX(context) * 1000),
                    null,
                    MediaStore.Audio.Media.DURATION + " COLLATE NOCASE" + " " + order);
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }

        return null;
    }

    /**
     * @param order query sort order. "DESC" or "ASC"
     * @return cursor containing all songs, sorted by title
     */
    public Cursor queryTitleSorted(String order) {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            // NOCASE makes the title comparison ignore ASCII case, so "abba" and "ABBA" sort
            // together.
            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fullProjection,
                    MediaStore.Audio.Media.DURATION + ">=" + (GeneralPreferences.getHideAudioLessThanX(context) * 1000),
                    null,
                    MediaStore.Audio.Media.TITLE + " COLLATE NOCASE" + " " + order);
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return null;
    }

    /**
     * @param listItem a ListItem object describing an Artist
     * @return cursor containing songs of the Artist
     */
    public Cursor queryArtistTracks(ListItem listItem) {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            // The artist column must equal the item's title, bound as an argument; tracks come
            // ordered by song title, not by track number.
            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fullProjection,
                    MediaStore.Audio.Media.DURATION + ">=" + (GeneralPreferences.getHideAudioLessThanX(context) * 1000) +
                            " AND " + MediaStore.Audio.Media.ARTIST + "=?",
                    new String[]{listItem.getTitle()},
                    MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");
        } else {
            // Like every query here, a missing grant yields null, so callers must handle a null
            // cursor as well as an empty one.
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return null;
    }

    /**
     * @return cursor item containing all songs in the library
     */
    public Cursor queryArtists() {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            // Returns one row per qualifying track, not one per artist, ordered by artist name; no
            // grouping is done here.
            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    artistProjection,
                    MediaStore.Audio.Media.DURATION + ">=" + (GeneralPreferences.getHideAudioLessThanX(context) * 1000),
                    null,
                    MediaStore.Audio.Media.ARTIST + " COLLATE NOCASE ASC");
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return null;
    }

    /**
     * @param audioId the ID of the audio file to query
     * @return cursor containing the file
     */
    public Cursor queryById(Long audioId) {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            // Matches on _ID with no duration filter, so tracks hidden elsewhere as too short are
            // still found; a null audioId becomes the text "null" and matches no row.
            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fullProjection,
                    MediaStore.Audio.Media._ID + "=?",
                    new String[]{String.valueOf(audioId)},
                    null);
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return null;
    }

    /**
     * @param filePath the absolute path of the file to query
     * @return cursor containing the file
     */
    public Cursor queryByPath(String filePath) {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            // Exact match on the stored path with no duration filter; a path spelled differently
            // from the DATA value finds nothing.
            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fullProjection,
                    MediaStore.Audio.Media.DATA + "=?",
                    new String[]{filePath},
                    MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return null;
    }

    /**
     * Returns how many rows exist in the Cursor object
     *
     * @param cursor the cursor to be counted
     * @return an integer
     */
    public int countRows(Cursor cursor) {
        // Closes the cursor after counting, so callers must not read from it afterwards; a null
        // cursor counts as 0.
        if (cursor != null) {
            int rows = cursor.getCount();
            cursor.close();
            return rows;
        }
        return 0;
    }

    /**
     * @return cursor containing entire library
     */
    public Cursor queryFileNames() {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            // Ordered by DATA, the file path, rather than by title as in the other track queries;
            // the duration filter still applies.
            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fileProjection,
                    MediaStore.Audio.Media.DURATION + ">=" + (GeneralPreferences.getHideAudioLessThanX(context) * 1000),
                    null,
                    MediaStore.Audio.Media.DATA);
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return null;
    }

    /**
     * @param listItem a ListItem object describing a folder
     * @return cursor containing the folder's files, sorted by title
     */
    public Cursor queryFolderTracks(ListItem listItem) {
        PermissionChecker.ensureStoragePermission(context);
        // The primary label, not the title as in the album and artist lookups, is taken as the
        // folder path.
        if (PermissionChecker.isStorageGranted()) {
            // LIKE with "<folder>/%" matches the folder's files and its subfolders', while
            // "/Music/Rock" does not match "/Music/Rockabilly/a.mp3". A % or _ inside the label
            // acts as a wildcard.
            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fullProjection,
                    MediaStore.Audio.Media.DURATION + ">=" + (GeneralPreferences.getHideAudioLessThanX(context) * 1000) +
                            " AND " + MediaStore.Audio.Media.DATA + " like ?",
                    new String[]{listItem.getPrimaryLabel() + "/%"},
                    MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return null;
    }

    /**
     * @param playlistName The name of the Playlist to be searched for
     * @return the playlist ID. -1 if nothing was found
     */
    public int getPlaylistId(String playlistName) {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            String[] projection = new String[]{MediaStore.Audio.Playlists._ID};

            // Exact name match; if several playlists share the name, the first row returned wins,
            // since sorting by that same name cannot order them.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Audio.Playlists.NAME + "=?",
                    new String[]{playlistName},
                    MediaStore.Audio.Playlists.NAME);
            int playlistId = -1;
            if (cursor != null) {
                // On an empty cursor moveToFirst fails and isAfterLast is true, so playlistId
                // stays -1.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // Read as an int; callers receive the same -1 for a name not found and for a
                    // missing grant.
                    playlistId = cursor.getInt(0);
                }
                cursor.close();
            }
            return playlistId;
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
            return -1;
        }
    }

    /**
     * @return cursor containing the playlists
     */
    public Cursor queryPlaylists() {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            return context.getContentResolver().query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    playlistProjection,
                    null,
                    null,
                    MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE ASC");
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return null;
    }

    /**
     * @param listItem a ListItem object describing a playlist
     * @return cursor containing playlist tracks
     */
    public Cursor queryPlaylistMembers(ListItem listItem) {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            // The item's primary label must hold the playlist ID in digits; anything else makes
            // Long.parseLong throw NumberFormatException out of this method.
            long playlistId = Long.parseLong(listItem.getPrimaryLabel());
            // Members come back ordered by track title, not by PLAY_ORDER, so the cursor does not
            // follow the playlist's stored sequence.
            return context.getContentResolver().query(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    memberProjection,
                    null,
                    null,
                    MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return null;

    }

    /**
     * @param playlistId The ID of the Playlist to search
     * @param audioItem  The Audio Item object to look for.
     * @return true if the playlist contains the item, or if the permission is missing
     */
    public boolean playlistContains(long playlistId, AudioItem audioItem) {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

            // Filters the playlist's members by the item's ID; countRows then closes the cursor,
            // and a null cursor counts as not contained.
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    memberProjection,
                    MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?",
                    new String[]{String.valueOf(audioItem.getId())},
                    MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");

            return countRows(cursor) > 0;
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return true;
    }

    /**
     * @param playlistId The ID of the Playlist to save to
     * @param audioItem  The Audio Item object to remove from the Playlist
     * @return true if successfully removed
     */
    public boolean removeFromPlaylist(long playlistId, AudioItem audioItem) {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            AppLogger.logInfo("MediaStoreHelper", "Attempting to remove audio from playlist.");
            ContentResolver contentResolver = context.getContentResolver();

            if (contentResolver == null) {
                AppLogger.logError("MediaStoreHelper", "Resolver is null.");
                return false;
            }

            // Negative IDs are refused before any delete and reported as a playlist that does not
            // exist.
            if (playlistId >= 0) {
                AppLogger.logInfo("MediaStoreHelper", "Playlist exists. Audio Item remove will proceed.");
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
                // Removes every member row with this AUDIO_ID, so an item listed twice goes in one
                // call and both rows count toward the result.
                int rows = contentResolver.delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = " + audioItem.getId(), null);
                return rows > 0;
            } else {
                AppLogger.logError("MediaStoreHelper", "The current playlist does not exist.");
                return false;
            }
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return false;
    }

    /**
     * @param playlistId The playlist to edit
     * @param newName    The new name of the Playlist
     * @return true if successfully renamed
     */
    public boolean renamePlaylist(long playlistId, String newName) {
        PermissionChecker.ensureStoragePermission(context);
        if (PermissionChecker.isStorageGranted()) {
            try {
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.Playlists.NAME, newName);

                // Updates the row whose _ID matches; zero rows, meaning no such playlist, gives
                // false, as does any exception from the update.
                int rows = context.getContentResolver().update(
                        MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                        values,
                        MediaStore.Audio.Playlists._ID + " =? ",
                        new String[]{Long.toString(playlistId)});
                return rows > 0;
            } catch (Exception e) {
                AppLogger.logError("MediaStoreHelper", "Could not rename the new playlist. " + e);
                AppLogger.reportNonFatal(e);
                return false;
            }
        } else {
            AppLogger.logInfo("MediaStoreHelper", "The user has not granted the Media Store permission yet.");
        }
        return false;
    }
}
