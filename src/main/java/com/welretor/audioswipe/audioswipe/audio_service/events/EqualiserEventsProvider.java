package com.welretor.audioswipe.audioswipe.audio_service.events;

import h.a.a;

public final class EqualiserEventsProvider implements a<EqualiserEvents> {

    private static final EqualiserEventsProvider INSTANCE = new EqualiserEventsProvider();

    public static EqualiserEventsProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public EqualiserEvents get() {
        // Each call creates a fresh EqualiserEvents, so callers must share one instance
        // themselves.
        return new EqualiserEvents();
    }
}
