/*
 * Relays each broadcast it receives to a listener fixed at construction, as a bare notification;
 * nothing from the intent is passed on.
 */
package com.welretor.audioswipe.in_app_purchase_util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards every received broadcast to the given listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener makes every broadcast a no-op.
        if (listener != null) {
            listener.onBroadcastReceived();
        }
    }
}
