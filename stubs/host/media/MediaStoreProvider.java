/*
 * Stand-in for the device's media library: the MediaStore content provider (authority "media"),
 * which Robolectric, the host here, does not have. It keeps the library in SQLite and serves the
 * Audio.Media, Audio.Albums, Audio.Playlists and Audio.Playlists.Members URIs with the columns,
 * selections, inserts, updates and deletes that the app uses. It is filled from a folder of audio
 * files laid out as <artist>/<album>/<NN> <title>.<ext>; a file's duration comes from its WAV header.
 * The start command and the tests register it with Robolectric.setupContentProvider(…, "media").
 */
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {

    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUM_ID = 4, PLAYLISTS = 5, PLAYLIST_ID = 6,
            MEMBERS = 7, MEMBER_ID = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final Pattern TRACK_FILE = Pattern.compile("^(\\d+)\\s*[-.]?\\s*(.+)\\.([A-Za-z0-9]+)$");
    private static final String[] AUDIO_EXTENSIONS = {"wav", "mp3", "ogg", "flac", "m4a", "aac", "wma"};

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", MEDIA);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members/#", MEMBER_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null database name gives an in-memory database, so the library starts empty each time
        // the provider is created and is lost with it, unlike the device's media store, which
        // keeps its library.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT,"
                        + " artist TEXT, album TEXT, album_id INTEGER, duration INTEGER, track INTEGER, year INTEGER,"
                        + " composer TEXT, mime_type TEXT, is_music INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT)");
                db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, artist,"
                        + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW members_view AS SELECT m._id, m.playlist_id, m.audio_id, m.play_order,"
                        + " a.title, a.artist, a.album, a.album_id, a.duration, a.track, a.year, a._data, a.composer"
                        + " FROM members m JOIN audio a ON a._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Adds every audio file under root, read as <artist>/<album>/<NN> <title>.<ext>; returns how many. */
    public static int addFolder(Context context, File root) {
        int added = 0;
        File[] children = root.listFiles();
        if (children == null) {
            return 0;
        }
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                added += addFolder(context, child);
            } else if (isAudio(child) && addFile(context, child) != null) {
                added++;
            }
        }
        return added;
    }

    /** Adds one audio file as the media scanner would; its album and artist are its parent folders. */
    public static Uri addFile(Context context, File file) {
        File albumDir = file.getParentFile();
        File artistDir = albumDir == null ? null : albumDir.getParentFile();
        String name = file.getName();
        Matcher m = TRACK_FILE.matcher(name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, m.matches() ? m.group(2) : name.replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.Audio.Media.TRACK, m.matches() ? Integer.parseInt(m.group(1)) : 0);
        values.put(MediaStore.Audio.Media.ALBUM, albumDir == null ? "<unknown>" : albumDir.getName());
        values.put(MediaStore.Audio.Media.ARTIST, artistDir == null ? "<unknown>" : artistDir.getName());
        values.put(MediaStore.Audio.Media.DURATION, durationMillis(file));
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/" + extension(file));
        return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static boolean isAudio(File file) {
        return java.util.Arrays.asList(AUDIO_EXTENSIONS).contains(extension(file));
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The play time of a WAV file from its header (data size / byte rate); 0 for other files. */
    public static long durationMillis(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                return 0;
            }
            in.skipBytes(8);
            long byteRate = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(id);
                long size = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                    in.skipBytes((int) size - 12);
                } else if (chunk.equals("data")) {
                    return byteRate == 0 ? 0 : size * 1000 / byteRate;
                } else {
                    in.skipBytes((int) size);
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    private static String table(int match) {
        switch (match) {
            case MEDIA: case MEDIA_ID: return "audio";
            case ALBUMS: case ALBUM_ID: return "albums";
            case PLAYLISTS: case PLAYLIST_ID: return "playlists";
            case MEMBERS: case MEMBER_ID: return "members";
            default: throw new IllegalArgumentException("Unknown URI");
        }
    }

    /** Narrows a selection to the row or playlist that the URI names. */
    private static String where(Uri uri, int match, String selection) {
        String scope = null;
        if (match == MEDIA_ID || match == ALBUM_ID || match == PLAYLIST_ID || match == MEMBER_ID) {
            scope = "_id = " + ContentUris.parseId(uri);
        }
        if (match == MEMBERS) {
            scope = "playlist_id = " + Long.parseLong(uri.getPathSegments().get(3));
        }
        if (scope == null) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? scope : scope + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        String table = match == MEMBERS || match == MEMBER_ID ? "members_view" : table(match);
        Cursor cursor = helper.getReadableDatabase().query(table, projection, where(uri, match, selection),
                selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if (match == MEDIA) {
            String album = row.getAsString(MediaStore.Audio.Media.ALBUM);
            Cursor c = db.rawQuery("SELECT album_id FROM audio WHERE album = ?", new String[]{album});
            long albumId = c.moveToFirst() ? c.getLong(0)
                    : 1 + android.database.DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(album_id), 0) FROM audio", null);
            c.close();
            row.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        } else if (match == MEMBERS) {
            row.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, Long.parseLong(uri.getPathSegments().get(3)));
        } else if (match != PLAYLISTS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = db.insert(table(match), null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int rows = db.delete(table(match), where(uri, match, selection), selectionArgs);
        if (match == PLAYLIST_ID) {
            db.delete("members", "playlist_id = ?", new String[]{String.valueOf(ContentUris.parseId(uri))});
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int rows = helper.getWritableDatabase().update(table(match), values, where(uri, match, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // This always returns null, while the platform's media provider answers a MIME type for
        // its URIs.
        return null;
    }
}
