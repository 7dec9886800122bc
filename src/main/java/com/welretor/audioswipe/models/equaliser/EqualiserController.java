/*
 * Wraps the platform Equalizer on one audio session and tracks which preset is applied. Callers
 * number presets with 0 as the custom preset, kept band by band in preferences, and 1 upward
 * mapping to the device's stock presets; getPresetNames lists names in that order. Bands are
 * rebuilt from the live effect on each getBands call, and any direct band change marks the custom
 * preset active, which saveSettings checks before storing band levels. A failed creation leaves
 * the field null, and isReady then yields no-ops or empty results.
 */
package com.welretor.audioswipe.models.equaliser;

import android.content.Context;
import android.media.audiofx.Equalizer;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.settings.prefs.EqualizerPreferences;

public class EqualiserController {

    private Equalizer equalizer;
    /**
     * Holds -1 when no preset has been applied, 0 for custom, and n from 1 for stock preset n-1;
     * setPreset compares against it to skip repeats.
     */
    private short activePreset = -1;
    /**
     * Built on the first ready call to getPresetNames and kept, so the custom label is read from a
     * context only once.
     */
    private List<String> presetNames;

    public EqualiserController(int sessionId) {
        try {
            equalizer = new Equalizer(0, sessionId);
        } catch (Exception e) {
            AppLogger.logError("SystemEqualizer", "Could not create the system equalizer: " + e);
        }
    }

    /**
     * Index 0 is the minimum and 1 the maximum of the range the platform reports; an unready
     * effect or a runtime failure gives 0.
     */
    private short getBandLevelLimit(int limitIndex) {
        try {
            if (isReady()) {
                return equalizer.getBandLevelRange()[limitIndex];
            }
        } catch (RuntimeException e) {
            AppLogger.logError("SystemEqualizer", "Could not get the band level (" + limitIndex + ") : " + e);
        }
        return 0;
    }

    // Preset 0 is the custom preset, so stock presets are shifted by one.
    private short toStockPresetIndex(short presetIndex) {
        // Caller preset 3 becomes stock preset 2.
        return (short) (presetIndex - 1);
    }

    private int getBandCount() {
        return isReady() ? equalizer.getNumberOfBands() : 0;
    }

    private boolean isCustomPreset(short preset) {
        return preset == 0;
    }

    private boolean isReady() {
        if (equalizer != null) {
            return true;
        }
        AppLogger.logError("SystemEqualizer", "systemEqualizer is null.");
        return false;
    }

    /**
     * Reached only after isReady passes; reads the range once, then each band's center frequency
     * and current level, so a fresh list of new band objects reflects the effect at this moment.
     */
    private ArrayList<EqualiserBand> createBands() {
        int bandCount = getBandCount();
        ArrayList<EqualiserBand> equalizerBands = new ArrayList<>(bandCount);
        short minLevel = getBandLevelLimit(0);
        short maxLevel = getBandLevelLimit(1);
        for (short i = 0; i < bandCount; i++) {
            EqualiserBand equalizerBand = new EqualiserBand(i);
            equalizerBand.setCenterFrequency(equalizer.getCenterFreq(i));
            equalizerBand.setLevel(equalizer.getBandLevel(i));
            equalizerBand.setMinLevel(minLevel);
            equalizerBand.setMaxLevel(maxLevel);
            equalizerBands.add(equalizerBand);
        }
        return equalizerBands;
    }

    /**
     * The custom label goes first, so list index i names caller preset i; five stock presets give
     * six entries.
     */
    private ArrayList<String> createPresetNames(Context context) {
        short presetCount = equalizer.getNumberOfPresets();
        ArrayList<String> equalizerPresetNames = new ArrayList<>(presetCount);
        equalizerPresetNames.add(context.getString(R.string.custom));
        for (short i = 0; i < presetCount; i++) {
            equalizerPresetNames.add(equalizer.getPresetName(i));
        }
        return equalizerPresetNames;
    }

    private void saveBands(Context context) {
        for (EqualiserBand band : getBands()) {
            EqualizerPreferences.setEqualizerBandLevel(context, band.getIndex(), band.getLevel());
        }
    }

    /**
     * Each saved level goes to the effect through setBandLevel; with a null context nothing
     * changes and an error is logged.
     */
    private void loadCustomPreset(Context context) {
        AppLogger.logInfo("SystemEqualizer", "Custom equaliser preset loading.");
        if (context != null) {
            for (EqualiserBand band : getBands()) {
                band.setLevel(EqualizerPreferences.getEqualizerBandLevel(context, band.getIndex()));
                AppLogger.logInfo("SystemEqualizer", "Loaded: " + band.getIndex() + " : " + band.getLevel());
                setBandLevel(band);
            }
        } else AppLogger.logError("SystemEqualizer", "useCustomPreset :: null.");
    }

    public ArrayList<EqualiserBand> getBands() {
        if (isReady()) {
            return createBands();
        }
        return new ArrayList<>();
    }

    public List<String> getPresetNames(Context context) {
        if (isReady() && presetNames == null) {
            presetNames = createPresetNames(context);
        }
        return presetNames == null ? Collections.<String>emptyList() : presetNames;
    }

    public boolean isCustomPresetActive() {
        return isCustomPreset(activePreset);
    }

    public void resetPreset() {
        activePreset = -1;
    }

    /**
     * Any band change marks the custom preset active, so a later save stores band levels rather
     * than a stock preset number.
     */
    public void setBandLevel(EqualiserBand band) {
        if (isReady()) {
            this.activePreset = 0;
            equalizer.setBandLevel(band.getIndex(), band.getLevel());
        }
    }

    public void setEnabled(boolean enabled) {
        if (isReady()) {
            equalizer.setEnabled(enabled);
        }
    }

    public void release() {
        if (isReady()) {
            equalizer.release();
        }
    }

    /**
     * The preset number is saved even when the effect is not ready; band levels are saved only
     * while the custom preset is active.
     */
    public void saveSettings(Context context) {
        EqualizerPreferences.setEqualizerPreset(context, activePreset);
        if (isReady()) {
            if (isCustomPresetActive()) {
                saveBands(context);
            }
            AppLogger.logDebug("SystemEqualizer", "Saving preset: " + activePreset);
        }
    }

    /**
     * Records the preset before checking readiness, so an unready effect still remembers the
     * choice. Preset 0 restores saved band levels, and any other number selects the stock preset
     * one lower.
     */
    public void setPreset(Context context, short preset) {
        AppLogger.logDebug("SystemEqualizer", "Active preset: " + this.activePreset);
        AppLogger.logDebug("SystemEqualizer", "Setting preset: " + preset);

        // Repeating the active preset does nothing; resetPreset clears it to force a reapply.
        if (preset == activePreset) return;
        activePreset = preset;
        if (isReady()) {
            if (isCustomPreset(preset)) {
                AppLogger.logDebug("SystemEqualizer", "Loading custom preset.");
                loadCustomPreset(context);
            } else {
                AppLogger.logDebug("SystemEqualizer", "Loading stock preset.");
                equalizer.usePreset(toStockPresetIndex(preset));
            }
            AppLogger.logDebug("SystemEqualizer", "Preset " + toStockPresetIndex(preset) + " has been applied to the equalizer.");
        } else {
            AppLogger.logError("SystemEqualizer", "Cannot use preset, not ready.");
        }
    }
}
