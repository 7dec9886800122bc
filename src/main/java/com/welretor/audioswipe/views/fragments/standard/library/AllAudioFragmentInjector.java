package com.welretor.audioswipe.views.fragments.standard.library;

import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;

public final class AllAudioFragmentInjector {
    /**
     * Assigns the given AudioEvents to the fragment's audioEvents field.
     */
    public static void inject(AllAudioFragment instance, AudioEvents audioEvents) {
        instance.audioEvents = audioEvents;
    }
}
