/*
 * A single shared provider; get() creates a new MediaButtonEvents on every call. A publisher and
 * its subscribers must therefore use the same returned object to reach each other.
 */
package com.welretor.audioswipe.audioswipe.audio_service.events;

import javax.inject.Provider;

public final class MediaButtonEventsProvider implements Provider<MediaButtonEvents> {

    private static final MediaButtonEventsProvider INSTANCE = new MediaButtonEventsProvider();

    public static MediaButtonEventsProvider getInstance() {
        return MediaButtonEventsProvider.INSTANCE;
    }

    @Override
    public MediaButtonEvents get() {
        return new MediaButtonEvents();
    }
}
