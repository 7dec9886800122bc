package com.welretor.audioswipe.audioswipe.audio_service.events;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.media_route.MediaRoute;

import g.a.i.a;
import g.a.i.b_2;

/**
 * Two field kinds are used. b_2 holds focus, volume, headset, route key and artist, and a holds
 * library, playback state, item, progress and route. Each getter logs errors under its name
 * without the 2 suffix.
 */
public class AudioEvents {

    private b_2<AudioFocusChange> focusSubject;
    private b_2<VolumeChangeEvent> volumeSubject;
    private b_2<Boolean> headsetRemovedSubject;
    private b_2<MediaRouteKeyEvent> mediaRouteKeySubject;
    private b_2<String> artistSubject;
    private a<Boolean> librarySubject;
    private a<Integer> playbackStateSubject;
    private a<AudioItem> audioItemSubject;
    private a<PlaybackProgressEvent> progressSubject;
    private a<MediaRoute> mediaRouteSubject;

    /**
     * Package-private, so instances are built through AudioEventsProvider, which returns a new one
     * per call.
     */
    AudioEvents() {
        focusSubject = b_2.l();
        volumeSubject = b_2.l();
        headsetRemovedSubject = b_2.l();
        mediaRouteKeySubject = b_2.l();
        artistSubject = b_2.l();
        librarySubject = a.l();
        playbackStateSubject = a.l();
        audioItemSubject = a.l();
        progressSubject = a.l();
        mediaRouteSubject = a.l();
    }


    public g.a.a<AudioFocusChange> getAudioFocusChangeObservable2() {
        return focusSubject.g((e) -> AppLogger.logError("AudioEvents", "getAudioFocusChangeObservable(): " + e));
    }

    public g.a.a<AudioItem> getAudioItemObservable2() {
        return audioItemSubject.g((e) -> AppLogger.logError("AudioEvents", "getAudioItemObservable(): " + e));
    }

    public g.a.a<Boolean> getHeadsetRemovedObservable2() {
        return headsetRemovedSubject.g((e) -> AppLogger.logError("AudioEvents", "getHeadsetRemovedObservable(): " + e));
    }

    public g.a.a<Boolean> getLibraryEmptyObservable2() {
        return librarySubject.g((e) -> AppLogger.logError("AudioEvents", "getLibraryEmptyObservable(): " + e));
    }

    public g.a.a<MediaRouteKeyEvent> getMediaRouteKeyObservable2() {
        return mediaRouteKeySubject.g((e) -> AppLogger.logError("AudioEvents", "getMediaRouteKeyObservable(): " + e));
    }

    public g.a.a<MediaRoute> getMediaRouteSetObservable2() {
        return mediaRouteSubject.g((e) -> AppLogger.logError("AudioEvents", "getMediaRouteSetObservable(): " + e));
    }

    public g.a.a<Integer> getPlaybackStateObservable2() {
        return playbackStateSubject.g((e) -> AppLogger.logError("AudioEvents", "getPlaybackStateObservable(): " + e));
    }

    public g.a.a<PlaybackProgressEvent> getProgressObservable2() {
        return progressSubject.g((e) -> AppLogger.logError("AudioEvents", "getProgressObservable(): " + e));
    }

    public g.a.a<VolumeChangeEvent> getVolumeObservable2() {
        return volumeSubject.g((e) -> AppLogger.logError("AudioEvents", "getVolumeObservable(): " + e));
    }

    /**
     * Every publish method here logs and swallows exceptions, so the caller always continues.
     */
    public void publishArtistChange(String artist) {
        try {
            artistSubject.f(artist);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishArtistChange: " + e);
        }
    }

    public void publishAudioFocusChange(AudioFocusChange audioFocusChange) {
        try {
            focusSubject.f(audioFocusChange);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishAudioFocusChange: " + e);
        }
    }

    public void publishAudioItem(AudioItem item) {
        try {
            audioItemSubject.f(item);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishAudioItemEvent: " + e);
        }
    }

    /**
     * The flag is published as given and read through getLibraryEmptyObservable2.
     */
    public void publishLibraryEmpty(boolean libraryEmpty) {
        try {
            librarySubject.f(libraryEmpty);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishLibraryEmpty: " + e);
        }
    }

    public void publishMediaRouteKey(MediaRouteKeyEvent event) {
        try {
            mediaRouteKeySubject.f(event);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishMediaRouteKeyEvent: " + e);
        }
    }

    public void publishMediaRouteSet(MediaRoute newRoute) {
        try {
            mediaRouteSubject.f(newRoute);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishMediaRouteSetEvent: " + e);
        }
    }

    /**
     * Always publishes true, so the value carries nothing beyond the event itself.
     */
    public void publishHeadsetRemoved() {
        try {
            headsetRemovedSubject.f(true);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishOnHeadsetRemovedEvent: " + e);
        }
    }

    /**
     * The int is forwarded unchanged, and no range is checked here.
     */
    public void publishPlaybackState(int state) {
        try {
            playbackStateSubject.f(state);
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishPlaybackState: " + e);
        }
    }

    /**
     * A new PlaybackProgressEvent is built per call, with progress first and duration second. For
     * example, publishProgress(30, 180) yields progress 30 and duration 180.
     */
    public void publishProgress(int progress, int duration) {
        try {
            progressSubject.f(new PlaybackProgressEvent(progress, duration));
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishProgressEvent: " + e);
        }
    }

    /**
     * Follows the same pattern as progress, so publishVolume(5, 15) builds VolumeChangeEvent with
     * level 5 of max 15.
     */
    public void publishVolume(int level, int max) {
        try {
            volumeSubject.f(new VolumeChangeEvent(level, max));
        } catch (Exception e) {
            AppLogger.logError("AudioEvents", "publishVolumeEvent: " + e);
        }
    }

    public enum AudioFocusChange {
        LOSS_TRANSIENT, DUCK, LOSS, GAIN
    }
}
