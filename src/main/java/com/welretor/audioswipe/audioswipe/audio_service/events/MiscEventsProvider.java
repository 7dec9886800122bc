/*
 * A shared provider that returns a new, memberless MiscEvents on every get() call; the instances
 * hold no state to share.
 */
package com.welretor.audioswipe.audioswipe.audio_service.events;

import javax.inject.Provider;

public final class MiscEventsProvider implements Provider<MiscEvents> {

    private static final MiscEventsProvider INSTANCE = new MiscEventsProvider();

    public static MiscEventsProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public MiscEvents get() {
        return new MiscEvents();
    }
}
