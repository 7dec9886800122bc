/*
 * A shared provider whose get() builds a new AppEvents on every call, so separate calls yield
 * unconnected event streams.
 */
package com.welretor.audioswipe.audioswipe.audio_service.events;

import javax.inject.Provider;

public final class AppEventsProvider implements Provider<AppEvents> {

    private static final AppEventsProvider INSTANCE = new AppEventsProvider();

    public static AppEventsProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public AppEvents get() {
        return new AppEvents();
    }
}
