/*
 * Replaces MediaScannerConnection.scanFile with a synchronous loop. Each path is checked, and an
 * audio file is added to MediaStoreProvider and registered with the media player shadow. The
 * callback is told about every path before scanFile returns. The mimeTypes argument is not read.
 */
package host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import host.media.MediaStoreProvider;

/**
 * The phone's media scanner, part of the device's media library (host.media.MediaStoreProvider stands in
 * for that library). Robolectric's own one records the paths and never answers. Here, as on the phone, a
 * scanned audio file joins the media library and the caller gets its path and new Uri; a file that is not
 * audio is answered with a null Uri. The host's media player can play every file that joins the library.
 */
@Implements(MediaScannerConnection.class)
public class PhoneMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            File file = new File(path);
            // A file that is not audio is never added, so it reaches the callback with a null Uri
            // and is never made playable.
            Uri uri = MediaStoreProvider.isAudio(file) ? MediaStoreProvider.addFile(context, file) : null;
            if (uri != null) {
                makePlayable(file.getAbsolutePath(), uri, MediaStoreProvider.durationMillis(file));
            }
            // The callback runs once per path, in the given order, on the caller's thread. It is
            // called for every path, so it must not be null.
            callback.onScanCompleted(path, uri);
        }
    }

    /** Lets the host's media player play a file of the media library, by its path and by its Uri, for its duration. */
    static void makePlayable(String path, Uri uri, long durationMillis) {
        // The duration is narrowed to int milliseconds. The second MediaInfo argument, 0, is the
        // shadow's preparation delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) durationMillis, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        // The same info is registered under both keys, so a player whose data source is set from
        // either the path or the Uri string finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri.toString()), info);
    }
}
