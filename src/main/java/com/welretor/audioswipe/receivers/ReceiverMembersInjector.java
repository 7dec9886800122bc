package com.welretor.audioswipe.receivers;

import com.welretor.audioswipe.audioswipe.audio_service.events.AppEvents;

/**
 * This writes the field directly, so the class has to stay in the same package as
 * OnExitBroadcastReceiver.
 */
public final class ReceiverMembersInjector{

    /**
     * Injects the app events bus to the broadcast receiver.
     * @param instance OnExitBroadcastReceiver to inject.
     * @param appEvents AppEvents instance to be injected.
     */
    public static void injectAppEvents(
            OnExitBroadcastReceiver instance, AppEvents appEvents) {
        instance.appEvents = appEvents;
    }
}
