/*
 * Relays equaliser state to observers: the full band list, single band changes, bass boost and
 * virtualiser states, preset names and selected preset, the enabled flag and a store request.
 * Publishers push into replaying subjects, so a subscriber first receives the most recent value of
 * its stream and then every later one. Getters hand out a wrapper over the same subject. Each
 * stream is independent, so a subscriber to several gets no combined snapshot.
 */
package com.welretor.audioswipe.audioswipe.audio_service.events;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.equaliser.BassBoostState;
import com.welretor.audioswipe.models.equaliser.EqualiserBand;
import com.welretor.audioswipe.models.equaliser.VirtualizerState;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is a BehaviorSubject, created with BehaviorSubject.create(). Getters log errors under
 * their names.
 */
public class EqualiserEvents {

    private BehaviorSubject<ArrayList<EqualiserBand>> bandsSubject;
    private BehaviorSubject<BassBoostState> bassBoostSubject;
    private BehaviorSubject<VirtualizerState> virtualiserSubject;
    private BehaviorSubject<EqualiserBand> bandSubject;
    private BehaviorSubject<List<String>> presetsSubject;
    private BehaviorSubject<Short> presetSubject;
    private BehaviorSubject<Boolean> enabledSubject;
    private BehaviorSubject<Boolean> storeSubject;

    /**
     * Package-private; EqualiserEventsProvider creates instances for other packages. Subjects
     * start empty, so until the first publish a subscriber gets no value.
     */
    EqualiserEvents() {
        bandsSubject = BehaviorSubject.create();
        bassBoostSubject = BehaviorSubject.create();
        virtualiserSubject = BehaviorSubject.create();
        bandSubject = BehaviorSubject.create();
        presetsSubject = BehaviorSubject.create();
        presetSubject = BehaviorSubject.create();
        enabledSubject = BehaviorSubject.create();
        storeSubject = BehaviorSubject.create();
    }

    /**
     * Emits one band at a time, apart from the full list in getBandsObservable. Publishing a
     * single band does not update the replayed list.
     */
    public Observable<EqualiserBand> getBandObservable() {
        return bandSubject.doOnError((e) -> AppLogger.logError("EqualiserEvents", "getBandObservable(): " + e));
    }

    public Observable<ArrayList<EqualiserBand>> getBandsObservable() {
        return bandsSubject.doOnError((e) -> AppLogger.logError("EqualiserEvents", "getBandsObservable(): " + e));
    }

    public Observable<BassBoostState> getBassBoostObservable() {
        return bassBoostSubject.doOnError((e) -> AppLogger.logError("EqualiserEvents", "getBassBoostObservable(): " + e));
    }

    public Observable<Boolean> getEnabledObservable() {
        return enabledSubject.doOnError((e) -> AppLogger.logError("EqualiserEvents", "getEnabledObservable(): " + e));
    }

    /**
     * The preset is published as given; nothing checks it against the list from
     * getPresetsObservable.
     */
    public Observable<Short> getPresetObservable() {
        return presetSubject.doOnError((e) -> AppLogger.logError("EqualiserEvents", "getPresetObservable(): " + e));
    }

    public Observable<List<String>> getPresetsObservable() {
        return presetsSubject.doOnError((e) -> AppLogger.logError("EqualiserEvents", "getPresetsObservable(): " + e));
    }

    public Observable<Boolean> getStoreObservable() {
        return storeSubject.doOnError((e) -> AppLogger.logError("EqualiserEvents", "getStoreObservable(): " + e));
    }

    public Observable<VirtualizerState> getVirtualiserObservable() {
        return virtualiserSubject.doOnError((e) -> AppLogger.logError("EqualiserEvents", "getVirtualiserObservable(): " + e));
    }

    /**
     * Only the last single band is replayed. A subscriber arriving after several publishBand calls
     * sees just the latest one.
     */
    public void publishBand(EqualiserBand equaliserBand) {
        try {
            bandSubject.onNext(equaliserBand);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishBand: " + e);
        }
    }

    /**
     * The list is handed to onNext as given, and this class makes no copy of it.
     */
    public void publishBands(ArrayList<EqualiserBand> equaliserBands) {
        try {
            bandsSubject.onNext(equaliserBands);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishBands: " + e);
        }
    }

    public void publishBassBoost(BassBoostState bassBoostState) {
        try {
            bassBoostSubject.onNext(bassBoostState);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishBassBoost: " + e);
        }
    }

    /**
     * Replays the last flag. Publishing the same value twice delivers it twice, because subjects
     * do not filter duplicates.
     */
    public void publishEnabled(boolean enabled) {
        try {
            enabledSubject.onNext(enabled);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishEnabled: " + e);
        }
    }

    /**
     * The short is boxed to Short for the subject, and every value, negative ones included, passes
     * through unchecked.
     */
    public void publishPreset(short preset) {
        try {
            presetSubject.onNext(preset);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishPreset: " + e);
        }
    }

    /**
     * As with the band list, the subject keeps this same List reference and replays it. Changes
     * made to the list later are therefore seen by subscribers that arrive afterwards.
     */
    public void publishPresets(List<String> presets) {
        try {
            presetsSubject.onNext(presets);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishPresets: " + e);
        }
    }

    /**
     * The flag is replayed, so a subscriber joining after true was published still receives true
     * until false is published.
     */
    public void publishStoreValues(boolean tryToStore) {
        try {
            storeSubject.onNext(tryToStore);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishStoreValues: " + e);
        }
    }

    public void publishVirtualiser(VirtualizerState virtualizerState) {
        try {
            virtualiserSubject.onNext(virtualizerState);
        } catch (Exception e) {
            AppLogger.logError("EqualiserEvents", "publishVirtualiser: " + e);
        }
    }
}
