package com.welretor.audioswipe.receivers;

import com.welretor.audioswipe.audioswipe.audio_service.events.AppEvents;

/**
 * This writes the field directly, so the class has to stay in the same package as
 * OnExitBroadcastReceiver.
 */
public final class ReceiverMembersInjector{

    /**
     * Injects the audio service handler to the broadcast receiver.
     * @param instance OnExitBroadcastReceiver to inject.
     * @param audioService AppEvents instance to be injected.
     */
    public static void injectAudioService(
            OnExitBroadcastReceiver instance, AppEvents audioService) {
        instance.audioService = audioService;
    }
}
