/*
 * A shared provider whose get() returns a new EqualiserEvents each time, so two calls produce hubs
 * with no subjects or replayed values in common.
 */
package com.welretor.audioswipe.audioswipe.audio_service.events;

import javax.inject.Provider;

public final class EqualiserEventsProvider implements Provider<EqualiserEvents> {

    private static final EqualiserEventsProvider INSTANCE = new EqualiserEventsProvider();

    public static EqualiserEventsProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public EqualiserEvents get() {
        return new EqualiserEvents();
    }
}
