/*
 * Handles media keys. onReceive checks the intent, keeps only key-down events with a known key,
 * and maps each one with toAction. It then injects itself and either publishes the action to the
 * running service's subscriber or starts AudioService with the original intent. Injection happens
 * on every broadcast, and only after the key is known to be one the app acts on.
 */
package com.welretor.audioswipe.media_router;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_service.AudioService;
import com.welretor.audioswipe.audioswipe.audio_service.events.MediaButtonEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.MediaButtonEvents.MediaButtonAction;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

/**
 * The app's own media button receiver. It turns each ACTION_MEDIA_BUTTON key press into a
 * MediaButtonAction and publishes it through MediaButtonEvents, whose subscriber is the
 * AudioController, or starts the AudioService with the key while none is running. Only key-down
 * events are acted on, as the notification's media button PendingIntents carry a key-down event
 * alone.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * Stays null until AndroidInjection.inject runs inside onReceive; it is package-private so
     * that ReceiverInjector can set it.
     */
    @Inject MediaButtonEvents mediaButtonEvents;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.logDebug("MediaButtonReceiver", "MediaButtonReceiver Called.");
        // A null intent, or any other action, is logged and dropped before anything else runs.
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            AppLogger.logError("MediaButtonReceiver", "Received an unknown intent action.");
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // The matching key-up is ignored, so one press gives one action.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        MediaButtonAction action = toAction(event.getKeyCode());
        // Keys that toAction does not know, such as a volume key, stop here, before injection and
        // before any service start.
        if (action == null) {
            AppLogger.logError("MediaButtonReceiver", "Unknown media button key: " + event.getKeyCode());
            return;
        }
        // This call fills mediaButtonEvents, so it has to come before the publish below.
        AndroidInjection.inject(this, context);
        if (!mediaButtonEvents.hasSubscribers()) {
            // The audio service is not running: it is started with the key, and its
            // onStartCommand hands the key to the media session.
            ContextCompat.startForegroundService(context, new Intent(intent).setClass(context, AudioService.class));
            return;
        }

        // Subscribers receive the mapped action, not the raw key code.
        mediaButtonEvents.publishMediaButtonEvent(action);
    }

    /**
     * Headset hook and play/pause both map to TOGGLE; every other key code, for example
     * KEYCODE_VOLUME_UP, gives null.
     */
    private static MediaButtonAction toAction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                return MediaButtonAction.TOGGLE;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                return MediaButtonAction.PLAY;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return MediaButtonAction.PAUSE;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                return MediaButtonAction.STOP;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                return MediaButtonAction.NEXT;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return MediaButtonAction.PREVIOUS;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                return MediaButtonAction.FAST_FORWARD;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                return MediaButtonAction.REWIND;
            default:
                return null;
        }
    }
}
