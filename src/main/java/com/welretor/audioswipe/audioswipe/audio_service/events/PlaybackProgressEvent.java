/*
 * Value object that pairs a playback position with the track's duration. Both are set only in the
 * constructor, so one event describes a single moment of playback.
 */
package com.welretor.audioswipe.audioswipe.audio_service.events;

/**
 * Built by AudioEvents.publishProgress with the position first and the duration second.
 */
public class PlaybackProgressEvent {

    private int position;
    private int duration;

    public PlaybackProgressEvent(int position, int duration) {
        this.position = position;
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }
}
