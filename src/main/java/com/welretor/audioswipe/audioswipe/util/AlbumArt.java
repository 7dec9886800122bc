/*
 * Decodes the picture embedded in a media source into a Bitmap, reading it through a
 * MediaMetadataRetriever the caller has already pointed at that source.
 */
package com.welretor.audioswipe.audioswipe.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.welretor.audioswipe.audioswipe.AppLogger;

import java.io.ByteArrayInputStream;

public class AlbumArt {

    /**
     * Returns null when there is no embedded picture, when the bytes cannot be decoded, or on any
     * exception.
     */
    public static Bitmap loadEmbeddedArt(MediaMetadataRetriever metadataRetriever) {
        try {
            AppLogger.logInfo("ImageUtils", "Loading the image data.");

            if (metadataRetriever.getEmbeddedPicture() != null) {
                byte[] imgData = metadataRetriever.getEmbeddedPicture();
                return BitmapFactory.decodeStream(new ByteArrayInputStream(imgData));
            }
        } catch (Exception e) {
            AppLogger.logError("ImageUtils", "Could not load the items image.");
        }
        return null;
    }

}
