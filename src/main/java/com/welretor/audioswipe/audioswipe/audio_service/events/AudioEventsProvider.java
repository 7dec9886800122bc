package com.welretor.audioswipe.audioswipe.audio_service.events;

import h.a.a;

public final class AudioEventsProvider implements a<AudioEvents> {

    private static final AudioEventsProvider INSTANCE = new AudioEventsProvider();

    public static AudioEventsProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public AudioEvents get() {
        return new AudioEvents();
    }
}
