/*
 * Builds a content URI for album artwork: from Android Q the album id is appended to the albums
 * table URI, on earlier releases to the albumart path.
 */
package app.ui.helpers;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class AlbumArtUris {

    public static Uri albumArtUri(long albumId) {
        Uri base;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            base = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        } else {
            base = Uri.parse("content://media/external/audio/albumart");
        }
        return ContentUris.withAppendedId(base, albumId);
    }
}
