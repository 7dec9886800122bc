/*
 * Stateless utility with a private constructor; callers pass each key code and its target package
 * through correctKeyCode before sending.
 */
package com.welretor.audioswipe.media_router;

/**
 * Adjusts the key code forwarded to a chosen player app. No player here needs another key code,
 * so every key is sent as requested.
 */
public final class MediaButtonMapper {

    private MediaButtonMapper() {
    }

    /**
     * @param keyCode     The key code requested.
     * @param packageName The package of the player app the key is sent to.
     * @return The key code to send to that package.
     */
    public static int correctKeyCode(int keyCode, String packageName) {
        // The package name does not change the result: for example, KEYCODE_MEDIA_NEXT comes back
        // as KEYCODE_MEDIA_NEXT for every package.
        return keyCode;
    }
}
