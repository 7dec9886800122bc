/*
 * Holds one process-wide controller that lets a single activity class at a time connect to
 * AudioService as a media browser and send it commands. The order is getInstance, register, then
 * connect. register builds the MediaBrowserCompat, and its onConnected callback stores a
 * MediaControllerCompat on the activity before calling the given listener. Every command
 * afterwards looks that controller up from the activity and sends either a transport control or a
 * custom command string with optional extras. release drops the connection and the singleton, so
 * the next getInstance starts over.
 */
package com.welretor.audioswipe.audioswipe.audio_service;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import app.callbacks.ActionListener;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.media_route.MediaRoute;

/**
 * Represents the interface to interact with the playback commands. You want to inform
 * the {@link AudioService} to do something, call it here.
 */
public class AudioServiceController {
    private static final String TAG = "AudioServiceController";
    /**
     * Created lazily by getInstance and cleared by release.
     */
    private static AudioServiceController instance;

    private MediaBrowserCompat mediaBrowser;
    /**
     * Hash of the controlling activity's class, with 0 meaning none; because the class is compared
     * rather than the instance, any instance of that class passes the checks in connect and
     * disconnect.
     */
    private int activityHash = 0;

    private AudioServiceController() {
        // No access from activities/non statics.
    }

    /**
     * When the first row was removed this sends play and then pause; otherwise it skips from the
     * row before the removed one to the next item.
     */
    private void startPlayback(Activity activity, int removedIndex) {
        // For example, removing the active row 0 sends play and then pause, while removing the
        // active row 3 sends skipToNext.
        if (removedIndex == 0) {
            play(activity);
            pauseTransport(activity, false);
        } else {
            skipToNext(activity);
        }
    }

    private MediaBrowserCompat.ConnectionCallback createBrowserCallback(Activity activity, ActionListener callback) {
        return new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {

                // The session token is the one AudioService set in initPlayer; the controller
                // built from it is stored on the activity, where every command method later looks
                // it up.
                try {
                    AppLogger.logDebug(TAG, "Connected to the media browser.");
                    // Get the token for the MediaSession
                    MediaSessionCompat.Token token = mediaBrowser.getSessionToken();

                    // Create a MediaControllerCompat
                    MediaControllerCompat mediaController =
                            new MediaControllerCompat(activity, token);

                    // Save the controller
                    MediaControllerCompat.setMediaController(activity, mediaController);
                } catch (IllegalStateException ex) {
                    // The failure is only logged, and the listener below is still called even
                    // though no new controller was stored.
                    AppLogger.logError(TAG, "media browser is not connected?!: " + ex);
                }
                // Call the next action listener.
                callback.onAction();
            }

            // Suspension and failure are only logged; the listener passed to register is not
            // called in either case.
            @Override
            public void onConnectionSuspended() {
                // The Service has refused our connection
                AppLogger.logDebug(TAG, "The Service has refused our connection");
            }

            @Override
            public void onConnectionFailed() {
                // The Service has crashed or has been killed...
                AppLogger.logDebug(TAG, "The Service has crashed");

            }
        };
    }

    public static AudioServiceController getInstance() {
        // Builds a new instance on first use and again after release has cleared the field.
        if (instance == null) {
            instance = new AudioServiceController();
        }

        return instance;
    }

    private void sendCustomAction(Activity activity, String action) {
        AppLogger.logInfo(TAG, "Sending custom action: " + action);
        // Sends the action name as a session command with no extras and no result receiver; it
        // relies on the controller stored by onConnected.
        MediaControllerCompat.getMediaController(activity).sendCommand(action, null, null);
    }

    private void sendCustomActionWithBundle(Activity activity, String action, Bundle bundle) {
        // Every caller uses the action name as the bundle key too; for example,
        // action.audio_skip_amount carries the skip amount under that same key.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        controller.sendCommand(action, bundle, null);
    }

    // Controls related.

    public void connect(Activity activity) {
        // Only an activity of the class that last registered may connect; any other class is
        // logged and ignored.
        if (activityHash != activity.getClass().hashCode()) {
            AppLogger.logError(TAG, "This activity should not be controlling the service controller!");
            return;
        }

        mediaBrowser.connect();
    }

    public void disconnect(Activity activity) {
        if (activityHash != activity.getClass().hashCode()) {
            AppLogger.logError(TAG, "This activity should not be controlling the service controller!");
            return;
        }

        mediaBrowser.disconnect();
    }

    /**
     * Starts the PlaybackState.
     *
     * @param activity to control with.
     */
    public void play(Activity activity) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        controller.getTransportControls().play();
    }

    public void toggleAudio(Activity activity) {
        AppLogger.logInfo(TAG, "Toggle audio called.");
        sendCustomAction(activity, "action.toggle");
    }

    public void toggleFavourite(Activity activity) {
        sendCustomAction(activity, "action.favourite");
    }

    public AudioServiceController register(Activity activity, ActionListener listener) {
        AppLogger.logDebug(TAG, "Registering the audio service.");

        int activityHash = activity.getClass().hashCode();
        // With no activity recorded yet, the caller takes ownership and nothing is disconnected.
        if (this.activityHash == 0) {
            AppLogger.logDebug(TAG, "First activity to use the service controller this session.");
            this.activityHash = activityHash;
        } else if (activityHash == this.activityHash) {
            // Same activity, we are registered at this point.
            AppLogger.logDebug(TAG, "The same activity is controlling this audio service session.");
        } else {
            // Check if a different activity is trying to use the controller.
            AppLogger.logDebug(TAG, "New activity controlling the service controller. Cleaning existing connections.");
            // The hash is switched before disconnect so that disconnect's class check passes. For
            // example, with A registered, B registering sets the hash to B's and disconnects A's
            // browser before a new one is built below.
            this.activityHash = activityHash;
            disconnect(activity);
        }

        // A new browser replaces the field on every register, including a repeat by the same
        // activity class; it does not connect until connect is called.
        mediaBrowser = new MediaBrowserCompat(activity,
                // The component name of the media browsing service.
                new ComponentName(activity, AudioService.class),
                // The callback for status.
                createBrowserCallback(activity, listener),
                // Optional root hints.
                null);
        return this;
    }

    public void decreaseVolume(Activity activity) {
        sendCustomAction(activity, "action.voldecrease");
    }

    /**
     * Disconnects both the audio controller with the audio service and the activity
     * to call it.
     */
    public void release() {
        // Zeroing the hash lets any activity register next. The browser is disconnected only if it
        // is connected, and clearing instance makes getInstance build a fresh controller.
        activityHash = 0;
        if (mediaBrowser != null) {
            if (mediaBrowser.isConnected()) {
                mediaBrowser.disconnect();
            }
            mediaBrowser = null;
        }
        instance = null;
    }

    public void fastForward(Activity activity) {
        sendCustomAction(activity, "action.fast_forward");
    }

    public void increaseVolume(Activity activity) {
        sendCustomAction(activity, "action.volincrease");
    }

    public void nextArtist(Activity activity) {
        sendCustomAction(activity, "action.next.artist");
    }

    public void openRoute(Activity activity) {
        sendCustomAction(activity, "action.open_route");
    }

    public void pauseTransport(Activity activity, boolean isButtonTriggered) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        controller.getTransportControls().pause();
    }

    public void previousArtist(Activity activity) {
        sendCustomAction(activity, "action.prev.artist");
    }

    public void removeFromQueue(Activity activity, int index) {
        // Checked before removal, because removing changes the queue the index refers to; for
        // example, with active index 3, removing 3 sets the flag, while removing 5 leaves playback
        // alone.
        boolean activeItemDeleted = index == AudioLibrary.getInstance().getAudioIndex();
        // Remove from the playlist.
        AudioLibrary.getInstance().removeFromQueue(index);
        if (activeItemDeleted) {
            AppLogger.logInfo(TAG, "User removed the active audio, skipping to the next in the queue.");
            startPlayback(activity, index);
        }
    }

    public void resetRoute(Activity activity) {
        sendCustomAction(activity, "action.reset_route");
    }

    public void rewind(Activity activity) {
        sendCustomAction(activity, "action.rewindRequest");
    }

    public void adjustAudioAmount(Activity activity, int amount) {
        Bundle bundle = new Bundle();
        bundle.putInt("action.audio_adjustment_amount", amount);
        sendCustomActionWithBundle(activity, "action.audio_adjustment_amount", bundle);
    }

    public void seekTo(Activity activity, int positionMs) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        controller.getTransportControls().seekTo(positionMs);
    }

    public void skipBy(Activity activity, int amount) {
        Bundle bundle = new Bundle();
        bundle.putInt("action.audio_skip_amount", amount);
        sendCustomActionWithBundle(activity, "action.audio_skip_amount", bundle);
    }

    public void setMediaRoute(Activity activity, MediaRoute route) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("action.media_route", route);
        sendCustomActionWithBundle(activity, "action.media_route", bundle);
    }

    public void shuffle(Activity activity) {
        sendCustomAction(activity, "action.shuffle");
    }

    /**
     * Skips to the previous item.
     *
     * @param activity to control with.
     */
    public void skipToPrevious(Activity activity) {
        AppLogger.logInfo(TAG, "Skipping to previous");
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        controller.getTransportControls().skipToPrevious();

    }

    public void skipToNext(Activity activity) {
        AppLogger.logInfo(TAG, "Skipping to next");
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        controller.getTransportControls().skipToNext();
    }
}
