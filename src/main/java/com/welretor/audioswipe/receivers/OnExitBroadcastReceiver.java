/*
 * Handles a broadcast by logging it, letting Dagger's Android injection set the AppEvents bus,
 * then publishing an exit event on that bus.
 */
package com.welretor.audioswipe.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_service.events.AppEvents;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

public class OnExitBroadcastReceiver extends BroadcastReceiver {

    /**
     * Package-visible so ReceiverMembersInjector can assign it directly; it stays null until
     * injection runs in onReceive.
     */
    @Inject AppEvents appEvents;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.logDebug("OnExitBroadcastReceiver", "OnExitBroadcastReceiver Called.");
        // This call fills appEvents, so it has to come before publishExit below.
        AndroidInjection.inject(this, context);

        appEvents.publishExit();
    }
}
