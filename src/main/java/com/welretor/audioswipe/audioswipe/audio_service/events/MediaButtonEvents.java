package com.welretor.audioswipe.audioswipe.audio_service.events;

import com.welretor.audioswipe.audioswipe.AppLogger;

import g.a.i.b_2;

public class MediaButtonEvents {

    private b_2<MediaButtonAction> actionSubject;

    /**
     * Package-private, so instances come from MediaButtonEventsProvider.
     */
    MediaButtonEvents() {
        actionSubject = b_2.l();
    }

    public g.a.a<MediaButtonAction> getMediaButtonObservable() {
        return actionSubject.g((e) -> AppLogger.logError("MediaButtonEvents", "getMediaButtonEventObservable(): " + e));
    }

    /**
     * Failures are logged and swallowed, so a caller never sees an exception.
     */
    public void publishMediaButtonEvent(MediaButtonAction action) {
        try {
            actionSubject.f(action);
        } catch (Exception e) {
            AppLogger.logError("MediaButtonEvents", "publishMediaButtonEvent: " + e);
        }
    }

    public enum MediaButtonAction {
        TOGGLE, PLAY, PAUSE, STOP, NEXT, PREVIOUS, FAST_FORWARD, REWIND
    }
}
