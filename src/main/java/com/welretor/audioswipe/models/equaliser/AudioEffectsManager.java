/*
 * Wraps one audio session's equaliser, bass boost and virtualizer behind a single object. The
 * constructor builds all three controllers on the same session id and then applies saved
 * preferences, so a new instance starts in its last saved state. Strength and band changes go
 * straight to the controllers, and the shared enabled flag then decides whether bass boost and
 * virtualizer may stay on. saveSettings and reloadSettings move state to and from preferences, and
 * release frees the effects.
 */
package com.welretor.audioswipe.models.equaliser;

import android.content.Context;

import com.welretor.audioswipe.audioswipe.AppLogger;

import java.util.ArrayList;
import java.util.List;

import app.settings.prefs.EqualizerPreferences;

public class AudioEffectsManager {

    private BassBoostController bassBoost;
    private EqualiserController equaliser;
    private VirtualizerController virtualizer;
    /**
     * The equaliser switch, which governs bass boost and virtualizer too.
     */
    private boolean enabled;

    /**
     * A controller whose effect fails to build still exists and turns its calls into no-ops.
     */
    public AudioEffectsManager(Context context, int sessionId) {
        AppLogger.logDebug("Equaliser", "Equaliser created.");
        equaliser = new EqualiserController(sessionId);
        bassBoost = new BassBoostController(sessionId);
        virtualizer = new VirtualizerController(sessionId);
        loadSettings(context);
    }

    //EQ//

    public ArrayList<EqualiserBand> getBands() {
        return equaliser.getBands();
    }

    public List<String> getPresetNames(Context context) {
        return equaliser.getPresetNames(context);
    }

    public void setBand(EqualiserBand band) {
        equaliser.setBandLevel(band);
    }

    public void setEqualiserPreset(Context context, short preset) {
        equaliser.setPreset(context, preset);
    }

    //BoostState//

    public BassBoostState getBassBoostState() {
        // Support and strength are read live from the effect on each call, so an unready bass
        // boost gives (false, 0).
        return new BassBoostState(isBassBoostSupported(), getBassBoostStrength());
    }

    private short getBassBoostStrength() {
        return bassBoost.getStrength();
    }

    private boolean isBassBoostSupported() {
        return bassBoost.isStrengthSupported();
    }

    /**
     * Only the strength is used; the state's supported flag is ignored.
     */
    public void setBassBoostState(BassBoostState state) {
        setBassBoostStrength(state.getStrength());
    }

    /**
     * The controller enables the effect whenever strength is above zero, so this turns it back off
     * while the switch is off; with the switch on and strength 0 it stays off.
     */
    private void setBassBoostStrength(short strength) {
        bassBoost.setStrength(strength);
        if (!enabled) bassBoost.setEnabled(false);
    }

    //Virtual//

    public VirtualizerState getVirtualizerState() {
        return new VirtualizerState(isVirtualizerSupported(), getVirtualizerStrength());
    }

    public short getVirtualizerStrength() {
        return virtualizer.getStrength();
    }

    public boolean isVirtualizerSupported() {
        return virtualizer.isStrengthSupported();
    }

    public void setVirtualizerState(VirtualizerState state) {
        setVirtualizerStrength(state.getStrength());
    }

    /**
     * Same two steps as the bass boost: the controller's strength-based enable is overridden while
     * the switch is off.
     */
    private void setVirtualizerStrength(short strength) {
        virtualizer.setStrength(strength);
        if (!enabled) virtualizer.setEnabled(false);
    }

    //Settings//

    public void saveSettings(Context context) {
        equaliser.saveSettings(context);
        virtualizer.saveStrength(context);
        bassBoost.saveStrength(context);
    }

    private void loadSettings(Context context) {
        // Enabling runs first. The strength setters below then enable bass boost and virtualizer
        // only while the switch is on and their saved strength is above zero.
        setEnabled(EqualizerPreferences.isEqualizerEnabled(context));
        setEqualiserPreset(context, EqualizerPreferences.getEqualizerPreset(context));
        setBassBoostStrength(EqualizerPreferences.getBassBoostLevel(context));
        setVirtualizerStrength(EqualizerPreferences.getVirtualizerLevel(context));
    }

    /**
     * Each effect is switched directly without looking at strength, so turning on also enables
     * bass boost and virtualizer at strength 0.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        equaliser.setEnabled(enabled);
        bassBoost.setEnabled(enabled);
        virtualizer.setEnabled(enabled);
    }

    /**
     * Fields are not cleared, so isReady still passes afterwards and later calls reach released
     * effects.
     */
    public void release() {
        equaliser.release();
        bassBoost.release();
        virtualizer.release();
    }

    public void reloadSettings(Context context) {
        // Clearing the active preset first makes setPreset reapply the saved preset even when it
        // matches the current one, since setPreset returns early on a match.
        equaliser.resetPreset();
        loadSettings(context);
    }
}
