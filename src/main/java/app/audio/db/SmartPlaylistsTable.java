/*
 * Builds the smart playlist schema, which has three tables. SmartPlaylists holds a name and a
 * limit. PlayCount and LastPlayed each hold a playlist id, a value and two required logic strings.
 * createTables creates the three tables in turn. upgradeTables switches on oldVersion + 1; for old
 * versions -1 to 1 it drops all three through dropTable and then calls createTables, so stored
 * playlists are lost.
 */
package app.audio.db;

import android.database.sqlite.SQLiteDatabase;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class SmartPlaylistsTable {
    private static final String SMART_PLAYLIST_TABLE = "SmartPlaylists";
    private static final String SMART_PLAYLIST_ID = "column_id";
    private static final String PLAYLIST_NAME = "playlist_name";
    private static final String LIMIT_TO = "limit_to";
    private static final String PLAY_COUNT = "PlayCount";
    private static final String PLAY_COUNT_ID = "column_id";
    /**
     * PlayCount and LastPlayed rows refer to a playlist only through this integer column. No
     * foreign key is declared, so matching ids depend entirely on the values that are written.
     */
    private static final String PLAY_COUNT_ID_COLUMN = "column_smart_playlist_id";
    private static final String PLAYED_COUNT_VALUE = "play_count";
    private static final String PLAY_COUNT_LOGIC = "logic";
    private static final String PLAY_COUNT_DB_LOGIC = "db_logic";
    private static final String LAST_PLAYED = "LastPlayed";
    private static final String LAST_PLAYED_ID = "column_id";
    private static final String LAST_PLAYED_COLUMN = "column_smart_playlist_id";
    private static final String LAST_PLAYED_VALUE = "last_played";
    private static final String LAST_PLAYED_LOGIC = "logic";
    private static final String LAST_PLAYED_DB_LOGIC = "db_logic";

    /**
     * Drops a table.
     * @param database The database to use.
     * @param tableName The table to drop.
     */
    private static void dropTable(SQLiteDatabase database, String tableName)
    {
        // IF EXISTS keeps the drop from failing when the named table is absent.
        database.execSQL("DROP TABLE IF EXISTS " +
                tableName);
    }

    /**
     * Creates the database tables to manage smart playlists.
     */
    public static void createTables(SQLiteDatabase database)
    {
        // Create the SmartPlaylist Table
        String createSmartPlaylistsTable = "create table " + SMART_PLAYLIST_TABLE +
                "(" +
                SMART_PLAYLIST_ID + " integer primary key autoincrement, " +
                PLAYLIST_NAME + " text not null, " +
                LIMIT_TO + " integer" +
                ");";
        database.execSQL(createSmartPlaylistsTable);

        // Create the playcount table
        String createPlayCountTable = "create table " + PLAY_COUNT +
                "(" +
                PLAY_COUNT_ID + " integer primary key autoincrement, " +
                PLAY_COUNT_ID_COLUMN + " integer, " +
                PLAYED_COUNT_VALUE + " integer, " +
                PLAY_COUNT_LOGIC + " text not null, " +
                PLAY_COUNT_DB_LOGIC + " text not null" +
                ");";
        database.execSQL(createPlayCountTable);

        // Create the last played table
        String createLastPlayedTable = "create table " + LAST_PLAYED +
                "(" +
                LAST_PLAYED_ID + " integer primary key autoincrement, " +
                LAST_PLAYED_COLUMN + " integer, " +
                LAST_PLAYED_VALUE + " integer, " +
                LAST_PLAYED_LOGIC + " text not null, " +
                LAST_PLAYED_DB_LOGIC + " text not null" +
                ");";
        database.execSQL(createLastPlayedTable);
    }

    /**
     * Drops and recreates the smart playlist tables.
     */
    public static void upgradeTables(SQLiteDatabase database,
                                    int oldVersion,
                                    int newVersion)
    {
        AppLogger.logInfo("SmartPlaylistsTable",
                "Upgrading database from version " + oldVersion +
                " to " + newVersion);

        // The case is oldVersion + 1: version -1 maps to case 0, version 0 to case 1 and version 1
        // to case 2. Cases 0 and 1 fall through into the shared drop-and-recreate step.
        switch(oldVersion + 1) {
            case 0:
                AppLogger.logInfo("SmartPlaylistsTable", "Upgrading database from 0.");
            case 1:
            case 2:
                // All three tables must be dropped before createTables runs, because its plain
                // create table statements fail on a table that still exists.
                AppLogger.logInfo("SmartPlaylistsTable", "Adding new smart playlist tables.");
                /* Drop the smart playlist database if one exists */
                dropTable(database, SMART_PLAYLIST_TABLE);
                dropTable(database, PLAY_COUNT);
                dropTable(database, LAST_PLAYED);
                /* Create the new database */
                createTables(database);
            break;

            // Any other old version, such as 2 or later, is only logged, and the three tables stay
            // unchanged.
            default:
                AppLogger.logError("SmartPlaylistsTable", "Unknown db version: " + oldVersion);
            break;
        }
    }
}
