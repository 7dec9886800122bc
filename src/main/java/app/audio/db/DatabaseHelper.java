package app.audio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.TrackInfo;
import com.welretor.audioswipe.models.media_route.MediaRoute;
import com.welretor.audioswipe.models.media_route.MediaRouteRecord;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The DatabaseHelper is used to store important information such as the media routes
 * that should be ignored or the blacklist of audio files that should not be played.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static String LOG_TAG = "DatabaseHelper";
    private static DatabaseHelper instance;
    private static final String DATABASE_NAME = "audioswipe.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when the stored version is lower than this one. onUpgrade
     * handles only stored versions below 2, so raising this also needs a new case there.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * These table and column names repeat the ones in the *Table classes and must match them
     * exactly.
     */
    private static final String AUDIO_STATS_TABLE = "AudioStats";
    private static final String AUDIO_BLACKLIST_TABLE = "AudioBlacklist";
    private static final String MEDIA_ROUTE_TABLE = "MediaRouteBlacklist";
    private static final String COLUMN_ID = "column_id";
    private static final String AUDIO_ID_COLUMN = "audio_id";
    private static final String AUDIO_NAME = "audio_name";
    private static final String PLAY_COUNT = "play_count";
    private static final String SKIP_COUNT = "skip_count";
    private static final String LAST_PLAYED = "last_played";
    private static final String MEDIA_ROUTE_ID = "media_route_id";
    private static final String MEDIA_ROUTE_NAME = "package_name";
    private SQLiteDatabase database;
    /**
     * Counts nested openDatabase calls. The shared handle is opened when the count reaches 1 and
     * closed when it drops back to 0.
     */
    private int openCount;
    /**
     * Maps media store id (read as int) to audio name. Only one name is kept per id.
     */
    private HashMap<Integer, String> blacklistCache;
    /**
     * While this is false, the next getAudioBlacklist call reads the table again.
     */
    private boolean blacklistCacheValid = false;

    /**
     * The private DatabaseHelper constructor. This is used to create
     * the SQLite database.
     * @param context The context of the application.
     */
    private DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        AppLogger.logInfo(LOG_TAG, "Database v." + DATABASE_VERSION);
    }

    /**
     * As per Singleton pattern, this returns the current instance
     * of the DatabaseHelper. If one has not been created, it will create it.
     * @param context The context of the application.
     * @return The Database Helper.
     */
    public synchronized static DatabaseHelper getInstance(Context context)
    {
        if(instance == null) {
            // The application context is kept because this singleton outlives any activity that
            // calls getInstance.
            instance =  new DatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Gets the stats for an audio file by the media store ID.
     * @param mediaStoreId The unique ID of the audio file in the MediaStore.
     * @return The AudioStats record or null if there are no stats on file.
     */
    private synchronized TrackInfo getAudioStats(long mediaStoreId)
    {
        TrackInfo audioStats = null;
        openDatabase();

        String queryString = "SELECT * FROM " + AUDIO_STATS_TABLE +
                " WHERE " + AUDIO_ID_COLUMN + " = ?";

        Cursor audioCursor = database.rawQuery(queryString, new String[] {mediaStoreId + ""});

        if(audioCursor != null)
        {
            // Only the first matching row is read. Any further rows with the same audio_id are
            // ignored.
            if(audioCursor.moveToNext())
            {
                // TrackInfo fields carry the stats columns. column_id goes to the constructor, and
                // the updates later pass getTrackId() back as column_id. Duration holds audio_id,
                // index holds play_count, disc number holds skip_count and position holds
                // last_played. updatePlayCount depends on index holding the play count.
                audioStats = new TrackInfo(audioCursor.getLong(
                        audioCursor.getColumnIndex(COLUMN_ID))
                );

                audioStats.setDuration(audioCursor.getLong(
                        audioCursor.getColumnIndex(AUDIO_ID_COLUMN))
                );

                audioStats.setName(audioCursor.getString(
                        audioCursor.getColumnIndex(AUDIO_NAME))
                );

                audioStats.setIndex(audioCursor.getInt(
                        audioCursor.getColumnIndex(PLAY_COUNT))
                );

                audioStats.setDiscNumber(audioCursor.getInt(
                        audioCursor.getColumnIndex(SKIP_COUNT))
                );

                audioStats.setPosition(audioCursor.getLong(
                        audioCursor.getColumnIndex(LAST_PLAYED))
                );
            }

            audioCursor.close();
        }
        else
        {
            AppLogger.logError(LOG_TAG, "Cursor is null.");
        }

        closeDatabase();

        return audioStats;
    }

    /**
     * Checks for an audio item by a given audio file. This gets the
     * mediastore ID and the audio file name. It matches up both fields to
     * determine if the audio file is black listed.
     * @param audioItem The audio item to search.
     * @return true, if the audio file is black listed, otherwise false is returned.
     */
    private synchronized boolean isAudioBlacklisted(AudioItem audioItem)
    {
        boolean blacklisted = false;
        openDatabase();

        String queryString = "SELECT * FROM " + AUDIO_BLACKLIST_TABLE +
                " WHERE " + AUDIO_ID_COLUMN + " = ? " +
                " AND " + AUDIO_NAME + " = ?";
        Cursor audioCursor = database.rawQuery(queryString,
                new String[]{String.valueOf(audioItem.getId()), audioItem.getTitle()});

        // A row counts only when both the id and the name match. The same id with a different name
        // is not treated as blacklisted.
        if(audioCursor.getCount() > 0)
            blacklisted = true;

        audioCursor.close();
        closeDatabase();

        return blacklisted;
    }

    /**
     * Determines whether a media route already exists in the blacklist table.
     * @param mediaRouteRecord The media route record.
     * @return true, if the route exists, otherwise false.
     */
    private synchronized boolean mediaRouteExists(MediaRouteRecord mediaRouteRecord)
    {
        boolean mediaRouteExists = false;
        openDatabase();

        // Routes are matched by package name only.
        Cursor mediaRouteCursor = database.rawQuery("SELECT * FROM " + MEDIA_ROUTE_TABLE
                        + " WHERE " + MEDIA_ROUTE_NAME + " = ?",
                new String[]{mediaRouteRecord.getName()});

        if(mediaRouteCursor != null)
        {
            if (mediaRouteCursor.moveToNext())
            {
                // The record's timestamp is overwritten with the row id, and
                // addMediaRouteToBlacklist later updates the row by that id.
                mediaRouteRecord.setTimestamp(mediaRouteCursor.getInt(
                        mediaRouteCursor.getColumnIndex(MEDIA_ROUTE_ID)
                ));
            }

            if (mediaRouteCursor.getCount() > 0)
            {
                mediaRouteExists = true;
            }

            mediaRouteCursor.close();
        }
        else
        {
            AppLogger.logError(LOG_TAG, "Cursor is null.");
        }

        closeDatabase();

        return mediaRouteExists;
    }

    /**
     * Returns every route row, with the row id stored in the timestamp field. An empty table gives
     * an empty list.
     */
    public synchronized ArrayList<MediaRouteRecord> getMediaRouteBlacklist()
    {
        ArrayList<MediaRouteRecord> mediaRoutedBlacklist = new ArrayList<>();
        openDatabase();

        Cursor mediaRouteCursor = database.rawQuery("SELECT  * FROM " + MEDIA_ROUTE_TABLE, null);

        while(mediaRouteCursor.moveToNext())
        {
            MediaRouteRecord mediaRouteRecord = new MediaRouteRecord();

            mediaRouteRecord.setTimestamp(mediaRouteCursor.getInt(
                    mediaRouteCursor.getColumnIndex(MEDIA_ROUTE_ID)
            ));

            mediaRouteRecord.setName(mediaRouteCursor.getString(
                    mediaRouteCursor.getColumnIndex(MEDIA_ROUTE_NAME))
            );

            mediaRoutedBlacklist.add(mediaRouteRecord);
        }

        mediaRouteCursor.close();
        closeDatabase();

        return mediaRoutedBlacklist;
    }

    /**
     * Get the most played tracks from the database.
     * @param n The amount of tracks to return.
     * @return An ArrayList of Long that represents the most played tracks.
     */
    public ArrayList<Long> getMostPlayedAudioIds(int n)
    {
        ArrayList<Long> mostPlayedAudioIds = new ArrayList<>();
        openDatabase();

        // n is concatenated straight into LIMIT, and SQLite treats a negative limit as no limit.
        // Rows whose play_count is 0 or NULL are left out. For example, n = 5 returns at most five
        // ids, highest count first.
        String commandString = "SELECT " + AUDIO_ID_COLUMN
                + " , " + PLAY_COUNT +
                " FROM " + AUDIO_STATS_TABLE
                + " WHERE " + PLAY_COUNT + " > 0" +
                " ORDER BY " + PLAY_COUNT + " DESC"
                + " LIMIT " + n + ";";

        Cursor mostPlayedCursor = database.rawQuery(commandString, null);

        if(mostPlayedCursor != null)
        {
            while(mostPlayedCursor.moveToNext())
            {
                mostPlayedAudioIds.add(
                        mostPlayedCursor.getLong(
                                mostPlayedCursor.getColumnIndex(AUDIO_ID_COLUMN))
                );
            }

            mostPlayedCursor.close();
        }
        else
        {
            AppLogger.logError(LOG_TAG, "Cursor is null.");
        }

        closeDatabase();

        return mostPlayedAudioIds;
    }

    /**
     * Gets the most recently played track ids from the database.
     * @param n The number of tracks to get from the database.
     * @return An ArrayList of Long that represents the track ids of the
     * most recently played tracks.
     */
    public ArrayList<Long> getRecentlyPlayedAudioIds(int n)
    {
        ArrayList<Long> mostRecentlyPayedIds = new ArrayList<>();
        openDatabase();

        // There is no filter here. Rows written only by updatePlayCount have a NULL last_played,
        // and SQLite sorts NULL lowest, so under DESC those rows come after every timed row.
        String commandString = "SELECT " + AUDIO_ID_COLUMN
                + " , " + LAST_PLAYED
                + " FROM " + AUDIO_STATS_TABLE
                + " ORDER BY " + LAST_PLAYED + " DESC"
                + " LIMIT " + n + ";";

        Cursor recentlyPlayedCursor = database.rawQuery(commandString, null);

        if(recentlyPlayedCursor != null)
        {
            while(recentlyPlayedCursor.moveToNext())
            {
                mostRecentlyPayedIds.add(
                        recentlyPlayedCursor.getLong(
                                recentlyPlayedCursor.getColumnIndex(AUDIO_ID_COLUMN))
                );

                AppLogger.logInfo(LOG_TAG, "Found audio id: " + mostRecentlyPayedIds.get(mostRecentlyPayedIds.size() - 1));
            }

            recentlyPlayedCursor.close();
        }
        else
        {
            AppLogger.logError(LOG_TAG, "Cursor is null.");
        }

        closeDatabase();

        return mostRecentlyPayedIds;
    }

    /**
     * Opens a database.
     * @return A database.
     */
    public synchronized SQLiteDatabase openDatabase()
    {
        // Every call must be paired with exactly one closeDatabase. An extra close pushes the
        // count below zero, and later opens then never reach 1 to reopen the handle.
        openCount++;

        if(openCount == 1)
        {
            // Opening new database
            database = instance.getWritableDatabase();
        }

        return database;
    }

    /**
     * Removes AudioStats from the database.
     * @param audioStatId The ID of the media store item to remove.
     * @return true, if the stats were removed, otherwise false is returned.
     */
    public synchronized boolean removeAudioStats(Long audioStatId)
    {
        openDatabase();
        // Deletes every stats row for this audio_id, whatever name it holds.
        int n =  database.delete(AUDIO_STATS_TABLE, AUDIO_ID_COLUMN + " = ?",
                new String[]{String.valueOf(audioStatId)});
        closeDatabase();

        return n > 0;
    }

    /**
     * Removes a media route from the Media Route Blacklist table in the database.
     * @param mediaRouteToRemove The media route to remove from the blacklist.
     * @return true, if the media route was removed.
     */
    public synchronized boolean removeMediaRoute(MediaRoute mediaRouteToRemove)
    {
        openDatabase();
        // Matches on package name, so every row with that name is removed.
        int n =  database.delete(MEDIA_ROUTE_TABLE, MEDIA_ROUTE_NAME + " = ?",
                new String[]{String.valueOf(mediaRouteToRemove.getPackageName())});
        closeDatabase();

        return n > 0;
    }

    /**
     * Updates the last played field for audio stats.
     */
    public synchronized boolean updateLastPlayed(long audioStatId, String name)
    {
        AppLogger.logInfo(LOG_TAG, "Attempting to update the last played for: " + name);

        if(audioStatId  < 0)
        {
            AppLogger.logError(LOG_TAG, "Media Store ID is less than 0.");
            return false;
        }

        // Opening here keeps the count above zero while getAudioStats opens and closes. Without
        // it, that inner close would shut the handle that the update or insert below uses.
        openDatabase();

        TrackInfo audioStats = getAudioStats(audioStatId);
        ContentValues audioStatValues = new ContentValues();
        int n;
        audioStatValues.put(AUDIO_ID_COLUMN, audioStatId);
        audioStatValues.put(AUDIO_NAME, name);
        // Stored in epoch milliseconds. getRecentlyPlayedAudioIds orders by this value.
        audioStatValues.put(LAST_PLAYED, System.currentTimeMillis());

        // Only an existing row with the same name is updated. A different name inserts a second
        // row for the same id, and getAudioStats keeps reading the first one.
        if (audioStats != null && audioStats.getName().equals(name))
        {
            n = database.update(AUDIO_STATS_TABLE, audioStatValues,
                    COLUMN_ID + "=?",
                    new String[]{String.valueOf(audioStats.getTrackId())});
            Log.i(LOG_TAG, "Play count has been updated in the database. Updated = " + n);
        }
        else
        {
            // A row created here has a NULL play_count, so getMostPlayedAudioIds skips it.
            long id = database.insert(AUDIO_STATS_TABLE, null, audioStatValues);
            Log.i(LOG_TAG, "Play count has been added to the database. ID=" + id);
        }

        closeDatabase();

        // The method returns true once the id check passes. The update count and insert id are
        // only logged.
        return true;
    }

    /**
     * Updates the playRequest counts for a given audio file.
     */
    public synchronized boolean updatePlayCount(long mediaStoreId, String name)
    {
        AppLogger.logInfo(LOG_TAG, "Attempting to update the playRequest count stats for: " + name);

        if(mediaStoreId < 0)
        {
            AppLogger.logError(LOG_TAG, "Media Store ID is less than 0.");
            return false;
        }

        // Opening here keeps the handle alive across the nested open and close inside
        // getAudioStats.
        openDatabase();

        TrackInfo audioStats = getAudioStats(mediaStoreId);
        ContentValues audioStatValues = new ContentValues();
        int n;
        audioStatValues.put(AUDIO_ID_COLUMN, mediaStoreId);
        audioStatValues.put(AUDIO_NAME, name);

        if (audioStats != null && audioStats.getName().equals(name))
        {
            // The play count is read from the TrackInfo index field, so a stored 4 becomes 5.
            // Columns that were not put, such as last_played and skip_count, keep their values.
            audioStatValues.put(PLAY_COUNT, (audioStats.getIndex() + 1));
            n = database.update(AUDIO_STATS_TABLE, audioStatValues,
                    COLUMN_ID + "=?",
                    new String[]{String.valueOf(audioStats.getTrackId())});
            Log.i(LOG_TAG, "Play count has been updated in the database. Updated = " + n);
        }
        else
        {
            // The first play for this id and name starts the count at 1, with last_played left
            // NULL.
            audioStatValues.put(PLAY_COUNT, 1);
            long id = database.insert(AUDIO_STATS_TABLE, null, audioStatValues);
            Log.i(LOG_TAG, "Play count has been added to the database. ID=" + id);
        }

        closeDatabase();

        return true;
    }

    /**
     * Adds the audio item to a black list. A black listed file will be flagged
     * not to be played. Once added to the database, the blacklist cache will be
     * flagged.
     * @param audioItem The AudioItem that has the media store ID and the file or stream path.
     * @return true, if the audio item was added to the blacklist.
     */
    public synchronized boolean addAudioToBlacklist(AudioItem audioItem)
    {
        boolean audioItemAdded = false;

        if(audioItem != null)
        {
            AppLogger.logInfo(LOG_TAG, "Adding " + audioItem.getTitle() + " to the blacklist.");
            openDatabase();

            ContentValues audioBlacklistRecord = new ContentValues();
            audioBlacklistRecord.put(AUDIO_ID_COLUMN, audioItem.getId());
            audioBlacklistRecord.put(AUDIO_NAME, audioItem.getTitle());

            // The database is already open here, so the close inside isAudioBlacklisted does not
            // shut the handle used by the insert.
            if(!isAudioBlacklisted(audioItem))
            {
                long id = database.insert(AUDIO_BLACKLIST_TABLE, null,
                        audioBlacklistRecord);

                // SQLiteDatabase.insert returns -1 on failure, for example when a null name meets
                // the not null column.
                if (id >= 0)
                {
                    audioItemAdded = true;
                }

                android.util.Log.i(LOG_TAG, "Audio item successfully been added to the database. ID=" + id);
                closeDatabase();

                // The cache is invalidated only after a successful insert.
                if(audioItemAdded)
                {
                    // Mark that the blacklist cache is outdated
                    blacklistCacheValid = false;
                }
            }
            else
            {
                AppLogger.logInfo(LOG_TAG, "Audio item already exists in the database.");
                closeDatabase();
                // An item that is already listed counts as added, so callers get true for
                // duplicates.
                audioItemAdded = true;
            }
        }
        else
        {
            Log.e(LOG_TAG, "The media route cannot be added to the database. Media Route is NULL.");
        }

        return audioItemAdded;
    }

    /**
     * Adds the media route to a black list.
     * @param mediaRouteRecord The media route record.
     * @return true, if the media route was blacklisted.
     */
    public synchronized boolean addMediaRouteToBlacklist(MediaRouteRecord mediaRouteRecord)
    {
        boolean mediaRouteAdded = false;

        if(mediaRouteRecord != null)
        {
            AppLogger.logInfo(LOG_TAG, "Adding " + mediaRouteRecord.getName() + " to the blacklist.");
            openDatabase();

            if(database != null)
            {
                mediaRouteRecord.getTimestamp();
                ContentValues mediaRouteValues = new ContentValues();
                mediaRouteValues.put(MEDIA_ROUTE_NAME, mediaRouteRecord.getName());

                // This runs inside the open above. mediaRouteExists also copies the existing row
                // id into the record's timestamp, which the update's where clause uses.
                if (!mediaRouteExists(mediaRouteRecord))
                {
                    long id = database.insert(MEDIA_ROUTE_TABLE, null,
                            mediaRouteValues);

                    // The new row id, or -1 on failure, is stored as the record's timestamp.
                    mediaRouteRecord.setTimestamp(id);

                    if (id >= 0)
                    {
                        mediaRouteAdded = true;
                    }

                    android.util.Log.i(LOG_TAG, "Media Route has successfully been added to the database. ID=" + id);
                }
                else
                {
                    // Targets the row by the id that mediaRouteExists copied into the timestamp.
                    int rowsAffected = database.update(MEDIA_ROUTE_TABLE, mediaRouteValues,
                            MEDIA_ROUTE_ID + "=" + mediaRouteRecord.getTimestamp(), null);

                    if (rowsAffected >= 0) {
                        mediaRouteAdded = true;
                    }

                    android.util.Log.i(LOG_TAG, "MediaRoute has successfully been updated in the database. Rows affected=" + rowsAffected);
                }

                closeDatabase();
            }
            else
            {
                Log.e(LOG_TAG, "Database is NULL.");
            }
        }
        else
        {
            Log.e(LOG_TAG, "The media route cannot be added to the database. Media Route is NULL.");
        }

        return mediaRouteAdded;
    }

    /**
     * Clears the audio blacklist table and reinitializes the audio blacklist
     * cache to the default values.
     */
    public synchronized void clearAudioBlacklist()
    {
        try {
            AppLogger.logInfo(LOG_TAG, "Attempting to clear the audio blacklist.");
            openDatabase();
            // A null where clause deletes every row.
            database.delete(AUDIO_BLACKLIST_TABLE, null, null);

            // The cache is marked valid and empty, so the next getAudioBlacklist returns an empty
            // map without running a query.
            blacklistCacheValid = true;
            blacklistCache = new HashMap<>();
            closeDatabase();
        }
        catch(Exception ex)
        {
            AppLogger.logError(LOG_TAG, "Could not delete the table data: " + ex);
            AppLogger.reportNonFatal(ex);
        }
    }

    /**
     * Creates all the tables needed in the database.
     * @param sqLiteDatabase The SQLite database to use for storage.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // Builds the current schema directly. SQLiteOpenHelper does not run onUpgrade when it
        // creates a new database.
        MediaRouteTable.createTable(sqLiteDatabase);
        AudioBlacklistTable.createTable(sqLiteDatabase);
        SmartPlaylistsTable.createTables(sqLiteDatabase);
        AudioStatsTable.createTable(sqLiteDatabase);
    }

    /**
     * Upgrades the tables step by step, starting from the old version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases fall through so that older versions run every later step. An oldVersion of 0
        // enters case 1 and resets routes, blacklist, smart playlists and stats. An oldVersion of
        // 1 enters case 2 and resets only smart playlists and stats. Each table method receives
        // the same oldVersion and switches on it again.
        switch(oldVersion + 1) {
            case 0:
                AppLogger.logInfo(LOG_TAG, "Upgrading database from 0.");
            case 1:
                AppLogger.logInfo(LOG_TAG, "Upgrading database from 0-1.");
                MediaRouteTable.upgradeTable(db, oldVersion, newVersion);
                AudioBlacklistTable.upgradeTable(db, oldVersion, newVersion);
            case 2:
                AppLogger.logInfo(LOG_TAG, "Upgrading database from 1-2.");
                SmartPlaylistsTable.upgradeTables(db, oldVersion, newVersion);
                AudioStatsTable.upgradeTable(db, oldVersion, newVersion);
                break;
            // An oldVersion of 2 or more only logs and leaves every table unchanged.
            default:
                AppLogger.logError(LOG_TAG, "Unknown db version: " + oldVersion);
        }
    }

    /**
     * Close open database.
     */
    public synchronized void closeDatabase()
    {
        // The handle is closed only once the outermost open has been released.
        openCount--;

        if(openCount == 0)
        {
            database.close();
        }
    }

    /**
     * Gets the audio blacklist from the database.
     * @return The audio blacklist.
     */
    public synchronized HashMap<Integer, String> getAudioBlacklist()
    {
        // A valid cache is returned without touching the database.
        if(!blacklistCacheValid)
        {
            HashMap<Integer, String> audioBlacklistCache = new HashMap<>();

            openDatabase();
            Cursor audioBlacklistCursor = database.rawQuery("SELECT  * FROM " +
                    AUDIO_BLACKLIST_TABLE, null);

            while (audioBlacklistCursor.moveToNext()) {
                // Duplicate ids overwrite each other, so the name from the last row read is the
                // one kept.
                audioBlacklistCache.put(audioBlacklistCursor.getInt(
                                audioBlacklistCursor.getColumnIndex(AUDIO_ID_COLUMN)),
                        audioBlacklistCursor.getString(
                                audioBlacklistCursor.getColumnIndex(AUDIO_NAME))
                );
            }

            audioBlacklistCursor.close();
            closeDatabase();

            blacklistCache = audioBlacklistCache;
        }

        // The cache map itself is returned, so every caller shares it.
        return blacklistCache;
    }
}
