/*
 * Defines the AudioBlacklist table, whose rows hold an integer audio id and a required name under
 * an autoincrement key. createTable builds it. upgradeTable logs the version change, then drops
 * and rebuilds the table, so every upgrade empties the blacklist.
 */
package app.audio.db;

import android.database.sqlite.SQLiteDatabase;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class AudioBlacklistTable {
    private static final String AUDIO_BLACKLIST_TABLE = "AudioBlacklist";
    private static final String KEY_ID = "column_id";
    private static final String AUDIO_ID = "audio_id";
    private static final String AUDIO_NAME = "audio_name";

    public static void createTable(SQLiteDatabase database)
    {
        database.execSQL("create table " + AUDIO_BLACKLIST_TABLE +
                "(" +
                KEY_ID + " integer primary key autoincrement, " +
                AUDIO_ID + " integer, " +
                AUDIO_NAME + " text not null" +
                ");");
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        AppLogger.logInfo("AudioBlacklistTable", "Upgrading" +
                " database from version " + oldVersion + " to "
                + newVersion + ", which will release all old data");

        // The drop uses IF EXISTS, so the create that follows succeeds whether or not the table
        // was already there.
        database.execSQL("DROP TABLE IF EXISTS " + AUDIO_BLACKLIST_TABLE);
        createTable(database);
    }
}
