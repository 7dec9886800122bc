/*
 * A single callback with no arguments, so the listener learns only that a broadcast arrived, not
 * what it held.
 */
package com.welretor.audioswipe.in_app_purchase_util;

/**
 * Told by IabBroadcastReceiver that a broadcast arrived.
 */
public interface IabBroadcastListener {
    void onBroadcastReceived();
}
