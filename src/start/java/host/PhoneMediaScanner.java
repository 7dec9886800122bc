package host;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import host.media.MediaStoreProvider;

/**
 * The phone's media scanner, part of the device's media library (host.media.MediaStoreProvider stands in
 * for that library). Robolectric's own one records the paths and never answers. Here, as on the phone, a
 * scanned audio file joins the media library and the caller gets its path and new Uri; a file that is not
 * audio is answered with a null Uri.
 */
@Implements(MediaScannerConnection.class)
public class PhoneMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            File file = new File(path);
            callback.onScanCompleted(path, MediaStoreProvider.isAudio(file) ? MediaStoreProvider.addFile(context, file) : null);
        }
    }
}
