/*
 * A small value holder that tags a media route key event as SENT or RECEIVED; getType returns it.
 */
package com.welretor.audioswipe.audioswipe.audio_service.events;

public class MediaRouteKeyEvent {

    private KeyEventType type;

    public MediaRouteKeyEvent(KeyEventType type, int keyCode) {
        this.type = type;
    }

    public KeyEventType getType() {
        return type;
    }

    public enum KeyEventType {
        SENT, RECEIVED
    }
}
