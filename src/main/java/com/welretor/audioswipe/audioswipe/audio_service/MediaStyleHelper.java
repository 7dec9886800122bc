/*
 * Builds the base notification for a media session from its controller's current metadata: title,
 * subtitle, description text and icon bitmap. It also sets the session's activity as the content
 * intent and adds a delete intent that sends a media-button STOP. NotificationController then adds
 * actions, style and channel on top of the returned builder.
 */
package com.welretor.audioswipe.audioswipe.audio_service;

import android.content.Context;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class MediaStyleHelper {

    public static String TAG = "MediaStyleHelper";

    /**
     * Creates a notification builder filled in from the session's current metadata.
     *
     * @param context      The context.
     * @param mediaSession The MediaSessionCompat.
     * @return The builder, or null if it could not be created.
     */
    public static NotificationCompat.Builder createMediaStyle(Context context, MediaSessionCompat mediaSession) {

        NotificationCompat.Builder builder = null;
        try {
            MediaControllerCompat controller = mediaSession.getController();
            MediaMetadataCompat mediaMetadata = controller.getMetadata();

            builder = new NotificationCompat.Builder(context, "audio_swipe");

            // With no metadata the builder comes back bare: only the "audio_swipe" channel id is
            // set, with no content, delete intent or visibility.
            if (mediaMetadata == null)
                return builder;
            MediaDescriptionCompat description = mediaMetadata.getDescription();
            builder
                    .setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setSubText(description.getDescription())
                    .setLargeIcon(description.getIconBitmap())
                    .setContentIntent(controller.getSessionActivity())
                    .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                            PlaybackStateCompat.ACTION_STOP))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        } catch (Exception e) {
            // If the failure happens after the builder was created, that partly filled builder is
            // still returned. Null results only when getController, getMetadata or the builder
            // constructor throws.
            AppLogger.logError(TAG, "Failed to create MediaStyleHelper: " + e);
        }

        return builder;
    }
}
