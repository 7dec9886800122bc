/*
 * Owns the device AudioManager, a single media-usage focus request for AUDIOFOCUS_GAIN, and
 * step-wise changes to the music stream volume. requestFocus asks the system only while the cached
 * hasFocus flag is false. onAudioFocusChange keeps that flag current and republishes each known
 * change as an AudioEvents focus event for subscribers. Volume failures are logged rather than
 * thrown, with volume reads falling back to 0.
 */
package com.welretor.audioswipe.audioswipe.audio_player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;

public class AudioFocusController implements AudioManager.OnAudioFocusChangeListener {

    private final AudioFocusRequestCompat focusRequest;
    private final AudioManager audioManager;
    private final AudioEvents focusHost;
    private final AudioAttributesCompat audioAttributes;

    private final Object focusLock = new Object();
    /**
     * Cached result of the last request or focus change; while true, requestFocus skips the system
     * call.
     */
    private boolean hasFocus = false;

    public AudioFocusController(Context context, AudioEvents source) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        focusHost = source;
        AudioAttributesCompat.Builder builder = new AudioAttributesCompat.Builder();
        builder.setUsage(AudioAttributesCompat.USAGE_MEDIA);
        builder.setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC);
        audioAttributes = builder.build();
        AudioFocusRequestCompat.Builder focusBuilder =
                new AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN);
        focusBuilder.setAudioAttributes(audioAttributes);
        // new Handler() binds to the constructing thread's looper, so focus changes are delivered
        // on that thread.
        focusBuilder.setOnAudioFocusChangeListener(this, new Handler());
        focusRequest = focusBuilder.build();
    }

    private void setStreamVolume(int newVolume) {
        // No FLAG_SHOW_UI is passed, so the system volume panel is not requested.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_VIBRATE);
    }

    /**
     * No clamping here: volume 1 minus a step of 3 passes -2, leaving the range to AudioManager.
     */
    public void decreaseVolume(int decreaseAmount) {
        try {
            setStreamVolume(getVolume() - decreaseAmount);
        } catch (Exception e) {
            AppLogger.logError("AudioManagerCtrl.", "Could not decrease the volume: " + e);
        }
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public int getMaxVolume() {
        try {
            return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            AppLogger.logError("AudioManagerCtrl.", "Could not get the max volume: " + e);
            return 0;
        }
    }

    public int getVolume() {
        try {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            AppLogger.logError("AudioManagerCtrl.", "Could not get the volume: " + e);
            return 0;
        }
    }

    public void increaseVolume(int increaseAmount) {
        try {
            setStreamVolume(getVolume() + increaseAmount);
        } catch (Exception e) {
            AppLogger.logError("AudioManagerCtrl.", "Could not increase the volume: " + e);
        }
    }

    /**
     * Returns the cached true without asking when focus is already held; otherwise only GRANTED
     * sets hasFocus, while DELAYED, FAILED and unknown codes all leave it false.
     */
    public boolean requestFocus() {
        final String TAG = "AudioManagerCtrl.";
        if (hasFocus) {
            AppLogger.logDebug(TAG, "Skipping focus request as we still have focus.");
            return hasFocus;
        } else {
            AppLogger.logDebug(TAG, "Requesting audio focus.");
        }
        int request = AudioManagerCompat.requestAudioFocus(audioManager, focusRequest);
        synchronized (focusLock) {
            switch (request) {
                case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                    AppLogger.logDebug(TAG, "AUDIOFOCUS_REQUEST_DELAYED");
                    hasFocus = false;
                    return hasFocus;
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    AppLogger.logDebug(TAG, "AUDIOFOCUS_REQUEST_FAILED");
                    hasFocus = false;
                    return hasFocus;
                case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                    AppLogger.logDebug(TAG, "AUDIOFOCUS_REQUEST_GRANTED");
                    hasFocus = true;
                    return hasFocus;
                default:
                    AppLogger.logDebug(TAG, "AUDIOFOCUS_REQUEST_UNKNOWN????");
                    hasFocus = false;
                    return hasFocus;
            }
        }
    }

    @Override
    public void onAudioFocusChange(int event) {
        final String TAG = "AudioManagerCtrl.";
        AppLogger.logInfo(TAG, "onAudioFocusChange: " + event);
        switch (event) {
            case AudioManager.AUDIOFOCUS_GAIN:
                hasFocus = true;
                focusHost.publishAudioFocusChange(AudioEvents.AudioFocusChange.GAIN);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                hasFocus = false;
                focusHost.publishAudioFocusChange(AudioEvents.AudioFocusChange.LOSS);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                hasFocus = false;
                focusHost.publishAudioFocusChange(AudioEvents.AudioFocusChange.LOSS_TRANSIENT);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                hasFocus = false;
                focusHost.publishAudioFocusChange(AudioEvents.AudioFocusChange.DUCK);
                break;
            default:
                hasFocus = false;
                AppLogger.logError(TAG, "Unknown focus change event: " + event);
        }
    }
}
