package com.welretor.audioswipe.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;

import com.welretor.audioswipe.audioswipe.AppLogger;

/**
 * One shared receiver: the constructor is private, so getInstance is the only way to get one, and
 * the screen state is held in static fields.
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Stores the object to return.
     */
    private static ScreenReceiver instance;

    /**
     * If the screen is currently on.
     */
    private static boolean isScreenOn = true;

    /**
     * If the screen state has has just changed.
     */
    private static boolean screenStateChanged = false;

    /**
     * Creates a new instance of the screen receiver.
     */
    private ScreenReceiver(){}

    /**
     * Gets the instance of the screen receiver.
     * @return ScreenReceiver New or current instance.
     */
    public static ScreenReceiver getInstance() {
        if (instance == null) {
            instance = new ScreenReceiver();
        }

        return instance;
    }

    /**
     * Sets the screen as on or off depending on the received intent.
     * @param isScreenCurrentlyOn If the screen is on or off.
     */
    private void setScreenOn(boolean isScreenCurrentlyOn) {
        // Only a real transition raises the flag, so a repeated on or off broadcast does not. The
        // state starts as on, so a first ON broadcast is not a change either.
        if (isScreenOn != isScreenCurrentlyOn) {
            screenStateChanged = true;
        }
        isScreenOn = isScreenCurrentlyOn;
        AppLogger.logDebug("ScreenReceiver", "isScreenCurrentlyOn: " + isScreenCurrentlyOn);
    }

    /**
     * Checks if the screen state has changed and resets.
     * @return True if changed, false otherwise.
     */
    public boolean consumeScreenStateChanged() {
        // The flag is read and then cleared, so a second call returns false until the next
        // transition.
        boolean changed = screenStateChanged;
        screenStateChanged = false;
        return changed;
    }

    /**
     * Registers the receiver for screen on / off events on the activity.
     * @param activity AppCompatActivity to register with.
     */
    public void register(AppCompatActivity activity) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // This registers the shared instance, which is this same object when it was obtained
        // through getInstance.
        activity.registerReceiver(instance, filter);
    }

    /**
     * Unregisters the receiver from the activity.
     * @param activity AppCompatActivity to unregister from.
     */
    public void unregister(AppCompatActivity activity) {
        // Unregistering a receiver that is not registered with this activity throws
        // IllegalArgumentException, so each call must follow a register on the same activity.
        activity.unregisterReceiver(instance);
    }

    /**
     * Checks if the intent is a screen on / off event.
     * If it is, it sets the variable new state.
     * @param context Context as usual.
     * @param intent Intent arriving at the receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions other than screen on and off are ignored and leave both the state and the flag
        // unchanged.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            setScreenOn(false);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            setScreenOn(true);
        }
    }
}
