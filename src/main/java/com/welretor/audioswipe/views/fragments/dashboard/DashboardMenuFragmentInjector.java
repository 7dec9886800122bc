/*
 * Assigns the AudioEvents dependency straight into the fragment's package-private field, so code
 * outside the class can set it.
 */
package com.welretor.audioswipe.views.fragments.dashboard;

import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;

public final class DashboardMenuFragmentInjector {

    public static void injectAudioEvents(
            DashboardMenuFragment fragment, AudioEvents audioEvents) {
        fragment.audioEvents = audioEvents;
    }
}
