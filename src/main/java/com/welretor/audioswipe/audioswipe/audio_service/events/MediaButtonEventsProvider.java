package com.welretor.audioswipe.audioswipe.audio_service.events;

import h.a.a;

public final class MediaButtonEventsProvider implements a<MediaButtonEvents> {

    private static final MediaButtonEventsProvider INSTANCE = new MediaButtonEventsProvider();

    public static MediaButtonEventsProvider getInstance() {
        return MediaButtonEventsProvider.INSTANCE;
    }

    @Override
    public MediaButtonEvents get() {
        // Each call builds a new MediaButtonEvents, and publishes to one are not seen through
        // another.
        return new MediaButtonEvents();
    }
}
