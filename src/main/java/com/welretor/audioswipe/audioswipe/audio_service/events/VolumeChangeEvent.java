/*
 * Value object that pairs the current volume level with its maximum. Both are fixed at
 * construction, so a listener gets both ends of the scale in one event, for example level 5 on a
 * scale whose maximum is 15.
 */
package com.welretor.audioswipe.audioswipe.audio_service.events;

/**
 * Built by AudioEvents.publishVolume with the current level first and the maximum second.
 */
public class VolumeChangeEvent {

    private int currentVolume;
    private int maxVolume;

    public VolumeChangeEvent(int currentVolume, int maxVolume) {
        this.currentVolume = currentVolume;
        this.maxVolume = maxVolume;
    }

    public int getCurrentVolume() {
        return currentVolume;
    }

    public int getMaxVolume() {
        return maxVolume;
    }
}
