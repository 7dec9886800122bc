package com.welretor.audioswipe.media_router;

import android.view.KeyEvent;

import com.welretor.audioswipe.audioswipe.AppLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Adjusts the key code forwarded to a chosen player app. Players whose media button receivers
 * act only on the play/pause toggle key are sent that key in place of the separate play and
 * pause keys; every other key, and every other player, gets the key code unchanged.
 */
public final class MediaButtonMapper {

    /**
     * Packages whose media button receivers ignore KEYCODE_MEDIA_PLAY and KEYCODE_MEDIA_PAUSE.
     */
    private static final Set<String> TOGGLE_ONLY_PACKAGES = Collections.unmodifiableSet(
            new HashSet<>(Collections.singletonList("com.android.music")));

    private static final HashMap<Integer, Integer> TOGGLE_ONLY_KEYS = new HashMap<>();

    static {
        TOGGLE_ONLY_KEYS.put(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        TOGGLE_ONLY_KEYS.put(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    private MediaButtonMapper() {
    }

    /**
     * @param keyCode     The key code requested.
     * @param packageName The package of the player app the key is sent to.
     * @return The key code to send to that package.
     */
    public static int correctKeyCode(int keyCode, String packageName) {
        if (packageName != null && TOGGLE_ONLY_PACKAGES.contains(packageName)
                && TOGGLE_ONLY_KEYS.containsKey(keyCode)) {
            int corrected = TOGGLE_ONLY_KEYS.get(keyCode);
            AppLogger.logDebug("MediaButtonMapper", "Key " + keyCode + " sent to " + packageName + " as " + corrected);
            return corrected;
        }
        return keyCode;
    }
}
