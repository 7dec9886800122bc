/*
 * Decodes ACTION_MEDIA_BUTTON broadcasts into RouteListener calls, acting only on key-up events.
 * Each key-up first reports its raw code through onKeyCode, then maps the volume, play,
 * pause/stop, play-pause, next/skip-forward and previous/skip-backward keys to the matching
 * callback. A listener must be set before broadcasts arrive; any exception, including from an
 * unset listener, is logged and reported as non-fatal rather than thrown.
 */
package com.welretor.audioswipe.audioswipe.audio_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class OnRouteBroadcastReceiver extends BroadcastReceiver {

    private RouteListener listener;

    public interface RouteListener {
        void onNext();
        void onPlay();
        void onToggle();
        void onPause();
        void onPrevious();
        void onVolumeUp();
        void onVolumeDown();
        void onKeyCode(int keyCode);
    }

    /**
     * A missing key event counts as not key-up.
     */
    private boolean isKeyUp(KeyEvent event) {
        return event != null && event.getAction() == KeyEvent.ACTION_UP;
    }

    public void setListener(RouteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String TAG = "RouteBroadcastRec.";
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (isKeyUp(event)) {
                    int code = event.getKeyCode();
                    Log.i(TAG, "Key Event: " + code);
                    // Fires for every key-up, including codes the switch below does not handle.
                    listener.onKeyCode(code);
                    switch (code) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            listener.onVolumeUp();
                            break;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            listener.onVolumeDown();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            listener.onPlay();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        // STOP is treated as pause for routes.
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            listener.onPause();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            listener.onToggle();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                        case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
                            listener.onNext();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
                            listener.onPrevious();
                            break;
                        default:
                            AppLogger.logError(TAG, "Unknown route event: " + event.getKeyCode());
                    }
                } else {
                    // Key-down events are ignored, so one press produces one action.
                    AppLogger.logInfo(TAG, "Ignoring down event: " + event.getKeyCode());
                }
            } else {
                AppLogger.logError(TAG, "Received an unknown intent action.");
            }
        } catch (Exception e) {
            AppLogger.logError("RouteBroadcastRec.", "Could not process media button event: " + e);
            AppLogger.reportNonFatal(e);
        }
    }
}
