/*
 * Drives the platform BassBoost on one audio session, created at priority 0; if creation fails the
 * field stays null and every method falls back through isReady to a no-op or a zero or false
 * result.
 */
package com.welretor.audioswipe.models.equaliser;

import android.content.Context;
import android.media.audiofx.BassBoost;

import com.welretor.audioswipe.audioswipe.AppLogger;

import app.settings.prefs.EqualizerPreferences;

public class BassBoostController {

    private BassBoost bassBoost;

    public BassBoostController(int sessionId) {
        try {
            bassBoost = new BassBoost(0, sessionId);
        } catch (Exception e) {
            AppLogger.logError("SystemBassBoost", "Could not create the system bass boost: " + e);
        }
    }

    private boolean isReady() {
        if (bassBoost != null) {
            return true;
        }
        AppLogger.logError("SystemBassBoost", "bassBoost is null.");
        return false;
    }

    public short getStrength() {
        if (isReady()) {
            return bassBoost.getRoundedStrength();
        }
        return 0;
    }

    public boolean isStrengthSupported() {
        return isReady() && bassBoost.getStrengthSupported();
    }

    public void setEnabled(boolean enabled) {
        if (isReady()) {
            bassBoost.setEnabled(enabled);
        }
    }

    public void release() {
        if (isReady()) {
            bassBoost.release();
        }
    }

    /**
     * Enabling comes before setting, so strength 0 leaves the effect off; an
     * UnsupportedOperationException from a device without strength support is reported instead of
     * propagating.
     */
    public void setStrength(short strength) {
        if (isReady()) {
            bassBoost.setEnabled(strength > 0);
            try {
                bassBoost.setStrength(strength);
            } catch (UnsupportedOperationException e) {
                AppLogger.reportNonFatal(e);
            }
        }
    }

    /**
     * Saves the live rounded strength, or 0 when the effect was never created.
     */
    public void saveStrength(Context context) {
        EqualizerPreferences.setBassBoostLevel(context, getStrength());
    }
}
