package com.welretor.audioswipe.audioswipe.audio_service.events;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.equaliser.BassBoostState;
import com.welretor.audioswipe.models.equaliser.EqualiserBand;
import com.welretor.audioswipe.models.equaliser.VirtualizerState;

import g.a.i.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is of kind a, created with a.l(). Getters log errors under their names without the 2
 * suffix.
 */
public class EqualiserEvents {

    private a<ArrayList<EqualiserBand>> bandsSubject;
    private a<BassBoostState> bassBoostSubject;
    private a<VirtualizerState> virtualiserSubject;
    private a<EqualiserBand> bandSubject;
    private a<List<String>> presetsSubject;
    private a<Short> presetSubject;
    private a<Boolean> enabledSubject;
    private a<Boolean> storeSubject;

    /**
     * Package-private, so instances come from EqualiserEventsProvider, one new instance per call.
     */
    EqualiserEvents() {
        bandsSubject = a.l();
        bassBoostSubject = a.l();
        virtualiserSubject = a.l();
        bandSubject = a.l();
        presetsSubject = a.l();
        presetSubject = a.l();
        enabledSubject = a.l();
        storeSubject = a.l();
    }

    public g.a.a<EqualiserBand> getBandObservable2() {
        return bandSubject.g((e) -> AppLogger.logError("EqualiserEvents", "getBandObservable(): " + e));
    }

    public g.a.a<ArrayList<EqualiserBand>> getBandsObservable2() {
        return bandsSubject.g((e) -> AppLogger.logError("EqualiserEvents", "getBandsObservable(): " + e));
    }

    public g.a.a<BassBoostState> getBassBoostObservable2() {
        return bassBoostSubject.g((e) -> AppLogger.logError("EqualiserEvents", "getBassBoostObservable(): " + e));
    }

    public g.a.a<Boolean> getEnabledObservable2() {
        return enabledSubject.g((e) -> AppLogger.logError("EqualiserEvents", "getEnabledObservable(): " + e));
    }

    public g.a.a<Short> getPresetObservable2() {
        return presetSubject.g((e) -> AppLogger.logError("EqualiserEvents", "getPresetObservable(): " + e));
    }

    public g.a.a<List<String>> getPresetsObservable2() {
        return presetsSubject.g((e) -> AppLogger.logError("EqualiserEvents", "getPresetsObservable(): " + e));
    }

    public g.a.a<Boolean> getStoreObservable2() {
        return storeSubject.g((e) -> AppLogger.logError("EqualiserEvents", "getStoreObservable(): " + e));
    }

    public g.a.a<VirtualizerState> getVirtualiserObservable2() {
        return virtualiserSubject.g((e) -> AppLogger.logError("EqualiserEvents", "getVirtualiserObservable(): " + e));
    }

    /**
     * All publish methods here log and swallow exceptions instead of throwing to the caller.
     */
    public void publishBand(EqualiserBand equaliserBand) {
        try {
            bandSubject.f(equaliserBand);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishBand: " + e);
        }
    }

    /**
     * The list is handed to f as given, and this class makes no copy of it.
     */
    public void publishBands(ArrayList<EqualiserBand> equaliserBands) {
        try {
            bandsSubject.f(equaliserBands);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishBands: " + e);
        }
    }

    public void publishBassBoost(BassBoostState bassBoostState) {
        try {
            bassBoostSubject.f(bassBoostState);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishBassBoost: " + e);
        }
    }

    public void publishEnabled(boolean enabled) {
        try {
            enabledSubject.f(enabled);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishEnabled: " + e);
        }
    }

    /**
     * The short is boxed to Short to match presetSubject. No range check is made.
     */
    public void publishPreset(short preset) {
        try {
            presetSubject.f(preset);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishPreset: " + e);
        }
    }

    /**
     * The presets list is passed on without a copy or a null check.
     */
    public void publishPresets(List<String> presets) {
        try {
            presetsSubject.f(presets);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishPresets: " + e);
        }
    }

    /**
     * The flag is forwarded unchanged to storeSubject.
     */
    public void publishStoreValues(boolean tryToStore) {
        try {
            storeSubject.f(tryToStore);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishStoreValues: " + e);
        }
    }

    public void publishVirtualiser(VirtualizerState virtualizerState) {
        try {
            virtualiserSubject.f(virtualizerState);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishVirtualiser: " + e);
        }
    }
}
