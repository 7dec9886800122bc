/*
 * Relays media-button actions to subscribers through one non-replaying subject. An action
 * published while nobody is subscribed is dropped, and hasSubscribers lets a caller check for that
 * first.
 */
package com.welretor.audioswipe.audioswipe.audio_service.events;

import com.welretor.audioswipe.audioswipe.AppLogger;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class MediaButtonEvents {

    private PublishSubject<MediaButtonAction> actionSubject;

    MediaButtonEvents() {
        actionSubject = PublishSubject.create();
    }

    public Observable<MediaButtonAction> getMediaButtonObservable() {
        return actionSubject.doOnError((e) -> AppLogger.logError("MediaButtonEvents", "getMediaButtonEventObservable(): " + e));
    }

    /**
     * An AudioController subscribes while its AudioService runs and disposes on release.
     */
    public boolean hasSubscribers() {
        // Subscriptions made through getMediaButtonObservable count too, because the doOnError
        // wrapper subscribes to this subject.
        return actionSubject.hasObservers();
    }

    public void publishMediaButtonEvent(MediaButtonAction action) {
        try {
            actionSubject.onNext(action);
        } catch (Exception e) {
            AppLogger.logError("MediaButtonEvents", "publishMediaButtonEvent: " + e);
        }
    }

    public enum MediaButtonAction {
        TOGGLE, PLAY, PAUSE, STOP, NEXT, PREVIOUS, FAST_FORWARD, REWIND
    }
}
