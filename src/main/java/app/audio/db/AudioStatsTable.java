/*
 * Defines the AudioStats table, which holds a play count, a skip count and a last-played value for
 * each audio id and name. createTable issues the schema. upgradeTable switches on oldVersion + 1:
 * old versions -1, 0 and 1 drop the table and recreate it empty. Any other value only logs an
 * error and leaves the table unchanged.
 */
package app.audio.db;

import android.database.sqlite.SQLiteDatabase;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class AudioStatsTable {
    private static final String AUDIO_STATS_TABLE = "AudioStats";
    private static final String COLUMN_ID = "column_id";
    private static final String AUDIO_ID_COLUMN = "audio_id";
    private static final String AUDIO_NAME = "audio_name";
    private static final String PLAY_COUNT = "play_count";
    private static final String SKIP_COUNT = "skip_count";
    private static final String LAST_PLAYED = "last_played";

    /**
     * Creates the AudioStats table.
     */
    public static void createTable(SQLiteDatabase database)
    {
        String createCmd = "create table " + AUDIO_STATS_TABLE +
                "(" +
                COLUMN_ID + " integer primary key autoincrement, " +
                AUDIO_ID_COLUMN + " integer, " +
                AUDIO_NAME + " text not null," +
                PLAY_COUNT + " integer," +
                SKIP_COUNT + " integer," +
                LAST_PLAYED + " integer" +
                ");";
        database.execSQL(createCmd);
    }

    /**
     * Upgrades the AudioStats table.
     */
    public static void upgradeTable(SQLiteDatabase database,
                                    int oldVersion,
                                    int newVersion)
    {
        AppLogger.logInfo("AudioStatsTable",
                "Upgrading database from version " + oldVersion +
                        " to " + newVersion);

        // The case is oldVersion + 1, so an upgrade from version 1 lands on case 2 and rebuilds
        // the table, and version 0 lands on case 1.
        switch(oldVersion + 1) {
            // Case 0 has no break, so after logging it falls through into the drop-and-create
            // steps of cases 1 and 2.
            case 0:
                AppLogger.logInfo("AudioStatsTable", "Upgrading database from 0.");
            case 1:
            case 2:
                AppLogger.logInfo("AudioStatsTable", "Adding new Audio Stats table.");
                /* Drop the database if one exists */
                database.execSQL("DROP TABLE IF EXISTS " +
                        AUDIO_STATS_TABLE);
                /* Create the new database */
                createTable(database);
            break;

            // Reached when oldVersion is 2 or more, or -2 or less; nothing is dropped or created.
            default:
                AppLogger.logError("AudioStatsTable", "Unknown db version: " + oldVersion);
            break;
        }
    }
}
