/*
 * Keeps the route to an external media app and forwards media key presses to it, while tracking
 * its own playing flag and reporting every change through the AudioEvents callback. Commands such
 * as play or skipNext go through routeMediaEvent. It sends a key code, possibly adjusted for the
 * target package, to the route's component and publishes a SENT key event. Nothing is sent while
 * the route is null or the default one. Replies arrive on an OnRouteBroadcastReceiver whose
 * listener updates the same playing flag and republishes playback state. The route is restored
 * from saved preferences at construction and again on demand when it is missing.
 */
package com.welretor.audioswipe.audioswipe.audio_player;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.MediaRouteKeyEvent;
import com.welretor.audioswipe.audioswipe.util.MediaReceiversUtils;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.media_router.MediaButtonMapper;
import com.welretor.audioswipe.models.media_route.MediaRoute;

import app.settings.prefs.GeneralPreferences;
import app.settings.prefs.MediaRoutePreferences;

/**
 * Class to handle controlling routes to remote media.
 */
public class RemoteAudioController {
    private static final String TAG = "RemoteAudioCtrl";

    /**
     * Created once; the same instance is passed to every Utils.sendMediaButton call, and its
     * listener is the one built by createReceiverListener.
     */
    private final OnRouteBroadcastReceiver receiver;
    private Context context;
    private MediaRoute currentRoute;
    private AudioEvents callback;
    /**
     * Shared by the commands below and by the receiver listener, and togglePlayPause reads it, so
     * a reply that calls onPlay or onPause changes what the next toggle sends.
     */
    private boolean playing;

    /**
     * Publicly this class keeps track of the current media route and routes
     * the media keycodes to that app or component that the route represents.
     */
    public RemoteAudioController(Context context, AudioEvents callback) {
        // The callback must be assigned before the last line of the constructor, because
        // setActiveMediaRoute publishes the restored route through it.
        this.context = context;
        this.callback = callback;
        this.receiver = new OnRouteBroadcastReceiver();
        receiver.setListener(createReceiverListener());
        setActiveMediaRoute(getSavedMediaRoute(context));
    }

    /**
     * onPlay and onPause update the playing flag and publish the matching state. Next, volume and
     * previous replies are ignored, and raw key codes are republished as RECEIVED events.
     */
    private OnRouteBroadcastReceiver.RouteListener createReceiverListener() {
        return new OnRouteBroadcastReceiver.RouteListener() {
            @Override
            public void onPlay() {
                AppLogger.logDebug(TAG, "onPlayReceived.");
                playing = true;
                callback.publishPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }

            @Override
            public void onToggle() {
                // Toggling delegates to this listener's own onPlay and onPause, so the flag and
                // the published state always change together; a pause reply publishes
                // STATE_STOPPED, which AudioService handles the same way as STATE_PAUSED.
                if (playing) { onPause(); } else { onPlay(); }
            }

            @Override
            public void onPause() {
                AppLogger.logDebug(TAG, "onPauseStopReceived.");
                playing = false;
                callback.publishPlaybackState(PlaybackStateCompat.STATE_STOPPED);
            }

            @Override
            public void onNext() {
            }

            @Override
            public void onVolumeUp() {
            }

            @Override
            public void onVolumeDown() {
            }

            @Override
            public void onPrevious() {
            }

            @Override
            public void onKeyCode(int keyCode) {
                // Key codes from the receiver are passed on unchanged, with no key mapping and no
                // change to the playing flag.
                callback.publishMediaRouteKey(new MediaRouteKeyEvent(MediaRouteKeyEvent.KeyEventType.RECEIVED, keyCode));
            }
        };
    }

    /**
     * All the work sits inside one catch, so a failure is logged and reported but never reaches
     * play, pause or stop, which publish their state whether or not the key was forwarded.
     */
    private void routeMediaEvent(int keyCode) {
        try {
            AppLogger.logInfo(TAG, "Routing Media to active media route: " + keyCode);
            // A null route and a default route both count as local, so in either case nothing is
            // sent and no SENT event is published.
            if (!isLocalRoute()) {
                AppLogger.logInfo(TAG, "Forwarding media to: " + currentRoute.getLabel());
                // The key code may be changed to suit the target package; the SENT event below
                // carries this corrected code, not the one requested.
                int correctedKeyCode = MediaButtonMapper.correctKeyCode(keyCode, currentRoute.getPackageName());
                AppLogger.logInfo(TAG, "Component: " + currentRoute.getComponent());
                Utils.sendMediaButton(context, currentRoute.getComponent(), correctedKeyCode, receiver);
                callback.publishMediaRouteKey(new MediaRouteKeyEvent(MediaRouteKeyEvent.KeyEventType.SENT, correctedKeyCode));
            } else {
                AppLogger.logError(TAG, "Active Media Route is null/Local app. Cannot forward media.");
            }
        } catch (Exception ex) {
            AppLogger.logError(TAG, "Could not route the media event: " + ex);
            AppLogger.reportNonFatal(ex);
        }
    }

    /**
     * Fast forward the current media.
     */
    public void fastForward() {
        routeMediaEvent(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
    }

    /**
     * Returns the current media route.
     */
    public MediaRoute getActiveMediaRoute() {
        // Any exception while restoring is caught below, so the method still returns, and the null
        // check after it still runs.
        try {
            // Try restoring the saved route if routing is enabled.
            if (currentRoute == null && GeneralPreferences.isMediaRoutingEnabled(context)) {
                setActiveMediaRoute(getSavedMediaRoute(context));
            }
        } catch (Exception ex) {
            AppLogger.logError(TAG, "Could not retrieve the the last media button receiver. " + ex);
            AppLogger.reportNonFatal(ex);
        }

        if (currentRoute == null) {
            AppLogger.logError(TAG, "getActiveMediaRoute route is null.");
            AppLogger.reportNonFatal(new NullPointerException("activeMediaRoute"));
        }

        // Returned even when null, so callers receive null after the report above.
        return currentRoute;
    }

    /**
     * Synchronized on the class, so concurrent reads and resets do not interleave. If the first
     * read yields null, the saved route is reset and read once more, and that second result is
     * returned as is, which can still be null.
     */
    public synchronized static MediaRoute getSavedMediaRoute(Context context) {
        MediaRoute route = readSavedMediaRoute(context);

        if (route == null) {
            AppLogger.logError(TAG, "getSavedMediaRoute returned a null route. Resetting. Trying again.");
            MediaRoutePreferences.resetMediaRoute(context);
            route = readSavedMediaRoute(context);
        }

        return route;
    }

    /**
     * Any exception from reading the preference or resolving the route is caught here, so the
     * caller only ever sees it as a null result.
     */
    private static MediaRoute readSavedMediaRoute(Context context) {
        MediaRoute route = null;
        try {
            String mediaButtonReceiver = MediaRoutePreferences.getMediaButtonReceiver(context);
            AppLogger.sendToCrashlytics(TAG, "Last receiver: " + mediaButtonReceiver);
            AppLogger.logInfo(TAG, "Last receiver: " + mediaButtonReceiver);
            route = MediaReceiversUtils.getRoute(context, mediaButtonReceiver);
        } catch (Exception ex) {
            AppLogger.logError(TAG, "Could not retrieve the media route: " + ex);
            AppLogger.reportNonFatal(ex);
        }
        return route;
    }

    /**
     * Generates the correct media metadata.
     */
    public MediaMetadataCompat getMetadata() {
        return buildMetadata();
    }

    /**
     * @return The internal playback state that represents if the external media source is playing.
     */
    public boolean isPlaying() {
        return playing;
    }

    public boolean isLocalRoute() {
        return currentRoute == null || currentRoute.isDefault();
    }

    /**
     * Open the current route app, if possible.
     */
    public void openActiveRoute() {
        // Goes through getActiveMediaRoute, so a missing route is first restored from preferences
        // when routing is enabled.
        Utils.launchPackage(context, getActiveMediaRoute().getComponent());
    }

    /**
     * Pauses the current media.
     */
    public void pause() {
        // As in play and stop, the flag is set before the key is sent and the state is published
        // afterwards, regardless of whether routeMediaEvent forwarded anything.
        playing = false;
        routeMediaEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
        callback.publishPlaybackState(PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * Starts playback of the current media.
     */
    public void play() {
        playing = true;
        routeMediaEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
        callback.publishPlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Reset the active media route.
     */
    public void resetActiveRoute() {
        try {
            AppLogger.logInfo(TAG, "Resetting the active media route.");
            MediaRoutePreferences.resetMediaRoute(context);
            setActiveMediaRoute(getSavedMediaRoute(context));
        } catch (Exception ex) {
            AppLogger.logError(TAG, "Failed to reset the active media route. " + ex);
            AppLogger.reportNonFatal(ex);
        }
    }

    /**
     * Rewind the current media.
     */
    public void rewind() {
        routeMediaEvent(KeyEvent.KEYCODE_MEDIA_REWIND);
    }

    /**
     * Publishes every assignment, including null, and returns the same route so callers can use
     * the result directly.
     */
    public MediaRoute setActiveMediaRoute(MediaRoute route) {
        currentRoute = route;
        callback.publishMediaRouteSet(route);
        return route;
    }

    /**
     * Skip to the previous media item.
     */
    public void skipPrevious() {
        routeMediaEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    /**
     * Handle a request to skip to the next media item.
     */
    public void skipNext() {
        routeMediaEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    /**
     * Stops the current media.
     */
    public void stop() {
        playing = false;
        routeMediaEvent(KeyEvent.KEYCODE_MEDIA_STOP);
        callback.publishPlaybackState(PlaybackStateCompat.STATE_STOPPED);
    }

    /**
     * Toggle the play/pause state of the media.
     */
    public void togglePlayPause() {
        // Decides by the local flag rather than by asking the remote app; for example, after a
        // pause reply has set playing to false, a toggle sends KEYCODE_MEDIA_PLAY.
        if (playing) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Built fresh on every getMetadata call, so the subtitle always names the route that is
     * current at that moment.
     */
    private MediaMetadataCompat buildMetadata() {
        MediaMetadataCompat.Builder meta = new MediaMetadataCompat.Builder();
        // Title
        meta.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, context.getString(R.string.app_name));
        // Subtitle
        meta.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, context.getString(R.string.controlling_x, currentRoute.getLabel()));

        return meta.build();
    }
}
