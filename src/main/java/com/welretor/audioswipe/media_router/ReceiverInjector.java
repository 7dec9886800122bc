/*
 * Static helper that writes a MediaButtonEvents instance straight into a MediaButtonReceiver's
 * field, without going through AndroidInjection.
 */
package com.welretor.audioswipe.media_router;

import com.welretor.audioswipe.audioswipe.audio_service.events.MediaButtonEvents;

/**
 * This writes the field directly, so the class has to stay in the same package as
 * MediaButtonReceiver.
 */
public final class ReceiverInjector {

    /**
     * Injects the media button events to the broadcast receiver.
     * @param instance MediaButtonReceiver to inject.
     * @param mediaButtonEvents MediaButtonEvents instance to be injected.
     */
    public static void injectMediaButtonEvents(
            MediaButtonReceiver instance, MediaButtonEvents mediaButtonEvents) {
        // Overwrites any value already set; a later onReceive injects again and replaces this one
        // in turn.
        instance.mediaButtonEvents = mediaButtonEvents;
    }
}
