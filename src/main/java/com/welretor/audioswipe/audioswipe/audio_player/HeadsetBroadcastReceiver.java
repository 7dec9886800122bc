/*
 * Forwards the system's audio-becoming-noisy broadcast to a single NoisyListener while registered
 * against a context. A flag guards register and unregister so repeated calls do nothing extra, and
 * any failure in either is only logged.
 */
package com.welretor.audioswipe.audioswipe.audio_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class HeadsetBroadcastReceiver extends BroadcastReceiver {

    // Notified when the audio output is about to become noisy, e.g. headphones or a Bluetooth device disconnecting.
    public interface NoisyListener {
        void onBecomingNoisy();
    }

    final String TAG = HeadsetBroadcastReceiver.class.getSimpleName();

    private NoisyListener listener;
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Set only after registerReceiver returns, so it stays false if registration throws and
     * unregister is then skipped.
     */
    private boolean registered = false;

    public HeadsetBroadcastReceiver(NoisyListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        // If we already registered once then avoid doing it again.
        try {
            AppLogger.logDebug(TAG, "Registering broadcast receiver: " + !registered);
            if (!registered) {
                context.registerReceiver(this, noisyFilter);
                registered = true;
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not register the headset broadcast receiver: " + e);
        }
    }

    public void unregister(Context context) {
        // If we have registered before then we can try to unregister.
        try {
            AppLogger.logDebug(TAG, "Unregistering broadcast receiver: " + registered);
            if (registered) {
                context.unregisterReceiver(this);
                registered = false;
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not unregister the headset broadcast receiver: " + e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            AppLogger.logDebug(TAG, "ACTION_AUDIO_BECOMING_NOISY");
            // With no listener the broadcast is dropped; any action other than the noisy one is
            // ignored.
            if (listener != null) listener.onBecomingNoisy();
        }
    }
}
