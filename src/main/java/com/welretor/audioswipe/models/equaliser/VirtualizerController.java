/*
 * Drives the platform Virtualizer on one audio session, created at priority 0; a failed creation
 * leaves the field null, and isReady then turns each call into a no-op or a zero or false result.
 */
package com.welretor.audioswipe.models.equaliser;

import android.content.Context;
import android.media.audiofx.Virtualizer;

import com.welretor.audioswipe.audioswipe.AppLogger;

import app.settings.prefs.EqualizerPreferences;

public class VirtualizerController {

    private Virtualizer virtualizer;

    public VirtualizerController(int sessionId) {
        try {
            virtualizer = new Virtualizer(0, sessionId);
        } catch (Exception e) {
            AppLogger.logError("SystemVirtualizer", "Could not create the system virtualizer: " + e);
        }
    }

    private boolean isReady() {
        if (virtualizer != null) {
            return true;
        }
        AppLogger.logError("SystemVirtualizer", "virtualiser is null.");
        return false;
    }

    public short getStrength() {
        if (isReady()) {
            return virtualizer.getRoundedStrength();
        }
        return 0;
    }

    public boolean isStrengthSupported() {
        return isReady() && virtualizer.getStrengthSupported();
    }

    public void setEnabled(boolean enabled) {
        if (isReady()) {
            virtualizer.setEnabled(enabled);
        }
    }

    public void release() {
        if (isReady()) {
            virtualizer.release();
        }
    }

    /**
     * Enables the effect only for strength above 0 and then sets it; unlike the bass boost
     * controller, no exception from setStrength is caught here.
     */
    public void setStrength(short strength) {
        AppLogger.logDebug("SystemVirtualizer", "Setting virtualiser strength: " + strength);
        if (isReady()) {
            virtualizer.setEnabled(strength > 0);
            virtualizer.setStrength(strength);
        }
    }

    /**
     * Saves the live rounded strength, which is 0 if the effect was never created.
     */
    public void saveStrength(Context context) {
        EqualizerPreferences.setVirtualizerLevel(context, getStrength());
    }
}
