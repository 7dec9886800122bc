/*
 * A shared provider whose get() returns a new AudioEvents each time. Two calls therefore produce
 * hubs that share no subjects and no replayed values.
 */
package com.welretor.audioswipe.audioswipe.audio_service.events;

import javax.inject.Provider;

public final class AudioEventsProvider implements Provider<AudioEvents> {

    private static final AudioEventsProvider INSTANCE = new AudioEventsProvider();

    public static AudioEventsProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public AudioEvents get() {
        return new AudioEvents();
    }
}
