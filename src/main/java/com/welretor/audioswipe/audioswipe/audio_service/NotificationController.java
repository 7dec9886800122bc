/*
 * Builds and posts the app's single media notification in one of three forms: empty library,
 * paused and playing. All three use notification id 100, so each post replaces the one before and
 * cancelNotification removes whichever is shown. The constructor registers the "Audio Swipe"
 * channel on Android O and later before anything is posted. The paused and playing forms start
 * from MediaStyleHelper's session builder, add Previous, Play or Pause, Next and Close actions,
 * and attach a MediaStyle bound to the session token. Close and swipe-away go to
 * OnExitBroadcastReceiver, and a tap opens SplashActivity.
 */
package com.welretor.audioswipe.audioswipe.audio_service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.session.MediaButtonReceiver;

import app.ui.helpers.ApiLevels;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.SplashActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.receivers.OnExitBroadcastReceiver;

public class NotificationController {

    /**
     * The channel is created first because on O and later a notification posted to a channel that
     * does not exist is not shown.
     */
    NotificationController(@NonNull final Context context) {
        ensureNotificationChannel(context);
    }

    /**
     * Needs no media session, so this form builds from a fresh builder. It is not ongoing, so the
     * user can swipe it away, and that fires the exit broadcast through the delete intent.
     */
    private Notification buildEmptyNotification(@NonNull final Context context) {

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Audio Swipe");
        AppLogger.logDebug("NotificationController", "Showing the empty library notification");
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_close, "Close",
                createExitIntent(context)));
        builder.setContentTitle(context.getString(R.string.no_audio_queued));
        // Small icon resource.
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setChannelId("Audio Swipe");
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(false);
        builder.setContentIntent(createOpenIntent(context));
        builder.setDeleteIntent(createExitIntent(context));
        builder.setShowWhen(false);
        return builder.build();
    }

    /**
     * Differs from the playing build only in the Play action, setOngoing(false), and setDeleteIntent
     * set to the exit intent.
     */
    private Notification buildPausedNotification(@NonNull final Context context, @NonNull final MediaSessionCompat mediaSession) {

        // Null only when MediaStyleHelper failed before creating a builder. Then nothing is posted
        // and showPausedNotification returns null. The helper's channel id is replaced below by
        // setChannelId.
        final NotificationCompat.Builder builder = MediaStyleHelper.createMediaStyle(context, mediaSession);

        AppLogger.logDebug("NotificationController", "Showing the paused notification");

        if (null == builder)
            return null;

        // Add play and skip controls.
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_previous, "Previous",
                MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_play, "Play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                        PlaybackStateCompat.ACTION_PLAY)));
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_next, "Next",
                MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_close, "Close",
                createExitIntent(context)));

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        // Actions are indexed in the order added: 0 Previous, 1 Play, 2 Next, 3 Close. Index 1
        // therefore keeps only the Play button in the compact view, and reordering the addAction
        // calls changes which button appears there.
        style.setShowActionsInCompactView(1);

        style.setMediaSession(mediaSession.getSessionToken());
        builder.setStyle(style);
        // Small icon resource.
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setChannelId("Audio Swipe");
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(false);
        builder.setContentIntent(createOpenIntent(context));
        // Replaces the STOP media-button delete intent set by MediaStyleHelper, so dismissing the
        // paused notification sends the exit broadcast instead.
        builder.setDeleteIntent(createExitIntent(context));
        builder.setShowWhen(false);

        return builder.build();
    }

    private Notification buildPlayingNotification(@NonNull final Context context, @NonNull final MediaSessionCompat mediaSession) {

        final NotificationCompat.Builder builder = MediaStyleHelper.createMediaStyle(context, mediaSession);

        AppLogger.logDebug("NotificationController", "Showing the playing notification");

        if (null == builder) {
            AppLogger.logError("NotificationController", "NotificationBuilder is null!");
            return null;
        }

        // Add pause and skip controls.
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_previous, "Previous",
                MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));
        // Pause takes index 1 here, so setShowActionsInCompactView(1) below shows the Pause button
        // in the compact view.
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_pause, "Pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                        PlaybackStateCompat.ACTION_PAUSE)));
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_next, "Next",
                MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_close, "Close",
                createExitIntent(context)));

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        style.setShowActionsInCompactView(1);

        style.setMediaSession(mediaSession.getSessionToken());
        builder.setStyle(style);
        // Small icon resource.
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setChannelId("Audio Swipe");
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setOnlyAlertOnce(true);
        // Ongoing stops the notification from being swiped away while playing. No delete intent is
        // set here, so when metadata existed the helper's STOP media-button intent is the one
        // kept.
        builder.setOngoing(true);
        builder.setContentIntent(createOpenIntent(context));
        builder.setShowWhen(false);

        return builder.build();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel buildNotificationChannel(final Context context) {

        // The id must equal the channel id set in every builder. Low importance means
        // notifications on this channel make no sound.
        final NotificationChannel notificationChannel = new NotificationChannel("Audio Swipe",
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW);

        // Configure the notification channel.
        notificationChannel.setDescription(context.getString(R.string.notification_description));
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationChannel.setShowBadge(false);

        return notificationChannel;
    }

    private PendingIntent createExitIntent(@NonNull final Context context) {
        // Request code 0 and an identical Intent make every call resolve to the same
        // PendingIntent, so the Close actions and delete intents all share one.
        return PendingIntent.getBroadcast(
                context,
                0,
                new Intent(context, OnExitBroadcastReceiver.class),
                0);
    }

    private PendingIntent createOpenIntent(@NonNull final Context context) {
        final Intent intent = new Intent(context, SplashActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes any activities above an existing SplashActivity. That
        // instance then receives the intent, and no second copy is started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getActivity(
                context,
                0,
                intent,
                0);
    }

    private void ensureNotificationChannel(final Context context) {

        // Channels exist only from Android O. Earlier versions skip creation and use the priority
        // set on each builder instead.
        if (!ApiLevels.isOreoOrLater())
            return;

        final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != mNotificationManager) {
            // Creating a channel whose id already exists does not add a second one, so building
            // more than one controller registers the channel only once.
            mNotificationManager.createNotificationChannel(buildNotificationChannel(context));
        } else {
            Log.e("NotificationController", "Unable to build notification channel. mNotificationManager is null.");
        }
    }

    void cancelNotification(@NonNull final Context context) {
        AppLogger.logDebug("NotificationController", "Cancelling the notification.");
        // Id 100 matches every notify call in this class, and none of them uses a tag, so this
        // untagged cancel removes whichever form is showing.
        NotificationManagerCompat.from(context).cancel(100);
    }

    void showEmptyNotification(@NonNull final Context context) {
        final Notification notification = buildEmptyNotification(context);
        if (null != notification) {
            NotificationManagerCompat.from(context).notify(100, notification);
        }
    }

    @Nullable
    Notification showPausedNotification(@NonNull final Context context, @NonNull final MediaSessionCompat mediaSession) {
        final Notification notification = buildPausedNotification(context, mediaSession);
        if (null != notification) {
            NotificationManagerCompat.from(context).notify(100, notification);
        }
        return notification;
    }

    @Nullable
    Notification showPlayingNotification(@NonNull final Context context, @NonNull final MediaSessionCompat mediaSession) {
        final Notification notification = buildPlayingNotification(context, mediaSession);
        if (null != notification) {
            NotificationManagerCompat.from(context).notify(100, notification);
        }
        return notification;
    }

}
