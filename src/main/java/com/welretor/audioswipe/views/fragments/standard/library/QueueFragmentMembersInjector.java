/*
 * Sets a QueueFragment's audioEvents field to the given instance by direct field assignment from
 * this package.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;

public final class QueueFragmentMembersInjector {

    public static void injectAudioEvents(QueueFragment instance, AudioEvents audioEvents) {
        instance.audioEvents = audioEvents;
    }
}
