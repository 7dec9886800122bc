package app.ui.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.audioswipe.util.AlbumArt;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.AudioItemFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * Turns a view intent for an audio file into an AudioItem. It prefers the media store entry and
 * falls back to the file's own metadata.
 */
public class AudioIntentHandler {

    /**
     * Static, so results go to the listener passed to the most recent handleIntent call.
     */
    private static AudioItemListener listener;

    /**
     * Builds an AudioItem from the metadata of the file.
     *
     * @param retriever the retriever that contains the metadata.
     * @param filePath  the path to the file.
     * @return the built AudioItem.
     */
    private static AudioItem buildAudioItemFromMetadata(MediaMetadataRetriever retriever, String filePath) {
        // The -1 ids mark an item that was not read from the media store.
        long mediaStoreId = -1;
        long albumId = -1;
        int track = readTrackNumber(retriever);
        String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        // Long.valueOf throws when duration metadata is missing, which makes loadAudioItem return
        // the fallback item.
        String duration = Utils.formatTime(Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        return AudioItemFactory.createAudioItem(
                mediaStoreId,
                albumId,
                track,
                title,
                artist,
                album,
                duration,
                year,
                filePath);
    }

    /**
     * Builds the fallback audio item that is used if the MediaMetadataRetriever could not be used,
     * for some reason.
     *
     * @param filePath the path to the item.
     * @return a basic AudioItem object with all the properties set to 'unknown' except the fileName.
     */
    private static AudioItem buildFallbackItem(Context context, String filePath) {
        // The title becomes the file name, so "/music/a.mp3" gives "a.mp3". The other text fields
        // get the localized unknown string.
        String unknown = context.getString(R.string.unknown);
        File file = new File(filePath);
        return AudioItemFactory.createAudioItem(
                -1,
                -1,
                0,
                file.getName(),
                unknown,
                unknown,
                unknown,
                unknown,
                filePath);
    }

    /**
     * Loads the audio item from the file path provided.
     *
     * @param path the path to the audio file.
     * @return an AudioItem, or the fallback item if the metadata could not be read.
     */
    public static AudioItem loadAudioItem(Context context, String path) {
        // Any failure, whether from setDataSource or a missing duration, yields the fallback item,
        // so this never returns null.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            AudioItem audioItem = buildAudioItemFromMetadata(retriever, path);
            Bitmap bitmap = AlbumArt.loadEmbeddedArt(retriever);
            if (bitmap != null) {
                audioItem.setArtwork(bitmap);
            } else {
                AppLogger.logInfo("AudioIntentHandler", "The song does not have any artwork assigned.");
                // -1 marks the item as having no artwork.
                audioItem.setArtworkId(-1);
            }
            return audioItem;
        } catch (Exception e) {
            return buildFallbackItem(context, path);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                AppLogger.logError("AudioIntentHandler", "Could not release the metadata retriever: " + e);
            }
        }
    }

    private static boolean isViewIntent(Intent intent) {
        // A null intent or a null action counts as not a view intent instead of throwing.
        return intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW);
    }

    public static void handleIntent(Context context, Intent intent, AudioItemListener listener) {
        try {
            // Stored before loading because both the direct path and the scan-callback path report
            // to this static field.
            AudioIntentHandler.listener = listener;
            if (isViewIntent(intent)) {
                AppLogger.logDebug("AudioIntentHandler", "Audio Intent Received.");
                // A null data Uri throws here and is logged by the catch below.
                loadFromPath(intent.getData().getPath(), context);
                intent.removeExtra(Intent.ACTION_VIEW);
            }
        } catch (Exception e) {
            AppLogger.logError("AudioIntentHandler", "Could not process the audio intent: " + e);
        }
    }


    /**
     * Notifies the listener of the AudioItem.
     *
     * @param audioItem the AudioItem or null if it could not be loaded.
     */
    private static void notifyListener(AudioItem audioItem) {
        if (audioItem != null) {
            // listener is not null-checked, so handleIntent must have set it first.
            listener.onAudioItem(audioItem);
        } else {
            AppLogger.logError("AudioIntentHandler", "AudioItem is null.");
        }
    }

    /**
     * Loads the AudioItem from the AudioFile path if provided.
     *
     * @param path    the path to the audio file.
     * @param context the Context used to build the audio item.
     */
    private static void loadFromPath(String path, Context context) {
        try {
            AppLogger.logInfo("AudioIntentHandler", "Getting the audio item from the path.");
            ArrayList<AudioItem> items = AudioLibrary.getInstance().getAudioItemsByQuery(context, path);
            if (items != null && items.size() > 0) {
                AppLogger.logDebug("AudioIntentHandler", "Found AudioItem in the Media Store.");
                // Only the first media store match is reported.
                listener.onAudioItem(items.get(0));
            } else {
                AppLogger.logDebug("AudioIntentHandler", "AudioItem does not exist in the Media Store. Adding it.");
                // The callback uses the first scanned item, or reads the file directly when the
                // scan returns nothing, so the listener still gets an item.
                AudioLibrary.getInstance().scanAndAddFile(
                        context,
                        path,
                        audioItems -> notifyListener(audioItems != null && audioItems.length > 0 ? audioItems[0] : loadAudioItem(context, path)));
            }
        } catch (Exception e) {
            AppLogger.logError("AudioIntentHandler", "Could not get the audio item: " + e);
        }
    }

    /**
     * Reads the track number from the metadata.
     *
     * @param retriever the retriever that contains the metadata.
     * @return the track number or 0 if it could not be read.
     */
    private static int readTrackNumber(MediaMetadataRetriever retriever) {
        int track;
        try {
            // A missing or non-integer value, such as one containing a slash, gives 0.
            track = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
        } catch (Exception e) {
            AppLogger.logError("AudioIntentHandler", "Failed to read the track number from the metadata: " + e);
            track = 0;
        }
        return track;
    }

    /**
     * Listens for when an AudioItem has been loaded from the URI.
     */
    public interface AudioItemListener {
        void onAudioItem(AudioItem item);
    }
}
