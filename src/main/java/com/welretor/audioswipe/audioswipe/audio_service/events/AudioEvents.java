/*
 * A hub through which audio code publishes state changes and observers receive them: focus,
 * volume, headset removal, route key events, library emptiness, playback state, current item,
 * progress and selected route. Each publisher pushes one value into its subject synchronously on
 * the calling thread and catches any exception instead of rethrowing it. Each getter returns a new
 * wrapper Observable over the same subject. Replaying streams give a late subscriber the last
 * value at once; the others deliver only to subscribers present at publish time.
 */
package com.welretor.audioswipe.audioswipe.audio_service.events;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.media_route.MediaRoute;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * Two field kinds are used. PublishSubject holds focus, volume, headset, route key and artist, and BehaviorSubject holds
 * library, playback state, item, progress and route. Each getter logs errors under its name.
 */
public class AudioEvents {

    private PublishSubject<AudioFocusChange> focusSubject;
    private PublishSubject<VolumeChangeEvent> volumeSubject;
    private PublishSubject<Boolean> headsetRemovedSubject;
    private PublishSubject<MediaRouteKeyEvent> mediaRouteKeySubject;
    private PublishSubject<String> artistSubject;
    private BehaviorSubject<Boolean> librarySubject;
    private BehaviorSubject<Integer> playbackStateSubject;
    private BehaviorSubject<AudioItem> audioItemSubject;
    private BehaviorSubject<PlaybackProgressEvent> progressSubject;
    private BehaviorSubject<MediaRoute> mediaRouteSubject;

    /**
     * Package-private, so code outside this package gets instances through AudioEventsProvider.
     */
    AudioEvents() {
        focusSubject = PublishSubject.create();
        volumeSubject = PublishSubject.create();
        headsetRemovedSubject = PublishSubject.create();
        mediaRouteKeySubject = PublishSubject.create();
        artistSubject = PublishSubject.create();
        librarySubject = BehaviorSubject.create();
        playbackStateSubject = BehaviorSubject.create();
        audioItemSubject = BehaviorSubject.create();
        progressSubject = BehaviorSubject.create();
        mediaRouteSubject = BehaviorSubject.create();
    }


    public Observable<AudioFocusChange> getAudioFocusChangeObservable() {
        return focusSubject.doOnError((e) -> AppLogger.logError("AudioEvents", "getAudioFocusChangeObservable(): " + e));
    }

    /**
     * Replays the last published item, so a subscriber that joins after a publish still receives
     * the current item at once.
     */
    public Observable<AudioItem> getAudioItemObservable() {
        return audioItemSubject.doOnError((e) -> AppLogger.logError("AudioEvents", "getAudioItemObservable(): " + e));
    }

    public Observable<Boolean> getHeadsetRemovedObservable() {
        return headsetRemovedSubject.doOnError((e) -> AppLogger.logError("AudioEvents", "getHeadsetRemovedObservable(): " + e));
    }

    /**
     * Before the first publishLibraryEmpty call, subscribers receive nothing from this stream.
     */
    public Observable<Boolean> getLibraryEmptyObservable() {
        return librarySubject.doOnError((e) -> AppLogger.logError("AudioEvents", "getLibraryEmptyObservable(): " + e));
    }

    public Observable<MediaRouteKeyEvent> getMediaRouteKeyObservable() {
        return mediaRouteKeySubject.doOnError((e) -> AppLogger.logError("AudioEvents", "getMediaRouteKeyObservable(): " + e));
    }

    public Observable<MediaRoute> getMediaRouteSetObservable() {
        return mediaRouteSubject.doOnError((e) -> AppLogger.logError("AudioEvents", "getMediaRouteSetObservable(): " + e));
    }

    /**
     * The state is a bare int, and nothing in this class restricts its range.
     */
    public Observable<Integer> getPlaybackStateObservable() {
        return playbackStateSubject.doOnError((e) -> AppLogger.logError("AudioEvents", "getPlaybackStateObservable(): " + e));
    }

    public Observable<PlaybackProgressEvent> getProgressObservable() {
        return progressSubject.doOnError((e) -> AppLogger.logError("AudioEvents", "getProgressObservable(): " + e));
    }

    public Observable<VolumeChangeEvent> getVolumeObservable() {
        return volumeSubject.doOnError((e) -> AppLogger.logError("AudioEvents", "getVolumeObservable(): " + e));
    }

    public void publishArtistChange(String artist) {
        try {
            artistSubject.onNext(artist);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishArtistChange: " + e);
        }
    }

    public void publishAudioFocusChange(AudioFocusChange audioFocusChange) {
        try {
            focusSubject.onNext(audioFocusChange);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishAudioFocusChange: " + e);
        }
    }

    /**
     * RxJava 2 subjects do not accept null, so callers must pass a non-null AudioItem for anything
     * to reach subscribers.
     */
    public void publishAudioItem(AudioItem item) {
        try {
            audioItemSubject.onNext(item);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishAudioItemEvent: " + e);
        }
    }

    /**
     * The flag is published as given and read through getLibraryEmptyObservable.
     */
    public void publishLibraryEmpty(boolean libraryEmpty) {
        try {
            librarySubject.onNext(libraryEmpty);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishLibraryEmpty: " + e);
        }
    }

    /**
     * Key events are not replayed; each one reaches only the subscribers present when it is
     * published.
     */
    public void publishMediaRouteKey(MediaRouteKeyEvent event) {
        try {
            mediaRouteKeySubject.onNext(event);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishMediaRouteKeyEvent: " + e);
        }
    }

    public void publishMediaRouteSet(MediaRoute newRoute) {
        try {
            mediaRouteSubject.onNext(newRoute);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishMediaRouteSetEvent: " + e);
        }
    }

    /**
     * Always publishes true, so the event itself is the only information. A subscriber joining
     * later never sees it.
     */
    public void publishHeadsetRemoved() {
        try {
            headsetRemovedSubject.onNext(true);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishOnHeadsetRemovedEvent: " + e);
        }
    }

    public void publishPlaybackState(int state) {
        try {
            playbackStateSubject.onNext(state);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishPlaybackState: " + e);
        }
    }

    /**
     * Wraps both numbers in a new PlaybackProgressEvent. For example, publishProgress(30000,
     * 180000) gives every later subscriber that same pair at once, until the next call replaces
     * it.
     */
    public void publishProgress(int progress, int duration) {
        try {
            progressSubject.onNext(new PlaybackProgressEvent(progress, duration));
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishProgressEvent: " + e);
        }
    }

    /**
     * Both ints are wrapped, so publishVolume(7, 15) yields VolumeChangeEvent(7, 15). This stream
     * does not replay, so subscribers that join after the call miss it.
     */
    public void publishVolume(int level, int max) {
        try {
            volumeSubject.onNext(new VolumeChangeEvent(level, max));
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishVolumeEvent: " + e);
        }
    }

    /**
     * Values delivered by getAudioFocusChangeObservable. As on every non-replaying stream here, a
     * change published with no subscribers is lost.
     */
    public enum AudioFocusChange {
        LOSS_TRANSIENT, DUCK, LOSS, GAIN
    }
}
