/*
 * Defines the MediaRouteBlacklist table, which stores a required package name under an
 * autoincrement id. The create statement is built once as a constant. upgradeTable logs the
 * change, then drops and recreates the table, discarding any stored routes.
 */
package app.audio.db;

import android.database.sqlite.SQLiteDatabase;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class MediaRouteTable {
    private static final String MEDIA_ROUTE_TABLE = "MediaRouteBlacklist";
    private static final String MEDIA_ROUTE_ID = "media_route_id";
    private static final String MEDIA_ROUTE_NAME = "package_name";
    /**
     * DatabaseHelper reads the autoincrement media_route_id back into a record's timestamp. It
     * then uses that value in the WHERE clause to update an existing route row.
     */
    private static final String CREATE_TABLE_MEDIA_ROUTE = "create table " + MEDIA_ROUTE_TABLE +
            "(" +
            MEDIA_ROUTE_ID + " integer primary key autoincrement, " +
            MEDIA_ROUTE_NAME + " text not null" +
            ");";

    /**
     * Creates the MediaRoutes table.
     */
    public static void createTable(SQLiteDatabase database)
    {
        database.execSQL(CREATE_TABLE_MEDIA_ROUTE);
    }

    /**
     * Upgrades the MediaRoutes table.
     */
    public static void upgradeTable(SQLiteDatabase database,
                                    int oldVersion,
                                    int newVersion)
    {
        AppLogger.logInfo("RoutesBlacklistTable", "Upgrading" +
                " database from version " + oldVersion + " to "
                + newVersion + ", which will release all old data");

        database.execSQL("DROP TABLE IF EXISTS " + MEDIA_ROUTE_TABLE);
        createTable(database);
    }
}
