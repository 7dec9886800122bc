/*
 * Home-screen widget that renders play, pause or toggle controls wired to the audio service.
 * onReceive reads the widget ids, any play or pause extra and the local flag from the broadcast,
 * stores them in instance fields, and then drives onUpdate with those ids. onUpdate builds one
 * RemoteViews and pushes it to every id. buildRemoteViews picks the layout from localPlayback and
 * showPauseButton, falling back to whether music is active when no play state was recorded. Each
 * layout's buttons fire PendingIntents from PlaybackIntents.
 */
package com.welretor.audioswipe.audioswipe;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.welretor.audioswipe.R;

public class AudioSwipeWidgetProvider extends AppWidgetProvider {
    private enum PlayState {
        PLAY,
        PAUSE
    }

    /**
     * Null until a play or pause extra is seen; while null, the layout follows the live audio
     * state.
     */
    private PlayState playState;
    private boolean showPauseButton = false;
    /**
     * Overwritten from each non-null broadcast's LOCAL_KEY extra, which itself defaults to true.
     */
    private boolean localPlayback = true;

    private boolean hasPlayState() {
        return playState != null;
    }

    /**
     * The pause, play and toggle layouts share the next and previous buttons and differ only in
     * the main button and its intent.
     */
    private RemoteViews buildPauseViews(Context context) {
        RemoteViews viewHolder = new RemoteViews(
                context.getPackageName(), R.layout.pause_widget_layout);

        viewHolder.setOnClickPendingIntent(R.id.btnPause,
                PlaybackIntents.getPauseIntent(context));
        viewHolder.setOnClickPendingIntent(R.id.btnSkipNext,
                PlaybackIntents.getNextIntent(context));
        viewHolder.setOnClickPendingIntent(R.id.btnSkipPrevious,
                PlaybackIntents.getPreviousIntent(context));
        return viewHolder;
    }

    private RemoteViews buildPlayViews(Context context) {
        RemoteViews viewHolder = new RemoteViews(
                context.getPackageName(), R.layout.play_widget_layout);

        viewHolder.setOnClickPendingIntent(R.id.btnPlay,
                PlaybackIntents.getPlayIntent(context));
        viewHolder.setOnClickPendingIntent(R.id.btnSkipNext,
                PlaybackIntents.getNextIntent(context));
        viewHolder.setOnClickPendingIntent(R.id.btnSkipPrevious,
                PlaybackIntents.getPreviousIntent(context));
        return viewHolder;
    }

    private RemoteViews buildPlayPauseViews(Context context) {
        RemoteViews viewHolder = new RemoteViews(
                context.getPackageName(), R.layout.play_pause_widget_layout);

        viewHolder.setOnClickPendingIntent(R.id.ivPlayPause,
                PlaybackIntents.getToggleIntent(context));
        viewHolder.setOnClickPendingIntent(R.id.btnSkipNext,
                PlaybackIntents.getNextIntent(context));
        viewHolder.setOnClickPendingIntent(R.id.btnSkipPrevious,
                PlaybackIntents.getPreviousIntent(context));
        return viewHolder;
    }

    /**
     * Returns null if building fails. showPauseButton picks the layout: true shows the pause
     * button. Without a play or pause extra, showPauseButton follows AudioManager.isMusicActive(),
     * so playing music gets the pause layout. Non-local playback always gets the single toggle
     * layout.
     */
    private RemoteViews buildRemoteViews(Context context) {
        try {
            if (!hasPlayState()) {
                // Only consulted while no play state is recorded; once one is set, the stored
                // showPauseButton wins.
                showPauseButton = isMusicActive(context);
            }

            if (localPlayback) {
                return showPauseButton ? buildPauseViews(context) : buildPlayViews(context);
            } else {
                return buildPlayPauseViews(context);
            }
        } catch (Exception e) {
            AppLogger.logError("ASWidgetProvider",
                    "Could not create the remote views: " + e);
            return null;
        }
    }

    private boolean readLocalFlag(Intent intent) {
        return intent.getBooleanExtra("LOCAL_KEY", true);
    }

    /**
     * Any runtime failure, including a missing audio service, reads as not playing, which selects
     * the play layout for local playback.
     */
    private boolean isMusicActive(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(
                    Context.AUDIO_SERVICE);
            return audioManager.isMusicActive();
        } catch (RuntimeException e) {
            AppLogger.logError("ASWidgetProvider",
                    "Could not check the current audio state: " + e);
            return false;
        }
    }

    private boolean hasPauseExtra(Intent intent) {
        return intent.hasExtra("PAUSE_KEY");
    }

    private boolean hasPlayExtra(Intent intent) {
        return intent.hasExtra("PLAY_KEY");
    }

    private void setPaused() {
        playState = PlayState.PAUSE;
        showPauseButton = true;
    }

    private void setPlaying() {
        playState = PlayState.PLAY;
        showPauseButton = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int[] ids = null;

        if (intent != null) {
            if (intent.getExtras() != null) {
                // Ids come only from the IDS_KEY extra; without it, ids stays null and onUpdate
                // updates nothing.
                ids = intent.getExtras().getIntArray("IDS_KEY");
            }

            // Play is checked first, so an intent carrying both extras counts as play. Example:
            // PLAY_KEY with no LOCAL_KEY gives PLAY, showPauseButton false and localPlayback true,
            // so the play layout is built.
            if (hasPlayExtra(intent)) {
                setPlaying();
            } else if (hasPauseExtra(intent)) {
                setPaused();
            }

            localPlayback = readLocalFlag(intent);
        }

        // The update runs before super.onReceive, with ids taken from the extras rather than from
        // the manager.
        onUpdate(context, AppWidgetManager.getInstance(context), ids);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        try {
            int numberOfWidgets = appWidgetIds != null ? appWidgetIds.length : 0;

            Log.d("ASWidgetProvider", "Updating widgets (" + numberOfWidgets + ")");

            if (numberOfWidgets > 0) {
                // Built once and shared by every id, so all listed widgets show the same layout.
                RemoteViews remoteViews = buildRemoteViews(context);

                for (int n = 0; n < numberOfWidgets; ++n) {
                    appWidgetManager.updateAppWidget(appWidgetIds[n], remoteViews);
                }
            }
        } catch (Exception e) {
            AppLogger.logError("ASWidgetProvider",
                    "Could not update the widgets: " + e);
        }
    }
}
