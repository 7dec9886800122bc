package com.welretor.audioswipe.audioswipe.audio_player;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.Album;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.AudioItemFactory;
import com.welretor.audioswipe.models.ListItem;

import app.mediastore.MediaStoreHelper;
import app.settings.prefs.GeneralPreferences;
import app.settings.prefs.SortPreferences;
import app.audio.db.DatabaseHelper;
import app.ui.helpers.AlbumArtUris;
import app.callbacks.AudioItemsListener;
import app.tasks.RemoveAudioTask;
import app.tasks.RemoveDuplicatesTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

/**
 * Manages the audio queue and retrieves audio items from the media store.
 * All audio queries return the {@link AudioItem} data.
 */
@SuppressWarnings("deprecation")
public class AudioLibrary {
    private static final String TAG = "AudioLibrary";

    /**
     * reset() clears this field, so the next getInstance builds a new object with a new seed.
     */
    private static AudioLibrary instance;
    private RemoveDuplicatesTask removeDuplicatesTask;
    private ArrayList<AudioItem> audioList;

    private int audioIndex = 0;

    /**
     * Preferences to open the app with.
     */
    private SortPreferences.SortOrder sortType;
    /**
     * This records the last in-memory sort applied to the queue. It is separate from sortType,
     * which selects the media store query.
     */
    private SortPreferences.SortOrder currentSort = SortPreferences.SortOrder.TITLE;
    private boolean sortAscending = true;
    private boolean queryAscending = true;
    /**
     * Stays -1 only if seed generation fails. Otherwise it holds the value from Random.nextInt, so
     * it lies in int range.
     */
    private long seed = -1;

    /**
     * Manages the callbacks related to changes in the {@link #audioList}.
     */
    private static QueueListener listener;

    /**
     * Interface for queue-related callbacks.
     */
    public interface QueueListener {
        /**
         * Called when the queue becomes empty or non-empty.
         * @param isEmpty true if the queue is now empty
         */
        void onEmptyStateChanged(boolean isEmpty);
    }

    /**
     * Singleton pattern to ensure only one instance of this class exists.
     */
    public static synchronized AudioLibrary getInstance() {
        // Synchronized so that concurrent first calls cannot create two instances.
        if (instance == null) {
            instance = new AudioLibrary();
        }
        return instance;
    }

    /**
     * Private constructor to enforce the Singleton pattern.
     * Generates a random seed for shuffling audio items.
     */
    private AudioLibrary() {
        generateSeed();
    }

    /**
     * Callback method called when the Remove Duplicates Task completes.
     * <p>
     * Logs the result and shows the user a toast message.
     *
     * @param activity The calling activity.
     * @param success  Whether the duplicates were successfully removed.
     */
    private void onDuplicatesRemoved(Activity activity, boolean success) {
        AppLogger.logInfo(TAG, "Remove duplicates completed successfully=" +  success);
        // Clearing the task lets removeDuplicates start a new run. While it is set, further
        // requests are only logged.
        removeDuplicatesTask = null;
        Utils.showToast(activity, activity.getString(success ? R.string.duplicates_removed : R.string.could_not_remove_duplicates), false);
    }

    /**
     * Callback method called after scanning a media file.
     * <p>
     * If the URI is not null, creates an {@link AudioItem} from the URI.
     * </p>
     *
     * @param context       The context used to query the audio item from the URI.
     * @param audioListener The listener to notify when the audio item is ready.
     * @param path          The path of the scanned media file.
     * @param uri           The URI of the scanned media file.
     */
    private void onMediaScanned(Context context, AudioItemsListener audioListener, String path, Uri uri) {
        AppLogger.logDebug(TAG, "MediaScanner Processed: " + path);
        AppLogger.logDebug(TAG, "URI: " + uri);

        AudioItem audioItem = null;

        // When the URI is null or the lookup fails, the listener still receives a one-element
        // array whose element is null.
        if (uri != null) {
            audioItem =createAudioItemFromUri(context, uri);
        } else {
            AppLogger.logError(TAG, "Audio Uri is null. Cannot proceed.");
        }

        if (audioListener != null) {
            audioListener.onItemsReady(new AudioItem[]{audioItem});
        }
    }

    /**
     * Adds an audio item to a specified playlist if it is not already present.
     *
     * @param context      The context used to interact with the media store.
     * @param playlistId   The ID of the playlist to which the audio item will be added.
     * @param playlistName The name of the playlist, for the toast.
     * @param audioItem    The audio item to add to the playlist.
     */
    private void addToPlaylist(Context context, long playlistId, String playlistName, AudioItem audioItem) {
        MediaStoreHelper mediaStoreHelper = MediaStoreHelper.getInstance(context);

        // The existing membership check prevents adding the same item to a playlist twice.
        boolean itemExists = mediaStoreHelper.playlistContains(playlistId, audioItem);

        if (itemExists) {
            AppLogger.logInfo(TAG, "Item has already been added to the playlist.");
            Utils.showToast(context, context.getString(R.string.item_exists_in_playlist, audioItem.getTitle(), playlistName), true);
            return;
        }

        try {
            ArrayList<AudioItem> singleList = new ArrayList<>();
            singleList.add(audioItem);

            // writePlaylist takes a list, so the single item is wrapped. false is passed for the
            // flag that addSongsToPlaylist forwards as smartPlaylist.
            mediaStoreHelper.writePlaylist(playlistId, singleList, false);

            Utils.showToast(context, context.getString(R.string.added_to_playlist_param, audioItem.getTitle(), playlistName), false);
        } catch (Exception e) {
            Utils.showToast(context, context.getString(R.string.could_not_add_to_playlist), false);
        }
    }

    /**
     * Creates a new favourites playlist and verifies its name if necessary.
     *
     * @param context      The application context.
     * @param playlistName The name of the playlist to create.
     * @return int         The ID associated with the newly created playlist.
     */
    private int createFavouritesPlaylist(Context context, String playlistName) throws Exception {
        MediaStoreHelper mediaStoreHelper = MediaStoreHelper.getInstance(context);
        // The returned key may differ from the requested name, which is why
        // renameFavouritesIfNeeded compares them.
        String playlistKey = mediaStoreHelper.createPlaylist(playlistName);

        if (playlistKey != null) {
            int playlistId = mediaStoreHelper.getPlaylistId(playlistKey);

            // A negative ID means the new playlist could not be found. 0 passes this check, but
            // renamePlaylist rejects it.
            if (playlistId >= 0) {
                renameFavouritesIfNeeded(context, playlistName, playlistId, playlistKey);
                return playlistId;
            } else {
                AppLogger.logError(TAG, "Could not retrieve the new favourites playlist, ID: " + playlistId);
                Utils.showToast(context, context.getString(R.string.failed_to_add_to_favourites), true);
                // The toast is shown here before throwing. addToFavourites passes the exception on
                // to its caller.
                throw new Exception("Could not add to the favourites playlist. ID = " + playlistId);
            }
        } else {
            throw new Exception("Could not create the favourites playlist.");
        }
    }

    /**
     * Builds a list of albums from the given audio item cursor.
     *
     * @param context         The context used to fetch strings.
     * @param audioItemCursor The cursor containing the audio item data.
     * @param addAll          True if an "All Albums" category should be added to the result.
     * @return an ArrayList containing the newly created albums, or null if the cursor is null or an exception occurs.
     */
    private ArrayList<Album> buildAlbums(Context context, Cursor audioItemCursor, boolean addAll) {
        try {
            String allString = context.getString(R.string.all_albums);
            if (audioItemCursor != null) {
                AudioItem currentAudioItem;
                Album currentAlbum, allAlbums;
                // The LinkedHashMap keeps first-seen order, so "All Albums" comes first when
                // requested. Albums are keyed by name, so two albums that share a name merge, and
                // the merged album keeps the ID of the first track seen.
                LinkedHashMap<String, Album> albums = new LinkedHashMap<>();

                if (addAll) {
                    // -100L is the ID of the aggregate album. getPlaylistAlbums and
                    // getAudioItemsByIds use the same ID.
                    allAlbums = new Album(-100L, allString);
                    albums.put(allString, allAlbums);
                }

                HashMap<Integer, String> blacklist = DatabaseHelper.getInstance(context).getAudioBlacklist();

                for (audioItemCursor.moveToFirst(); !audioItemCursor.isAfterLast(); audioItemCursor.moveToNext()) {
                    currentAudioItem = cursorToAudioItem(audioItemCursor);

                    String audioItemKey = blacklist.get((int) currentAudioItem.getId());
                    // A track is hidden only when the blacklist has a non-empty entry for its
                    // media store ID and that entry equals the track's title. An ID whose stored
                    // title differs from the current one stays included.
                    boolean isIncluded = audioItemKey == null || audioItemKey.isEmpty() || !audioItemKey.equals(currentAudioItem.getTitle());

                    if (isIncluded) {
                        currentAlbum = albums.get(currentAudioItem.getAlbumName());

                        if (currentAlbum == null) {
                            currentAlbum = new Album(currentAudioItem.getAlbumId(), currentAudioItem.getAlbumName());
                            albums.put(currentAlbum.getName(), currentAlbum);
                        }

                        currentAlbum.addAudioItem(currentAudioItem);

                        if (addAll) {
                            // Every included track is added both to its own album and to the
                            // aggregate.
                            allAlbums = albums.get(allString);
                            allAlbums.addAudioItem(currentAudioItem);
                        }
                    }
                }

                // The cursor is closed here after the whole result has been read.
                audioItemCursor.close();

                return new ArrayList<>(albums.values());

            } else {
                AppLogger.logError(TAG, "Audio Item Cursor is null!");
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "Failed to read the column index. " + e);
        }
        // Returns null for a null cursor and for any exception, including a missing column
        // reported by getColumnIndexOrThrow.
        return null;
    }

    /**
     * Renames the favourites playlist if its name doesn't match the expected name in resources.
     *
     * @param context      The application context.
     * @param expectedName The name to use if the playlist needs to be renamed.
     * @param playlistId   The ID of the playlist.
     * @param playlistKey  The key of the playlist, compared with the expected name.
     */
    private void renameFavouritesIfNeeded(Context context, String expectedName, int playlistId, String playlistKey) {
        if (!playlistKey.equals(expectedName)) {
            AppLogger.logDebug(TAG, "Renaming the favourites playlist from: " + playlistKey + " to " + expectedName);
            renamePlaylist(context, playlistId, expectedName);
        }
    }

    /**
     * Converts the cursor list into AudioItem list.
     *
     * @param audioItemCursor The cursor containing the audio item data.
     * @return an AudioItem containing the audio item from the cursor.
     */
    private AudioItem cursorToAudioItem(Cursor audioItemCursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so
        // every query passed in must project ALBUM_ID, _ID, TRACK, TITLE, ARTIST, ALBUM, DURATION
        // and YEAR. DATA is looked up with the non-throwing getColumnIndex.
        long albumId = audioItemCursor.getLong(audioItemCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ID));
        long mediaStoreId = audioItemCursor.getLong(audioItemCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        int trackNumber = audioItemCursor.getInt(audioItemCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));
        String trackName = audioItemCursor.getString(audioItemCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        String artist = audioItemCursor.getString(audioItemCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        String album = audioItemCursor.getString(audioItemCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
        // The duration is kept only as its formatted string; sortByDuration compares these
        // strings by length first, so they order as times.
        String duration = Utils.formatTime(
                audioItemCursor.getLong(audioItemCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
        String year = audioItemCursor.getString(audioItemCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));
        String path = audioItemCursor.getString(audioItemCursor.getColumnIndex(MediaStore.Audio.Media.DATA));

        return AudioItemFactory.createAudioItem(albumId, mediaStoreId, trackNumber, trackName, artist,
                album, duration, year, path);
    }


    /**
     * Converts the cursor list into {@link AudioItem}s.
     *
     * @param context         The context used to interact with the media store.
     * @param audioItemCursor The cursor containing the audio item data.
     * @return an ArrayList containing the newly created items, or null if the cursor is null or an exception occurs.
     */
    private ArrayList<AudioItem> cursorToAudioList(Context context, Cursor audioItemCursor) {
        try {
            if (audioItemCursor != null) {
                AudioItem audioItem;
                ArrayList<AudioItem> audioItems = new ArrayList<>();

                HashMap<Integer, String> blacklist = DatabaseHelper.getInstance(context).getAudioBlacklist();
                for (audioItemCursor.moveToFirst(); !audioItemCursor.isAfterLast(); audioItemCursor.moveToNext()) {
                    // Add any audio items that are not blacklisted to the list
                    audioItem = cursorToAudioItem(audioItemCursor);

                    String audioItemKey = blacklist.get((int) audioItem.getId());
                    boolean isIncluded = audioItemKey == null || audioItemKey.isEmpty() || !audioItemKey.equals(audioItem.getTitle());

                    if (isIncluded) {
                        audioItems.add(audioItem);
                    }
                }
                // The result keeps the cursor's order, minus blacklisted tracks. An empty cursor
                // gives an empty list rather than null.
                audioItemCursor.close();

                return audioItems;
            } else {
                AppLogger.logError(TAG, "Audio Item Cursor is null!");
            }

        } catch (Exception e) {
            AppLogger.logError(TAG, "Failed to read the column index. " + e);
        }
        return null;
    }

    /**
     * Renames the specified playlist with the given name.
     *
     * @param context  Context used to rename the playlist.
     * @param playlistId ID of the playlist to be renamed.
     * @param newName    New name of the playlist.
     * @return boolean   true if renaming was successful, false otherwise.
     */
    private boolean renamePlaylist(Context context, long playlistId, String newName) {
        String error = null;
        // ID 0 is rejected along with negative IDs.
        if (playlistId <= 0L) {
            error = "Playlist ID is less than 0.";
        } else if (newName == null || newName.isEmpty()) {
            error = "Name is null or empty.";
        }

        if (error != null) {
            AppLogger.logError(TAG, error);
            return false;
        }

        AppLogger.logInfo(TAG, "User requested normal playlist to be renamed.");
        return MediaStoreHelper.getInstance(context).renamePlaylist(playlistId, newName);
    }

    /**
     * Updates the audio index and logs the change for debugging.
     *
     * @param newAudioIndex the new index to set for the current audio.
     */
    private void updateAudioIndex (int newAudioIndex) {
        audioIndex = newAudioIndex;
        AppLogger.logDebug(TAG, "New audio index: " + audioIndex);
    }

    /**
     * Sets up the queue listener.
     * Use this to read changes to {@link #audioList}
     *
     * @param queueListener listener to set.
     */
    public static void setQueueListener(QueueListener queueListener) {
        listener = queueListener;
    }

    /**
     * Sets the queue to be populated by the specified ArrayList of {@link AudioItem}s.
     *
     * @param currentList The new ArrayList of {@link AudioItem}s to set as the queue.
     */
    private void setAudioList(ArrayList<AudioItem> currentList) {
        audioList = currentList;
        if (listener != null) {
            // The listener is told the empty state on every assignment, even when it did not
            // change. A null list counts as empty.
            listener.onEmptyStateChanged(audioList == null || audioList.size() == 0);
        }
    }

    /**
     * Retrieves an audio item by its unique media store ID from the MediaStore database.
     * If the audio item does not exist, it removes the associated statistics from the database.
     *
     * @param activity    The activity used to interact with the MediaStore and database.
     * @param mediaStoreId The unique ID of the audio item in the MediaStore.
     * @return The AudioItem corresponding to the given ID, or null if not found.
     */
    private AudioItem getAudioItemById(Activity activity, Long mediaStoreId) {
        try {
            ArrayList<AudioItem> audioItems = cursorToAudioList(
                    activity,
                    MediaStoreHelper.getInstance(activity).queryById(mediaStoreId)
            );

            // The first match is used. A failed query or a track removed from the library (which
            // cursorToAudioList leaves out) keeps its statistics.
            if (audioItems != null && audioItems.size() > 0) {
                return audioItems.get(0);
            } else if (audioItems != null && !DatabaseHelper.getInstance(activity).getAudioBlacklist().containsKey(mediaStoreId.intValue())) {
                // A missing item is taken to mean the track was deleted from the media store, so
                // its statistics are removed.
                AppLogger.logInfo(TAG, "Audio no longer exists in the media store. Removing the statistics for the item.");
                DatabaseHelper.getInstance(activity).removeAudioStats(mediaStoreId);
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not retrieve the audio item based on the ID. " + e);
        }

        return null;
    }

    /**
     * Get the current position and retrieve its corresponding {@link AudioItem}.
     *
     * @return the {@link AudioItem} at the current position.
     */
    public AudioItem getCurrentAudioItem() {
        try {
            if (audioList != null) {
                // Ensure that the index is within bounds of the list
                if (audioIndex >= audioList.size()) {
                    AppLogger.logError(TAG, "Audio became out of sync? Correcting the position.");
                    audioIndex = audioList.size() - 1;
                }

                if (audioList.size() > 0) {
                    // After clearQueue (index -1) the first song added becomes the current one.
                    audioIndex = Math.max(audioIndex, 0);
                    return audioList.get(audioIndex);
                } else {
                    AppLogger.logInfo(TAG, "No songs are currently queued.");
                }
            } else {
                AppLogger.logError(TAG, "Current audio list is null.");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            AppLogger.logError(TAG, "Index is out of bounds: " + e);
        }
        return null;
    }

    /**
     * Retrieves the total number of audio items currently in the queue.
     *
     * @return int The total number of audio items in the queue.
     */
    public int getQueueSize() {
        return (audioList != null) ? audioList.size() : 0;
    }

    /**
     * Returns the current {@link SortPreferences.SortOrder} type of the queue.
     *
     * @return A {@link SortPreferences.SortOrder}.
     */
    public SortPreferences.SortOrder getSortType() {
        return currentSort;
    }

    /**
     * Swaps two elements in the {@link #audioList} at the specified positions and adjusts the index.
     *
     * @param firstPosition The position of the first element to be swapped.
     * @param secondPosition The position of the second element to be swapped.
     */
    public void swapQueueItems(int firstPosition, int secondPosition) {
        try {
            Collections.swap(getInstance().getAudioList(), firstPosition, secondPosition);
            // A swap is treated here as a move from the first position to the second, and the
            // index is adjusted on that basis.
            adjustIndexAfterMove(firstPosition, secondPosition);
        } catch (Exception e) {
            AppLogger.logError(TAG, "Failed to swap audio items. " + e);
        }
    }

    /**
     * Retrieves the first artist {@link ListItem} from the available artist {@link ListItem}s.
     *
     * @param context The context used to query the media store and access the artist data.
     * @return The first artist {@link ListItem} in the list.
     */
    public ListItem getFirstArtistItem(Context context) {
        // Throws IndexOutOfBoundsException when there are no artists.
        return getArtistItems(context).get(0);
    }

    /**
     * Adjust the current position of the queue after a song has been deleted.
     * Ensures that the index remains consistent when a song is removed.
     *
     * @param removedPosition The position of the song that was removed.
     */
    public void adjustIndexAfterRemoval(int removedPosition) {
        AppLogger.logInfo(TAG, "mCurrentAudioIndex: " + audioIndex + " removedIndex: " + removedPosition);

        // For example, with the index at 5, removing position 2 leaves the same item at 4.
        if (removedPosition < audioIndex) {
            // If the removed index is before the current index, decrement the current index
            audioIndex--;
            AppLogger.logInfo(TAG, "Index corrected: " + audioIndex);

        }
        else if (removedPosition == audioIndex) {
            if (audioIndex > 0) {
                audioIndex--;
                AppLogger.logInfo(TAG, "Index corrected: " + audioIndex);
            } else {
                AppLogger.logInfo(TAG, "Current index is already at " + audioIndex);
            }
        }

        if (getAudioList().isEmpty() && listener != null) {
            listener.onEmptyStateChanged(true);
        }
    }

    /**
     * Retrieves a list of albums corresponding to a given {@link ListItem}.
     * Returns a list of corresponding albums, or null if the list item is null or an error occurs.
     *
     * @param activity            The activity to use to query the database for albums.
     * @param folderListItem      The folder list item to filter albums by.
     * @return an ArrayList of albums corresponding to the given folder list item, or null if an error occurs.
     */
    public ArrayList<Album> getFolderAlbums(Activity activity, ListItem folderListItem) {
        if (folderListItem != null) {
            MediaStoreHelper mediaStoreHelper = MediaStoreHelper.getInstance(activity);
            return buildAlbums(activity, mediaStoreHelper.queryFolderTracks(folderListItem), true);
        } else {
            AppLogger.logError(TAG, "Folder list item is null.");
        }
        return null;
    }

    /**
     * Adjust the current position of the queue after a song has been moved.
     * Ensures that the index remains consistent when a song is moved.
     *
     * @param positionOne The position of the song that was moved from.
     * @param positionTwo The position of the song that was moved to.
     */
    public void adjustIndexAfterMove(int positionOne, int positionTwo) {
        AppLogger.logInfo(TAG, "mCurrentAudioIndex: " + audioIndex + " From: " + positionOne + " To: " + positionTwo);

        // Worked examples with the current index at 4. Moving 2 to 6 shifts the current item down,
        // so the index becomes 3. Moving 7 to 1 shifts it up, so the index becomes 5. Moving 4 to
        // 8 falls to the third branch, so the index becomes 8. A move that neither crosses nor
        // touches the current index leaves it alone.
        if (positionOne < audioIndex && positionTwo >= audioIndex) {
            // Moving a song from a low index to a high index?
            // Decrement the current index
            audioIndex--;
            AppLogger.logInfo(TAG, "Index corrected: " + audioIndex);
        }
        else if (positionOne > audioIndex && positionTwo <= audioIndex) {
            // Moving a song from a high index to a low index?
            // Increment the current index
            audioIndex++;
            AppLogger.logInfo(TAG, "Index corrected: " + audioIndex);
        }
        else if (positionOne == audioIndex) {
            // Current song was moved from index to another index?
            updateAudioIndex(positionTwo);
            AppLogger.logInfo(TAG, "Index corrected: " + audioIndex);
        } else {
            AppLogger.logInfo(TAG, "Index does not need correcting.");
        }
    }

    /**
     * Retrieves the list of folder paths from the MediaStore and returns them as an ArrayList
     * of {@link ListItem} objects.
     *
     * @param activity The context to use for resolving the MediaStore query.
     * @return an ArrayList of {@link ListItem} objects containing the folder information.
     */
    public ArrayList<ListItem> getFolderNames(Activity activity) {
        AppLogger.logInfo(TAG, "Getting the current folder names.");
        ArrayList<ListItem> folders = new ArrayList<>();

        try {
            Cursor folderCursor = MediaStoreHelper.getInstance(activity).queryFileNames();
            String currentPath;
            String currentFolder;
            String folderName;
            HashMap<String, Integer> seen = new HashMap<>();
            HashMap<Integer, String> blacklist = DatabaseHelper.getInstance(activity).getAudioBlacklist();
            int mediaStoreId;
            int pathIndex = folderCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int titleIndex = folderCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);

            for (folderCursor.moveToFirst(); !folderCursor.isAfterLast(); folderCursor.moveToNext()) {
                currentPath = folderCursor.getString(pathIndex);
                // The track's _ID is read as an int so it can be looked up in the blacklist, whose
                // keys are Integer.
                mediaStoreId = folderCursor.getInt(folderCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String currentTitle = folderCursor.getString(titleIndex);
                if (currentPath != null && !currentPath.isEmpty()) {
                    // The folder is the path up to the last separator, and the display name is its
                    // last segment. For example, "/a/b/song.mp3" gives the folder "/a/b" and the
                    // name "b". A path with no separator makes substring(0, -1) throw, so the loop
                    // stops and the folders collected so far are returned unsorted.
                    currentFolder = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
                    folderName = currentFolder.substring(currentFolder.lastIndexOf(File.separator) + 1);

                    // Create a new ListItem object for each folder name
                    // and add it to the folders list

                    // Ensure that the item is not blacklisted
                    String audioKey = blacklist.get(mediaStoreId);
                    boolean excludeItem = audioKey != null && !audioKey.isEmpty() && audioKey.equals(currentTitle);

                    if (!excludeItem) {
                        // Folders are deduplicated by full path, so two folders with the same last
                        // segment appear as two entries with different primary labels.
                        if (seen.get(currentFolder) == null) {
                            seen.put(currentFolder, 1);
                            // The title holds the folder's last segment, and the primary label
                            // holds its full path.
                            ListItem listItem = new ListItem(-1, folderName);
                            listItem.setPrimaryLabel(currentFolder);
                            folders.add(listItem);
                        }
                    }
                }
            }

            folderCursor.close();
            // Folders are sorted case-insensitively by their display name, not by their full path.
            Collections.sort(folders, new Comparator<ListItem>() {
                @Override
                public int compare(ListItem folderItem1, ListItem folderItem2) {
                    return folderItem1.getTitle().compareToIgnoreCase(folderItem2.getTitle());
                }
            });

        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not populate the artists list." + e);
        }
        return folders;
    }
    
    /**
     * Creates an AudioItem from a given URI by querying the MediaStore for the associated audio item.
     *
     * @param context The context whose MediaStore will be used to query the audio item.
     * @param uri     The URI of the audio item to retrieve from the MediaStore.
     * @return        A new AudioItem from the URI, or null if the AudioItem could not be created from the URI.
     */
    public AudioItem createAudioItemFromUri(Context context, Uri uri) {
        // cursorToAudioList applies the blacklist, so a blacklisted track's URI yields null here.
        Cursor audioItemCursor = MediaStoreHelper.getInstance(context).queryFullProjection(uri);
        ArrayList<AudioItem> audioItems;
        AudioItem audioItem = null;

        String error = null;
        if (audioItemCursor == null) {
            error = "Could not create an AudioItem from the Uri.";
        } else {
            audioItems = cursorToAudioList(context, audioItemCursor);

            if (audioItems == null || audioItems.size() <= 0) {
                error = "No Audio Items are available.";
            } else {
                AppLogger.logInfo(TAG, "Success! Found the new AudioItem.");
                audioItem = audioItems.get(0);
            }
        }

        if (error != null) {
            AppLogger.logError(TAG, error);
        }

        return audioItem;
    }

    /**
     * Gets the next song index in the queue based on the specified index.
     * Returns the index of the next audio item in the queue after the index, if the current index is at the end of the queue then return first index, if the current index is before the queue then return 0
     *
     * @return An integer representing the index one greater than the input index.
     */
    public int getNextIndex(int selectedIndex) {
        // Wraps past the end to 0. For example, with 3 items, 2 gives 0, and -5 becomes -4 and so
        // gives 0. A null list always gives 0.
        selectedIndex ++;
        if (audioList == null) {
            selectedIndex = 0;
        } else if(selectedIndex >= audioList.size()) {
            selectedIndex = 0;
        } else if(selectedIndex < 0) {
            selectedIndex = 0;
        }
        return selectedIndex;
    }

    /**
     * Gets the previous index in the queue based on the given index.
     * Returns the index of the previous audio item in the queue, or the last index in the queue if the current index is at the start.
     * Returns 0 if the queue is empty.
     *
     * @return The index of the previous audio item in the queue.
     */
    public int getPreviousIndex(int selectedIndex) {
        // Only the lower bound wraps. For example, with 3 items, 0 gives 2, while 5 gives 4
        // unchanged. A null or empty list gives 0.
        selectedIndex --;
        if (audioList == null || audioList.size() == 0) {
            selectedIndex = 0;
        } else if(selectedIndex < 0) {
            selectedIndex = audioList.size() - 1;
        }
        return selectedIndex;
    }

    /**
     * Retrieves a list of audio items from the MediaStore based on the given directory path.
     *
     * @param context The context to use for resolving the MediaStore query.
     * @param directoryStr The directory path to query.
     * @return An ArrayList of {@link AudioItem} objects representing the audio items found in the directory, or null if an error occurs.
     */
    public ArrayList<AudioItem> getAudioItemsByQuery(Context context, String directoryStr) {
        MediaStoreHelper storeHelper = MediaStoreHelper.getInstance(context);
        Cursor audioItemCursor = storeHelper.queryByPath(directoryStr);
        return cursorToAudioList(context, audioItemCursor);
    }

    /**
     * Retrieves the next {@link ListItem} for the next artist from the list of {@link ListItem}s returned by getArtistItems().
     * Returns the next {@link ListItem} in the order of artist names.
     *
     * @return The ListItem for the next artist in the order of artist names.
     */
    public ListItem getNextArtistItem(Context context) {
        AudioItem audioItem = getCurrentAudioItem();
        if (audioItem == null) {
            return getFirstArtistItem(context);
        }

        ArrayList<ListItem> artistList = getArtistItems(context);
        boolean takeNext = false;

        // Returns the entry right after the current artist. If that artist is last in the list or
        // not in it at all, the loop ends and the first artist is returned.
        for (ListItem artistItem : artistList) {
            if (audioItem.getArtist().equals(artistItem.getTitle())) {
                takeNext = true;
                AppLogger.logDebug(TAG, "Found the current artist.");
            } else if (takeNext) {
                return artistItem;
            }
        }

        AppLogger.logDebug(TAG, "Could not find the current or next artist (returning first).");
        return getFirstArtistItem(context);
    }

    /**
     * Gets the next song in the queue based on the current index.
     * Returns the {@link AudioItem} of the next audio item in the queue after the index, or the first audio item in the queue if the current index is at the end of the queue.
     * Returns null if the queue is null.
     *
     * @return The {@link AudioItem} of the next audio item in the queue.
     */
    public AudioItem getNextAudioItem() {
        if (audioList != null) {
            int nextAudioItemIndex = getNextIndex(getAudioIndex());
            // On an empty, non-null list, getNextIndex returns 0 and get(0) throws
            // IndexOutOfBoundsException.
            return audioList.get(nextAudioItemIndex);
        } else {
            AppLogger.logError(TAG, "Current audio list is null.");
        }
        return null;
    }

    /**
     * Retrieves the songs in a given playlist, grouped by album.
     *
     * @param activity The context to use for resolving the MediaStore query.
     * @param playlistListItem The {@link ListItem} representing the playlist to be queried.
     * @return an ArrayList of {@link Album}s containing the songs in the playlist, or null if an error occurs.
     */
    public ArrayList<Album> getPlaylistAlbums(Activity activity, ListItem playlistListItem) {
        AppLogger.logInfo(TAG, "Getting the playlist song list.");
        ArrayList<Album> playlistAlbums = null;
        String error = "Playlist list item is null.";

        if (playlistListItem != null) {
            try {
                Cursor playlistCursor = MediaStoreHelper.getInstance(activity).queryPlaylistMembers(playlistListItem);

                if (playlistCursor != null) {
                    AudioItem audioItem;
                    Album currentAlbum;
                    // Unlike buildAlbums, albums here are keyed by album ID, and playlist members
                    // are not filtered by the blacklist.
                    LinkedHashMap<Long, Album> albums = new LinkedHashMap<>();

                    Album allAlbums = new Album(-100L, activity.getString(R.string.all_albums));
                    albums.put(-100L, allAlbums);

                    for (playlistCursor.moveToFirst(); !playlistCursor.isAfterLast(); playlistCursor.moveToNext()) {
                        audioItem = cursorToAudioItem(playlistCursor);
                        currentAlbum = albums.get(audioItem.getAlbumId());

                        if (currentAlbum == null) {
                            currentAlbum = new Album(audioItem.getAlbumId(), audioItem.getAlbumName());
                            albums.put(currentAlbum.getId(), currentAlbum);
                        }

                        currentAlbum.addAudioItem(audioItem);
                        allAlbums = albums.get(-100L);
                        allAlbums.addAudioItem(audioItem);
                    }

                    playlistCursor.close();
                    playlistAlbums = new ArrayList<>(albums.values());
                    error = null;
                } else {
                    error = "Audio Item Cursor is null!";
                }
            } catch (Exception e) {
                error = "Failed to read the column index. " + e;
            }
        }

        if (error != null) {
            AppLogger.logError(TAG, error);
        }

        return playlistAlbums;
    }
    /**
     * Retrieves a list of playlists from the MediaStore and returns them as an ArrayList of {@link ListItem} objects.
     *
     * @return an ArrayList of {@link ListItem} objects containing the playlist information.
     */
    public ArrayList<ListItem> getPlaylists(Activity activity) {
        AppLogger.logInfo(TAG, "Getting playlists.");
        ArrayList<ListItem> playlists = new ArrayList<>();

        try {
            Cursor playlistCursor = MediaStoreHelper.getInstance(activity).queryPlaylists();

            String playlistName;
            long playlistId;

            for (playlistCursor.moveToFirst(); !playlistCursor.isAfterLast(); playlistCursor.moveToNext()) {

                playlistId = playlistCursor.getLong(playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
                playlistName = playlistCursor.getString(playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
                if (playlistName != null) {
                    ListItem listItem = new ListItem(-1, playlistName);
                    // The playlist ID is stored as a decimal string in the primary label. Other
                    // methods read it back with Long.parseLong.
                    listItem.setPrimaryLabel(playlistId + "");
                    playlists.add(listItem);
                }
            }
            playlistCursor.close();
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not populate the playlists list." + e);
        }

        return playlists;
    }


    /**
     * Retrieves the previous {@link ListItem} for the previous artist from the list of {@link ListItem}s returned by getArtistItems().
     * Returns the previous {@link ListItem} in the order of artist names.
     *
     * @return the {@link ListItem} for the previous artist in the order of artist names.
     */
    public ListItem getPreviousArtistItem(Context context) {
        AudioItem audioItem = getCurrentAudioItem();
        ArrayList<ListItem> artistList = getArtistItems(context);

        // getArtistItems always returns a list, possibly empty. If it is empty, getFirstArtistItem
        // throws IndexOutOfBoundsException.
        if (audioItem == null || artistList == null || artistList.size() == 0) {
            return getFirstArtistItem(context);
        }

        int previousIndex = 0;

        for (int i = 0; i < artistList.size(); i++) {
            if (audioItem.getArtist().equals(artistList.get(i).getTitle())) {
                // A match at position 0 gives -1, which wraps to the last artist below. No match
                // leaves 0, which selects the first artist.
                previousIndex = i - 1;
                break;
            }
        }

        if (previousIndex == -1) {
            previousIndex = artistList.size() - 1;
        }

        return artistList.get(previousIndex);
    }

    /**
     * Gets the {@link AudioItem} at the specified index in the queue.
     * Returns the {@link AudioItem} at the specified index, or null if the queue is empty or the index is out of bounds.
     *
     * @param index The index of the {@link AudioItem} to get.
     * @return The {@link AudioItem} at the specified index in the queue.
     */
    public AudioItem getAudioItemAt(int index) {
        if (audioList != null && audioList.size() > 0 && index < audioList.size() && index >= 0) {
            return audioList.get(index);
        } else {
            String error;
            if (audioList != null && audioList.size() > 0) {
                error = "Index is out of bounds: " + index + "/" + audioList.size();
            } else {
                error = "Current audio list is null or empty. Cannot get item at index: " + index;
            }

            AppLogger.logError(TAG, error);
            return null;
        }
    }

    /**
     * Retrieves the current list of {@link AudioItem} objects.
     *
     * @return An ArrayList of {@link AudioItem} objects representing the current list of audio items.
     */
    public ArrayList<AudioItem> getAudioList() {
        return audioList;
    }

    /**
     * Initialises the Audio Library.
     *
     * @param activity The context to use for updating the library.
     */
    public void initialiseLibrary(Context activity) {
        try {
            getInstance().reloadAudioList(activity, false);
            // When the library is empty or unreadable, getCurrentAudioItem returns null and
            // getTitle throws. The catch below handles that case.
            AppLogger.logInfo(TAG, "Starting audio path: " + getInstance().getCurrentAudioItem().getTitle());
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not print the audio path (permission issue/empty library). " + e);
        }
    }

    /**
     * Loads the queue if it is empty or a reload is forced, using the saved sort order.
     *
     * @param activity The context to use for updating the library.
     * @param force Whether to regenerate the queue
     */
    public void reloadAudioList(Context activity, boolean force) {
        // An existing queue is kept unless it is null or empty, or a reload is forced.
        if (isAudioListEmpty() || force) {
            // loadSortType reads the preference only while sortType is null. After that, the
            // in-memory value wins, including SPECIFIC_ARTIST set by setArtistQueue.
            loadSortType(activity);
            ArrayList<AudioItem> audioItems = getSortedAudioList(activity, false);
            setAudioList(audioItems);
        }
    }

    /**
     * Retrieves the direction of the items that are retrieved from the MediaStore queries.
     *
     * @return True if the queried results are in ascending order, false otherwise.
     */
    public boolean isQueryAscending() {
        return queryAscending;
    }

    /**
     * Checks if the audio list is empty or null.
     * Returns true if the audio list is empty or null, false otherwise.
     *
     * @return True if the audio list is empty or null, false otherwise.
     */
    public boolean isAudioListEmpty() {
        return audioList == null || audioList.isEmpty();
    }

    /**
     * Retrieves the direction of the audio that is displayed in the Audio Queue.
     *
     * @return True if the queue is sorted in ascending order, false otherwise.
     */
    public boolean isSortAscending() {
        return sortAscending;
    }

    /**
     * Adds the given song to the Favourites playlist.
     * Attempts to create a new playlist if one does not already exist before adding the song to the Favourites playlist.
     *
     * @param context The context used to interact with the media store.
     * @param audioItem The song to add to the Favourites playlist.
     */
    public void addToFavourites(Context context, AudioItem audioItem) throws Exception {
        String favouritesName = context.getString(R.string.favourites);
        MediaStoreHelper mediaStoreHelper = MediaStoreHelper.getInstance(context);
        // A negative ID means no playlist with the favourites resource name exists yet.
        int favouritesId = mediaStoreHelper.getPlaylistId(favouritesName);

        if (favouritesId < 0) {
            // User has never added to favourites so need to create a new playlist
            favouritesId = createFavouritesPlaylist(context, favouritesName);
        }
        addToPlaylist(context, favouritesId, favouritesName, audioItem);
    }

    /**
     * Increments the audio index.
     * Increments the audio index by one and updates the audioIndex variable.
     */
    public void moveToNextSong() {
        updateAudioIndex(getNextIndex(getAudioIndex()));
    }

    /**
     * Adds the given song to the next position in the audio list (queue).
     *
     * @param audioItem The song to add to the next position in the audio list.
     * @return The new index of the added song.
     */
    public int addToQueueNext(AudioItem audioItem) {
        if (audioItem != null) {
            if (audioList != null) {
                // The item is inserted directly after the current one, so the current index still
                // points at the same song.
                audioList.add(audioIndex + 1, audioItem);
            } else {
                AppLogger.logError(TAG, "queueList is null.");
            }
            AppLogger.logInfo(TAG, "Audio item added next in the audio list (queue).");
            return audioIndex + 1;
        } else {
            AppLogger.logError(TAG, "Audio item is null, cannot add to the queue.");
        }

        return audioIndex;
    }

    /**
     * Moves the current audio position to the next artist based on the current audio item.
     * If the current audio item is null, the function will move to the first artist.
     */
    public void moveToNextArtist(Context context) {
        AppLogger.logInfo(TAG, "Moving to the next artist.");
        AudioItem currentAudioItem = getCurrentAudioItem();
        ListItem nextArtistListItem;
        boolean artistFound = false;

        if (currentAudioItem != null) {
            AudioItem nextAudioItem;
            int nextIndex = audioIndex;
            // The walk is bounded by the queue size so a queue with only one artist ends instead
            // of looping. For example, with the artists A, A, B and the index at 0, it stops at 2.
            for (int i = 0; i < getQueueSize(); i++) {
                nextIndex = getNextIndex(nextIndex);
                AppLogger.logDebug(TAG, "moveToNextArtist nextIndex: " + nextIndex);
                nextAudioItem = getAudioItemAt(nextIndex);
                if (!currentAudioItem.getArtist().equals(nextAudioItem.getArtist())) {
                    // If a different artist was found, update the index
                    audioIndex = nextIndex;
                    artistFound = true;
                    break;
                }
            }

            if (artistFound) {
                return;
            } else {
                // No other artist was found in the queue, so the queue is replaced with the tracks
                // of the next artist in the artist list.
                nextArtistListItem = getNextArtistItem(context);
            }
        } else {
            // The queue is empty, so the first available artist is retrieved instead
            AppLogger.logDebug(TAG, "Queue is empty. Loading first artist.");
            nextArtistListItem = getFirstArtistItem(context);
        }

        setArtistQueue(context, nextArtistListItem);
    }

    /**
     * Adds the specified song to the end of the current queue (audio list).
     * If the song is null, it returns the current audio index.
     * Otherwise, it adds the song to the end of the audio list and returns the new audio index.
     *
     * @param audioItem AudioItem representing the song to be added to the queue
     * @return the new audio index of the added song
     */
    public int addToQueue(AudioItem audioItem) {
        if (audioItem != null) {
            if (audioList == null) {
                // The list is created here without going through setAudioList, so the queue
                // listener is not notified.
                audioList = new ArrayList<>();
            }
            audioList.add(audioItem);
            AppLogger.logInfo(TAG, "Audio item added to audio list (queue).");
            // Returns the position of the appended item. A null item leaves the queue unchanged
            // and returns the current index.
            return audioList.size() - 1;
        } else {
            AppLogger.logError(TAG, "Audio item is null, cannot add to the queue.");
        }
        return audioIndex;
    }

    /**
     * Moves to the previous song in the audio list (queue).
     * If the current position is already at the beginning of the queue, it will wrap around an move the last song instead.
     */
    public void moveToPreviousSong() {
        AppLogger.logInfo(TAG, "Moving to the previous song.");
        if (audioList != null) {
            audioIndex--;
            if (audioIndex < 0) {
                // Wraps to the last item. On an empty list the index becomes -1.
                audioIndex = audioList.size() - 1;
            }
        } else {
            AppLogger.logError(TAG, "audio files cursors are null.");
        }
    }

    /**
     * Adds all audio items from the given list to the current audio list (queue).
     *
     * @param songsArray The list of {@link AudioItem} objects to add to the current audio list.
     */
    public void addAllToQueue(ArrayList<AudioItem> songsArray) {
        if (songsArray == null) {
            AppLogger.logError(TAG, "Audio items are null, cannot add to the queue.");
        } else {
            // As in addToQueue, a missing queue is created without notifying the queue listener.
            if (audioList == null) {
                audioList = new ArrayList<>();
            }
            audioList.addAll(songsArray);
            AppLogger.logInfo(TAG, "Audio items added to audio list (queue).");
        }
    }

    /**
     * Moves the current song position to the previous artist based on the current audio item.
     * If the current audio item is null, the function will move to the first artist.
     * The artist position will wrap around if moved beyond the end of the list of songs
     */
    public void moveToPreviousArtist(Context context) {
        AppLogger.logInfo(TAG, "Moving to the next artist.");

        AudioItem currentAudioItem = getCurrentAudioItem();
        ListItem previousArtistListItem;
        boolean artistFound = false;

        if (currentAudioItem != null) {
            AudioItem previousAudioItem;
            int previousIndex = audioIndex;

            // Walks backwards with wrap-around, bounded by the queue size. For example, with the
            // artists B, A, A and the index at 2, it stops at 0.
            for (int i = 0; i < getQueueSize(); i++) {
                previousIndex = getPreviousIndex(previousIndex);
                AppLogger.logDebug(TAG, "moveToPreviousArtist previousIndex: " + previousIndex);

                previousAudioItem = getAudioItemAt(previousIndex);
                if (!currentAudioItem.getArtist().equals(previousAudioItem.getArtist())) {
                    // A different artist was found: walk on back to that artist's first track, as
                    // the next-artist move lands on one.
                    while (getAudioItemAt(getPreviousIndex(previousIndex)).getArtist()
                            .equals(previousAudioItem.getArtist())) {
                        previousIndex = getPreviousIndex(previousIndex);
                    }
                    audioIndex = previousIndex;
                    artistFound = true;
                    break;
                }
            }

            if (artistFound) {
                return;
            } else {
                // Every queued track has the same artist, so the queue is replaced with the tracks
                // of the previous artist in the artist list.
                previousArtistListItem = getPreviousArtistItem(context);
            }
        } else {
            // The queue is empty, so the first available artist is retrieved instead
            AppLogger.logDebug(TAG, "Queue is empty. Loading first artist.");
            previousArtistListItem = getFirstArtistItem(context);
        }

        setArtistQueue(context, previousArtistListItem);
    }

    /**
     * Adds all audio items from the given list to a playlist.
     *
     * @param activity The context to use for resolving the MediaStore query.
     * @param currentPlaylist The playlist to add to.
     * @param songsToAdd A list of audio items to add to the playlist.
     */
    public void addSongsToPlaylist(Activity activity, ListItem currentPlaylist, List<AudioItem> songsToAdd, boolean smartPlaylist) {
        try {
            // A primary label that is not a number throws NumberFormatException, which is caught
            // below and shown as a toast.
            Long playlistId = Long.parseLong(currentPlaylist.getPrimaryLabel());

            MediaStoreHelper mediaStoreHelper =  MediaStoreHelper.getInstance(activity);
            mediaStoreHelper.writePlaylist(playlistId, songsToAdd, smartPlaylist);
        } catch (Exception error) {
            Utils.showToast(activity, activity.getString(R.string.could_not_add_to_playlist), false);
        }
    }

    /**
     * Resets the audio library by setting the audio list and instance to null.
     */
    public void reset() {
        audioList = null;
        // The listener is static, so it survives the reset.
        instance = null;
    }

    /**
     * Confirms with the user before removing multiple audio items from the library.
     * Shows a confirm dialog with the given message and executes the remove action
     * if the user confirms.
     *
     * @param activity   The context to use for displaying the dialog and showing toasts.
     * @param label      The label of the audio items to be removed.
     * @param audioItems The list of audio items to be removed.
     * @param listener   The listener to notify when the remove action is complete.
     */
    public void confirmRemoveFromLibrary(
            Activity activity, String label, ArrayList<AudioItem> audioItems,
            RemoveAudioTask.OnRemoveCompleteListener listener) {
        Utils.showConfirmDialog(activity,
                activity.getString(R.string.are_you_sure),
                activity.getString(R.string.you_are_about_to_remove_from_library, label),
                new Utils.ConfirmCallback() {
                    @Override
                    public void onCancel() {
                        AppLogger.logInfo(TAG, "User chose to cancel the remove from library action.");
                    }

                    @Override
                    public void onConfirm() {
                        try {
                            RemoveAudioTask removeAudioTask = new RemoveAudioTask(activity);
                            removeAudioTask.setListener(listener);
                            // The task is created and started only after the user confirms. The
                            // caller's listener receives its completion.
                            removeAudioTask.execute(audioItems);
                        } catch (Exception e) {
                            AppLogger.logError(TAG, "Could not remove the library. " + e);
                            Utils.showToast(activity, activity.getString(R.string.could_not_remove, label), true);
                        }
                    }
                });
    }

    /**
     * Adds the given song to the specified playlist.
     *
     * @param context The context to use for resolving the MediaStore query.
     * @param playlistForSong The playlist to add the song to.
     * @param selectedSong The song to add to the playlist.
     */
    public void addSongToPlaylist(Context context, ListItem playlistForSong, AudioItem selectedSong) {
        try {
            Long playlistId = Long.parseLong(playlistForSong.getPrimaryLabel());
            addToPlaylist(context, playlistId, playlistForSong.getTitle(), selectedSong);
        } catch (Exception error) {
            Utils.showToast(context, context.getString(R.string.could_not_add_to_playlist), false);
        }
    }

    /**
     * Removes the specified {@link AudioItem} from the library.
     *
     * @param activity The activity context used to communicate with the MediaStoreHelper for removing the audio item.
     * @param audioItem The {@link AudioItem} to be removed from the library.
     * @return True if the audio item was successfully removed, false otherwise.
     */
    public boolean removeFromLibrary(Activity activity, AudioItem audioItem) {
        try {
            MediaStoreHelper mediaStoreHelper = MediaStoreHelper.getInstance(activity);
            // Deletion is by media store ID. Any exception is logged and reported as false.
            return mediaStoreHelper.deleteSong(audioItem.getId());
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not remove the audio. " + e);
        }
        return false;
    }

    /**
     * Clears the current audio list and resets the audio index to -1.
     */
    public void clearQueue() {
        getAudioList().clear();
        // -1 marks that there is no current item. This requires a non-null queue, since
        // getAudioList is dereferenced directly.
        updateAudioIndex(-1);
        if (listener != null) {
            listener.onEmptyStateChanged(true);
        }
    }

    /**
     * Removes the audio item at the given position from the queue and adjusts the audio index accordingly.
     *
     * @param position The index of the audio item to be removed from the queue.
     */
    public void removeFromQueue(int position) {
        // The item is removed before the index is adjusted. A position out of range throws from
        // remove and leaves the index untouched.
        getAudioList().remove(position);
        adjustIndexAfterRemoval(position);
    }

    /**
     * Removes duplicate songs from the user's music.
     * Starts a background task that processes all songs sorted by title.
     */
    public void removeDuplicates(Activity activity) {
        AppLogger.logInfo(TAG, "Removing duplicate songs.");
        Utils.showToast(activity, activity.getString(R.string.removing_duplicates), false);
        // The list is fetched in title order, in the current query direction, even when a run is
        // already in progress and the list is not used.
        ArrayList<AudioItem> audioItems = getSortedAudioList(activity, true);

        if (removeDuplicatesTask == null) {
            removeDuplicatesTask = new RemoveDuplicatesTask();
            removeDuplicatesTask.setListener((success) -> onDuplicatesRemoved(activity, success));
            removeDuplicatesTask.execute(activity, audioItems);
        } else {
            AppLogger.logError(TAG, "Remove Duplicates task is already running.");
        }
    }

    /**
     * Creates a playlist with the provided name and returns its key.
     *
     * @param activity The activity context associated with the media store.
     * @param name     The name of the playlist.
     * @return The playlist key, or null if the name is null or empty.
     */
    public String createPlaylist(Activity activity, String name) {
        String playlistKey = null;

        if (name != null && name.length() > 0) {
            // The name is passed to createPlaylist, and its key is returned. A null or empty name
            // skips the call and returns null.
            playlistKey = MediaStoreHelper.getInstance(activity).createPlaylist(name);
        }

        return playlistKey;
    }

    /**
     * Removes a given song from the specified playlist.
     *
     * @param activity The activity to update the database and playlists on.
     * @param currentPlaylist The playlist to remove the song from.
     * @param audioToRemove The audio item to remove from the playlist.
     * @return true if the song is successfully removed, false otherwise.
     */
    public boolean removeFromPlaylist(Activity activity, ListItem currentPlaylist, AudioItem audioToRemove) {
        String error;
        boolean writeComplete = false;

        if (currentPlaylist != null && audioToRemove != null && activity != null) {
            try {
                AppLogger.logInfo(TAG, "Attempting to remove audio from the playlist.");
                Long playlistId = Long.parseLong(currentPlaylist.getPrimaryLabel());

                MediaStoreHelper mediaStoreHelper = MediaStoreHelper.getInstance(activity);
                // The playlist ID comes from the primary label. A parse failure or any other
                // exception leaves the result false.
                writeComplete = mediaStoreHelper.removeFromPlaylist(playlistId, audioToRemove);
            } catch (Exception e) {
                error = "Error, could not remove from playlist. " + e;
                AppLogger.logError(TAG, error);
            }
        } else {
            error = "Activity = " + activity + " playlistItem = " + currentPlaylist + " audioItem = " + audioToRemove;

            AppLogger.logError(TAG, "Could not remove the playlist song. Passed data is null.");
            AppLogger.logError(TAG, error);
        }

        return writeComplete;
    }

    /**
     * Renames a playlist with the provided ID and new name.
     *
     * @param activity The activity context associated with the media store.
     * @param selectedItem The item associated with the playlist to rename.
     * @param newPlaylistName The new name of the playlist.
     * @return true if the playlist was successfully renamed, false otherwise.
     */
    public boolean renamePlaylistItem(Activity activity, ListItem selectedItem, String newPlaylistName) {
        try {
            Long playlistId = Long.parseLong(selectedItem.getPrimaryLabel());
            // renamePlaylist rejects an ID of 0 or below, or a null or empty name, before calling
            // the media store.
            return renamePlaylist(activity, playlistId, newPlaylistName);
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not rename the smart playlist: " + e);
            return false;
        }
    }

    /**
     * Deletes the selected playlist.
     *
     * @param activity     The activity context associated with the media store.
     * @param selectedItem The item associated with the playlist to delete.
     * @return true if the playlist was deleted, false otherwise.
     */
    public boolean deletePlaylist(Activity activity, ListItem selectedItem) {
        boolean deleted;

        try {
            AppLogger.logInfo(TAG, "User requested normal playlist to be removed.");
            Long playlistId = Long.parseLong(selectedItem.getPrimaryLabel());
            MediaStoreHelper mediaStoreHelper = MediaStoreHelper.getInstance(activity);
            // Success means more than zero rows were deleted.
            deleted = mediaStoreHelper.deletePlaylist(playlistId) > 0;
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not remove the playlist. " + e);
            deleted = false;
        }

        return deleted;
    }

    /**
     * Scans a file and passes the resulting audio item to the given listener.
     *
     * @param context    The context to use to scan the file.
     * @param newFile    A string representing the file to scan.
     * @param itemsReady The listener to notify with the scanned audio item.
     */
    public void scanAndAddFile(Context context, String newFile, AudioItemsListener itemsReady) {
        MediaScannerConnection.scanFile(
                context, new String[]{newFile}, null,
                (path, uri) -> onMediaScanned(context, itemsReady, path, uri));
    }

    /**
     * Generates a new random seed for shuffling.
     */
    public void generateSeed() {
        try {
            Random random = new Random();
            // If this fails, the previous seed is kept.
            seed = random.nextInt();
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not generate a new seed. " + e);
        }
    }

    /**
     * Sets the direction of the items that are retrieved from the MediaStore queries.
     *
     * @param sortOrder True for ascending, false for descending.
     */
    public void setQueryAscending(boolean sortOrder) {
        queryAscending = sortOrder;
    }

    /**
     * Retrieves a list of albums corresponding to a given album {@link ListItem}.
     * Returns a list of corresponding albums, or null if the list item is null or an error occurs.
     *
     * @param activity            The activity to use to query the database for albums.
     * @param albumListItem        The album list item to filter by.
     * @return an ArrayList of albums corresponding to the given album list item, or null if an error occurs.
     */
    public ArrayList<Album> getAlbumSongs(Activity activity, ListItem albumListItem) {
        AppLogger.logInfo(TAG, "Getting the album song list.");
        if (albumListItem != null) {
            MediaStoreHelper mediaStoreHelper = MediaStoreHelper.getInstance(activity);
            return buildAlbums(activity, mediaStoreHelper.queryAlbumTracks(albumListItem), false);
        } else {
            AppLogger.logError(TAG, "Album list item is null.");
        }
        return null;
    }

    /**
     * Sets the sort type for all songs to be ordered by and saves the sort order to {@link SortPreferences} for persistent storage.
     *
     * @param sort sort order to set and save.
     */
    public void saveSortType(Context context, SortPreferences.SortOrder sort) {
        AppLogger.logInfo(TAG, "Saving the all songs sort type: " + sort);
        sortType = sort;
        // Both the in-memory sortType and the saved preference are updated, so the next reload
        // uses this order.
        SortPreferences.setSortOrder(context, sort);
    }

    /**
     * Retrieves a list of albums corresponding to a given artist {@link ListItem}.
     * Returns a list of corresponding albums, or null if the list item is null or an error occurs.
     *
     * @param activity            The activity to use to query the database for albums.
     * @param artistListItem        The artist list item to filter albums by.
     * @return an ArrayList of albums corresponding to the given artist list item, or null if an error occurs.
     */
    public ArrayList<Album> getArtistAlbums(Activity activity, ListItem artistListItem) {
        if (artistListItem != null) {
            MediaStoreHelper mediaStoreHelper = MediaStoreHelper.getInstance(activity);
            return buildAlbums(activity, mediaStoreHelper.queryArtistTracks(artistListItem), true);
        } else {
            AppLogger.logError(TAG, "Artist list item is null.");
        }
        return null;
    }

    /**
     * Retrieves the {@link AudioItem}s for the provided Media Store IDs, grouped by album.
     * If a valid id is found, the AudioItem is added to its album. If no valid id is found, a log message is produced.
     *
     * @param activity The activity from which this method is called.
     * @param mediaStoreIds The list of Media Store IDs whose corresponding AudioItems are to be retrieved and returned.
     * @return The list of albums containing the found AudioItems, starting with the "All Albums" entry, or null if the passed data is null.
     */
    public ArrayList<Album> getAudioItemsByIds(Activity activity, ArrayList<Long> mediaStoreIds) {
        AppLogger.logInfo(TAG, "Attempting to get the Audio Items from the media store based on the media store IDs.");

        if (activity == null || mediaStoreIds == null) {
            AppLogger.logError(TAG, "Activity/Passed media store ids are null.");
        } else {
            LinkedHashMap<Long, Album> albums = new LinkedHashMap<>();
            Album allAlbums = new Album(-100L, activity.getString(R.string.all_albums));
            albums.put(-100L, allAlbums);

            AudioItem audioItem;
            Album currentAlbum;

            for (Long mediaStoreId : mediaStoreIds) {
                audioItem = getAudioItemById(activity, mediaStoreId);

                if (audioItem != null) {
                    // Albums are keyed by album ID, and the -100L aggregate is always the first
                    // entry. IDs that no longer resolve are skipped, and their statistics are
                    // removed inside getAudioItemById.
                    currentAlbum = albums.get(audioItem.getAlbumId());

                    if (currentAlbum == null) {
                        currentAlbum = new Album(audioItem.getAlbumId(), audioItem.getAlbumName());
                        albums.put(currentAlbum.getId(), currentAlbum);
                    }

                    currentAlbum.addAudioItem(audioItem);

                    allAlbums = albums.get(-100L);
                    allAlbums.addAudioItem(audioItem);

                } else {
                    AppLogger.logError(TAG, "Audio item is null.");
                }
            }

            return new ArrayList<>(albums.values());
        }
        return null;
    }

    /**
     * Update the Audio Item List outside of class.
     *
     * @param audioItems List to populate the queue with.
     */
    public void updateAudioList(ArrayList<AudioItem> audioItems) {
        AppLogger.logInfo(TAG, "Updating Audio Item List.");
        // The caller's list becomes the queue and the listener is notified. The audio index is not
        // changed here.
        setAudioList(audioItems);
    }

    /**
     * Retrieves a list of albums from the MediaStore and returns them as an ArrayList of {@link ListItem} objects.
     *
     * @return an ArrayList of {@link ListItem} objects containing the album information.
     */
    public ArrayList<ListItem> getAlbumItems(Activity activity) {
        AppLogger.logInfo(TAG, "Getting the current album names.");
        ArrayList<ListItem> albums = new ArrayList<>();

        try {
            Cursor albumsCursor = MediaStoreHelper.getInstance(activity).queryAlbumSongs();
            int albumNameIndex;
            int albumIdIndex;
            int mediaStoreIdIndex;
            int audioItemTitleIndex;
            long currentId;
            String currentAlbum;
            String mediaStoreTitle;
            HashMap<String, Integer> seen = new HashMap<>();
            HashMap<Integer, String> blacklist = DatabaseHelper.getInstance(activity).getAudioBlacklist();

            if (albumsCursor != null) {
                // When the preference is off, every album that has at least one non-blacklisted
                // track is listed once. When it is on, an album is listed only when its second
                // track is seen.
                if (!GeneralPreferences.isHideAlbumsWithOneSong(activity)) {
                    albumNameIndex = albumsCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
                    albumIdIndex = albumsCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ID);
                    audioItemTitleIndex = albumsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                    mediaStoreIdIndex = albumsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);

                    for (albumsCursor.moveToFirst(); !albumsCursor.isAfterLast(); albumsCursor.moveToNext()) {
                        currentAlbum = albumsCursor.getString(albumNameIndex);
                        currentId = albumsCursor.getLong(albumIdIndex);
                        // This is the track's _ID, not the album's. It is read as an int to match
                        // the blacklist's Integer keys.
                        int mediaStoreId = albumsCursor.getInt(mediaStoreIdIndex);
                        mediaStoreTitle = albumsCursor.getString(audioItemTitleIndex);

                        String audioKey = blacklist.get(mediaStoreId);
                        boolean excludeItem = audioKey != null && !audioKey.isEmpty() && audioKey.equals(mediaStoreTitle);

                        if (!excludeItem) {
                            if (currentAlbum != null && !currentAlbum.isEmpty()) {
                                if (seen.get(currentAlbum) == null) {
                                    seen.put(currentAlbum, 0);
                                    // Albums are deduplicated by name, so the art URI and the
                                    // primary label use the album ID from the row that triggered
                                    // the add.
                                    ListItem listItem = new ListItem(AlbumArtUris.albumArtUri(currentId), currentAlbum);
                                    listItem.setPrimaryLabel(String.valueOf(currentId));
                                    albums.add(listItem);
                                }
                            }
                        }
                    }
                } else {
                    // Only add albums with more than one song.
                    albumNameIndex = albumsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                    albumIdIndex = albumsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                    audioItemTitleIndex = albumsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                    mediaStoreIdIndex = albumsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);

                    for (albumsCursor.moveToFirst(); !albumsCursor.isAfterLast(); albumsCursor.moveToNext()) {
                        currentId = albumsCursor.getLong(albumIdIndex);
                        currentAlbum = albumsCursor.getString(albumNameIndex);
                        int mediaStoreId = albumsCursor.getInt(mediaStoreIdIndex);
                        mediaStoreTitle = albumsCursor.getString(audioItemTitleIndex);

                        String audioKey = blacklist.get(mediaStoreId);
                        boolean excludeItem = audioKey != null && !audioKey.isEmpty() && audioKey.equals(mediaStoreTitle);

                        if (!excludeItem) {
                            if (currentAlbum != null && !currentAlbum.isEmpty()) {
                                // The map values track progress for each album: no entry means no
                                // track seen yet, 0 means one track seen, and 1 means the album
                                // has been added. For example, three tracks of the same album add
                                // it exactly once, on the second track.
                                if (seen.get(currentAlbum) == null) {
                                    // Found the first song of the album
                                    seen.put(currentAlbum, 0);
                                } else if (seen.get(currentAlbum) == 0) {
                                    // Found a second song of the album, add and mark as processed
                                    ListItem listItem = new ListItem(AlbumArtUris.albumArtUri(currentId), currentAlbum);
                                    listItem.setPrimaryLabel(String.valueOf(currentId));
                                    albums.add(listItem);
                                    seen.put(currentAlbum, 1);
                                }
                            }
                        }
                    }
                }
                albumsCursor.close();
            } else {
                AppLogger.logError(TAG, "Album cursor is null.");
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not populate the albums list." + e);
        }

        return albums;
    }

    /**
     * Sets the current position of the queue.
     *
     * @param audioIndex The new position of the queue.
     */
    public void setAudioPosition (int audioIndex) {
        AppLogger.logInfo(TAG, "Setting the audio position: " + audioIndex);

        String error = null;
        if (audioList == null) {
            error = "audio list is null.";
        } else if (audioIndex >= audioList.size() || audioIndex < 0) {
            error = "The requested audio position is outside of the audio list range. Requested: " + audioIndex;
        } else {
            // Only an in-range position is accepted. Otherwise the index keeps its old value and
            // the error is logged.
            this.audioIndex = audioIndex;
        }

        if (error != null) {
            AppLogger.logError(TAG, error);
        }
    }

    /**
     * Retrieves an ordered list of {@link AudioItem} objects based on the saved sort type and query direction.
     *
     * @param context          The context from which this method is called.
     * @param forDuplicates    If the returned results are for removing duplicate tracks.
     * @return The list of AudioItems sorted according to the sort type.
     */
    public ArrayList<AudioItem> getSortedAudioList(Context context, boolean forDuplicates) {
        // queryAscending controls the order of the media store queries, while sortAscending
        // controls the in-memory sortBy methods.
        String sortPreference = queryAscending ? "ASC" : "DESC";

        if (forDuplicates) {
            return cursorToAudioList(context, MediaStoreHelper.getInstance(context).queryTitleSorted(sortPreference));
        }

        // sortType must already be loaded, as reloadAudioList does through loadSortType. A null
        // value throws NullPointerException in the switch.
        switch (sortType) {
            case ALBUM:
                return cursorToAudioList(context, MediaStoreHelper.getInstance(context).queryAlbumsSorted(sortPreference));
            case ARTIST:
                return cursorToAudioList(context, MediaStoreHelper.getInstance(context).queryArtistsSorted(sortPreference));
            case TITLE:
                return cursorToAudioList(context, MediaStoreHelper.getInstance(context).queryTitleSorted(sortPreference));
            case LENGTH:
                return cursorToAudioList(context, MediaStoreHelper.getInstance(context).queryDurationSorted(sortPreference));
            case RANDOM:
                ArrayList<AudioItem> audioItems = cursorToAudioList(context, MediaStoreHelper.getInstance(context).queryTitleSorted(sortPreference));
                // Shuffles the title-ordered list using the stored seed and the current index. The
                // index returned by shuffleList is not used here.
                Utils.shuffleList(audioItems, seed, audioIndex);
                return audioItems;
            default:
                AppLogger.logError(TAG, "Sort type not found: " + sortType);
                return cursorToAudioList(context, MediaStoreHelper.getInstance(context).queryTitleSorted(sortPreference));
        }
    }

    /**
     * Sets the queue to all the songs from an artist in a {@link ListItem}.
     * Use this to update the {@link #audioList} with the artist.
     *
     * @param context The context from which this method is called.
     * @param selectedArtist the artist {@link ListItem} to load into the queue.
     */
    public void setArtistQueue(Context context, ListItem selectedArtist) {
        AppLogger.logInfo(TAG, "Setting cursor on the artist: " + selectedArtist.getTitle());
        // SPECIFIC_ARTIST has no case in getSortedAudioList, so a forced reload after this falls
        // to the default title-sorted query.
        sortType = SortPreferences.SortOrder.SPECIFIC_ARTIST;
        Cursor artistCursor = MediaStoreHelper.getInstance(context).queryArtistTracks(selectedArtist);
        setAudioList(cursorToAudioList(context, artistCursor));
        // The index is reset after setAudioList, so the listener sees the new list before the
        // index changes.
        audioIndex = 0;
    }

    /**
     * Loads the overall sort order preference.
     *
     * @return active sort type.
     */
    public SortPreferences.SortOrder loadSortType(Context context) {
        if (sortType == null) {
            sortType = SortPreferences.getSortOrder(context);
        }
        return sortType;
    }

    /**
     * Retrieves a list of artists from the MediaStore.
     * If the user has enabled the preference to hide artists with only one song, then only artists with more than one song will be returned.
     * Otherwise, all artists will be returned.
     *
     * @return An ArrayList of {@link ListItem} objects representing the artists.
     */
    public ArrayList<ListItem> getArtistItems(Context context) {
        AppLogger.logInfo(TAG, "Getting the current artist names.");
        ArrayList<ListItem> artists = new ArrayList<>();

        try {
            Cursor artistCursor = MediaStoreHelper.getInstance(context).queryArtists();
            int currentArtistIndex;
            int mediaStoreIndex;
            int artistTitleIndex;
            String currentArtist;
            String mediaStoreTitle;
            HashMap<String, Integer> seen = new HashMap<>();
            HashMap<Integer, String> blacklist = DatabaseHelper.getInstance(context).getAudioBlacklist();

            // Artists are listed in cursor order, deduplicated by name. Null or empty artist names
            // are skipped in both branches.
            if (!GeneralPreferences.isHideArtistsWithOneSong(context)) {
                currentArtistIndex = artistCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                artistTitleIndex = artistCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                mediaStoreIndex = artistCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);

                for (artistCursor.moveToFirst(); !artistCursor.isAfterLast(); artistCursor.moveToNext()) {
                    currentArtist = artistCursor.getString(currentArtistIndex);

                    int mediaStoreId = artistCursor.getInt(mediaStoreIndex);
                    mediaStoreTitle = artistCursor.getString(artistTitleIndex);

                    String audioKey = blacklist.get(mediaStoreId);
                    boolean excludeItem = audioKey != null && !audioKey.isEmpty() && audioKey.equals(mediaStoreTitle);

                    if (!excludeItem) {
                        if (currentArtist != null && !currentArtist.isEmpty()) {
                            if (seen.get(currentArtist) == null) {
                                // Found a new artist, add and mark as seen
                                seen.put(currentArtist, 1);
                                ListItem listItem = new ListItem(-1, currentArtist);
                                artists.add(listItem);
                            }
                        }
                    }
                }
            } else {
                // Only add artists with more than one song
                currentArtistIndex = artistCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                artistTitleIndex = artistCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                mediaStoreIndex = artistCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);

                for (artistCursor.moveToFirst(); !artistCursor.isAfterLast(); artistCursor.moveToNext()) {
                    currentArtist = artistCursor.getString(currentArtistIndex);

                    int mediaStoreId = artistCursor.getInt(mediaStoreIndex);
                    mediaStoreTitle = artistCursor.getString(artistTitleIndex);

                    String audioKey = blacklist.get(mediaStoreId);

                    boolean excludeItem = audioKey != null && !audioKey.isEmpty() && audioKey.equals(mediaStoreTitle);

                    if (!excludeItem) {
                        if (currentArtist != null && !currentArtist.isEmpty()) {
                            // Same scheme as for albums: no entry means none seen yet, 0 means one
                            // song seen, and 1 means the artist has been added. An artist with a
                            // single non-blacklisted song is never added.
                            if (seen.get(currentArtist) == null) {
                                // Found the first song for the artist
                                seen.put(currentArtist, 0);
                            } else if (seen.get(currentArtist) == 0) {
                                // Found a second song for the artist, add and mark as seen
                                ListItem listItem = new ListItem(-1, currentArtist);
                                artists.add(listItem);
                                seen.put(currentArtist, 1);
                            }
                        }
                    }
                }
            }
            artistCursor.close();
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not populate the artists list." + e);
        }

        return artists;
    }

    /**
     * Retrieves the list of songs by a given artist.
     *
     * @param activity The context to use for resolving the MediaStore query.
     * @param artistListItem The ListItem representing the  artist to be queried.
     * @return an ArrayList of {@link AudioItem} objects representing the songs by the artist, or null if an error occurs.
     */
    public ArrayList<AudioItem> getArtistSongs(Activity activity, ListItem artistListItem) {
        AppLogger.logInfo(TAG, "Getting the artist song list.");
        if (artistListItem != null) {
            MediaStoreHelper mediaStoreHelper = MediaStoreHelper.getInstance(activity);
            return cursorToAudioList(activity, mediaStoreHelper.queryArtistTracks(artistListItem));
        } else {
            AppLogger.logError(TAG, "Artist list item is null.");
        }
        return null;
    }

    /**
     * Sets the direction in which the queue is sorted.
     *
     * @param order True for ascending, false for descending.
     */
    public void setSortAscending(boolean order) {
        sortAscending = order;
    }

    /**
     * Shuffles the current audio list.
     *
     * @return true if successful, otherwise false.
     */
    public boolean shuffleQueue() {
        AppLogger.logInfo(TAG, "Shuffling the current audio list.");

        if (audioList == null) {
            AppLogger.logError(TAG, "Current audio list is null");
            return false;
        }
        if (audioList.size() < 2) {
            AppLogger.logInfo(TAG, "Current audio list is < 2");
            return false;
        }

        AppLogger.logInfo(TAG, "Audio position = " + audioIndex);
        // shuffleList returns the position of the current item after the shuffle, which becomes
        // the new index. A null seed is passed here, while getSortedAudioList passes the stored
        // seed.
        audioIndex = Utils.shuffleList(audioList, null, audioIndex);
        AppLogger.logInfo(TAG, "Audio position = " + audioIndex);
        currentSort = SortPreferences.SortOrder.RANDOM;
        return true;
    }

    /**
     * Retrieves the current list of queued {@link AudioItem}s.
     *
     * @return An ArrayList of {@link AudioItem} representing the current queue.
     */
    public ArrayList<AudioItem> getQueue() {
        return audioList;
    }

    /**
     * Sort the current audio list by {@link android.provider.MediaStore.Audio.Media#DURATION}
     * in the current sort direction.
     *
     * @return True if current audio list was successfully sorted, otherwise false.
     */
    public boolean sortByDuration() {
        boolean error = false;

        try {
            AppLogger.logInfo(TAG, "Audio position = " + audioIndex);
            // The current song is captured before sorting so its new position can be found with
            // indexOf afterwards. If the index is out of range, get throws, the method returns
            // false, and currentSort is left unchanged.
            final AudioItem song = audioList.get(audioIndex);
            // A "[h:]mm:ss" string with more characters is a longer time, and strings of one
            // length compare digit by digit, so the tracks order by duration.
            Comparator<AudioItem> byDuration = new Comparator<AudioItem>() {
                public int compare(AudioItem item1, AudioItem item2) {
                    int byLength = item1.getDuration().length() - item2.getDuration().length();
                    return byLength != 0 ? byLength : item1.getDuration().compareTo(item2.getDuration());
                }
            };

            if (isSortAscending()) {
                // Sort the songs by duration
                Collections.sort(audioList, byDuration);
            } else {
                // Sort the songs by duration (reverse)
                Collections.sort(audioList, Collections.reverseOrder(byDuration));
            }

            // Update the index after sorting the songs, so the music player can update the current song again
            audioIndex = audioList.indexOf(song);
            AppLogger.logInfo(TAG, "Audio position = " + audioIndex);

        } catch (Exception e) {
            error = true;
            AppLogger.logError(TAG, "Failed to sort the audio by album name.");
        }

        if (!error) {
            // currentSort changes only when the sort succeeded.
            currentSort = SortPreferences.SortOrder.LENGTH;
        }
        return !error;
    }

    /**
     * Retrieves the index of the current {@link AudioItem} being played.
     *
     * @return The index of the current {@link AudioItem} being played.
     */
    public int getAudioIndex() {
        return audioIndex;
    }

    /**
     * Sort the current audio list by {@link android.provider.MediaStore.Audio.Media#TITLE}
     * in the current sort direction.
     *
     * @return True if current audio list was successfully sorted, otherwise false.
     */
    public boolean sortByTitle() {
        boolean error = false;

        try {
            AppLogger.logInfo(TAG, "Audio position = " + audioIndex);
            final AudioItem song = audioList.get(audioIndex);

            if (isSortAscending()) {
                // Sort the songs by title
                Collections.sort(audioList, new Comparator<AudioItem>() {
                    public int compare(AudioItem item1, AudioItem item2) {
                        return item1.getTitle().compareToIgnoreCase(item2.getTitle());
                    }
                });
            } else {
                // Sort the songs by title (reverse)
                Collections.sort(audioList, Collections.reverseOrder(new Comparator<AudioItem>() {
                    public int compare(AudioItem item1, AudioItem item2) {
                        return item1.getTitle().compareToIgnoreCase(item2.getTitle());
                    }
                }));
            }

            // Update the index after sorting the songs, so the music player can update the current song again
            audioIndex = audioList.indexOf(song);
            AppLogger.logInfo(TAG, "Audio position = " + audioIndex);

        } catch (Exception e) {
            error = true;
            AppLogger.logError(TAG, "Failed to sort the audio by album name.");
        }

        if (!error) {
            currentSort = SortPreferences.SortOrder.TITLE;
        }
        return !error;
    }

    /**
     * Sort the current audio list by {@link android.provider.MediaStore.Audio.Media#ALBUM}
     * in the current sort direction.
     *
     * @return True if current audio list was successfully sorted, otherwise false.
     */
    public boolean sortByAlbum() {
        boolean error = false;

        try {
            AppLogger.logInfo(TAG, "Audio position = " + audioIndex);
            final AudioItem song = audioList.get(audioIndex);

            if (isSortAscending()) {
                // Sort the songs by album name
                Collections.sort(audioList, new Comparator<AudioItem>() {
                    public int compare(AudioItem item1, AudioItem item2) {
                        return item1.getAlbumName().compareToIgnoreCase(item2.getAlbumName());
                    }
                });
            } else {
                // Sort the songs by album name (reverse)
                Collections.sort(audioList, Collections.reverseOrder(new Comparator<AudioItem>() {
                    public int compare(AudioItem item1, AudioItem item2) {
                        return item1.getAlbumName().compareToIgnoreCase(item2.getAlbumName());
                    }
                }));
            }

            // Update the index after sorting the songs, so the music player can update the current song again
            audioIndex = audioList.indexOf(song);
            AppLogger.logInfo(TAG, "Audio position = " + audioIndex);

        } catch (Exception e) {
            error = true;
            AppLogger.logError(TAG, "Failed to sort the audio by album name.");
        }

        if (!error) {
            currentSort = SortPreferences.SortOrder.ALBUM;
        }
        return !error;
    }

    /**
     * Sort the current audio list by {@link android.provider.MediaStore.Audio.Media#ARTIST}
     * in the current sort direction.
     *
     * @return True if current audio list was successfully sorted, otherwise false.
     */
    public boolean sortByArtist() {
        boolean error = false;

        try {
            AppLogger.logInfo(TAG, "Audio position = " + audioIndex);
            final AudioItem song = audioList.get(audioIndex);

            if (isSortAscending()) {
                // Sort the songs by artist
                Collections.sort(audioList, new Comparator<AudioItem>() {
                    public int compare(AudioItem item1, AudioItem item2) {
                        return item1.getArtist().compareToIgnoreCase(item2.getArtist());
                    }
                });
            } else {
                // Sort the songs by artist (reverse)
                Collections.sort(audioList, Collections.reverseOrder(new Comparator<AudioItem>() {
                    public int compare(AudioItem item1, AudioItem item2) {
                        return item1.getArtist().compareToIgnoreCase(item2.getArtist());
                    }
                }));
            }

            // Update the index after sorting the songs, so the music player can update the current song again
            audioIndex = audioList.indexOf(song);
            AppLogger.logInfo(TAG, "Audio position = " + audioIndex);

        } catch (Exception e) {
            error = true;
            AppLogger.logError(TAG, "Failed to sort the audio by album name.");
        }

        if (!error) {
            currentSort = SortPreferences.SortOrder.ARTIST;
        }
        return !error;
    }
}
