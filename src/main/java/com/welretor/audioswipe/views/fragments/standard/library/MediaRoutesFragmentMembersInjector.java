/*
 * Assigns the given AudioEvents to a MediaRoutesFragment's audioEvents field, which must be
 * reachable from this package.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;

public final class MediaRoutesFragmentMembersInjector {

    public static void injectAudioEvents(MediaRoutesFragment instance, AudioEvents audioEvents) {
        instance.audioEvents = audioEvents;
    }
}
