/*
 * Turns a requested action string, usually taken from an Intent, into one call on an
 * ActionCallbacks implementation. handleIntent pulls the action and extras out of the Intent and
 * hands them to dispatchAction, which matches the string exactly against a fixed set of keys and
 * calls the matching callback. Both return true only when the action was recognised and its
 * callback returned normally. An unknown or null action gives false, and so does any exception
 * that handleIntent sees.
 */
package com.welretor.audioswipe.audioswipe.audio_service;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.media_route.MediaRoute;

public class ActionRouter {

    /**
     * Any exception is logged and turned into false, so callers never see it. This includes one
     * thrown by a callback, or the NullPointerException from calling getAction on a null intent.
     * Building the log text from a null intent still works, because string concatenation prints
     * null.
     */
    public static boolean handleIntent(final Intent intent, @NonNull final ActionCallbacks actionCallbacks) {
        try {
            AppLogger.logDebug("ASHandler", "Processing Requested action: " + intent);
            return dispatchAction(intent.getAction(), intent.getExtras(), actionCallbacks);
        } catch (Exception e) {
            AppLogger.logError("ASHandler", "Failed to process requested action: " + e);
        }
        return false;
    }

    public static boolean dispatchAction(@Nullable final String action, @Nullable final Bundle extras, @NonNull final ActionCallbacks actionCallbacks) {

        // Switching on a null String throws NullPointerException, so a missing action is reported
        // as false before the switch is reached.
        if (null == action) {
            AppLogger.logDebug("ASHandler", "Action is null.");
            return false;
        }

        switch (action) {

            case "action.favourite": {
                actionCallbacks.favourite();
                return true;
            }

            case "action.next": {
                actionCallbacks.next();
                return true;
            }

            // The amount is an int extra stored under the same key as the action. For example,
            // action.audio_skip_amount with extra 15 calls skipBy(15), and a missing key yields 0,
            // so skipBy(0) is called. A null extras Bundle makes getInt throw, which handleIntent
            // turns into false.
            case "action.audio_skip_amount": {
                actionCallbacks.skipBy(extras.getInt("action.audio_skip_amount"));
                return true;
            }

            case "action.prev": {
                actionCallbacks.previous();
                return true;
            }

            case "action.next.artist": {
                actionCallbacks.nextArtist();
                return true;
            }

            case "action.prev.artist": {
                actionCallbacks.previousArtist();
                return true;
            }

            case "action.fast_forward": {
                actionCallbacks.fastForward();
                return true;
            }

            case "action.rewindRequest": {
                actionCallbacks.rewind();
                return true;
            }

            case "action.pause": {
                actionCallbacks.pause();
                return true;
            }

            case "action.playAudio": {
                actionCallbacks.playAudio();
                return true;
            }

            case "action.toggle": {
                actionCallbacks.toggle();
                return true;
            }

            // The route is a Parcelable extra under the action's own key. If that key is absent,
            // getParcelable returns null and selectRoute receives null.
            case "action.media_route": {
                final MediaRoute newRoute = extras.getParcelable("action.media_route");
                actionCallbacks.selectRoute(newRoute);
                return true;
            }

            case "action.voldecrease": {
                actionCallbacks.volumeDown();
                return true;
            }

            case "action.volincrease": {
                actionCallbacks.volumeUp();
                return true;
            }

            case "action.open_route": {
                actionCallbacks.openRoute();
                return true;
            }

            // Same pattern as the skip amount: an int extra keyed by the action string, and 0 when
            // absent.
            case "action.audio_adjustment_amount": {
                actionCallbacks.adjustAmount(extras.getInt("action.audio_adjustment_amount"));
                return true;
            }

            case "action.reinitialise": {
                actionCallbacks.reinitialise();
                return true;
            }

            case "action.shuffle": {
                actionCallbacks.shuffle();
                return true;
            }

            case "action.reset_route": {
                actionCallbacks.resetRoute();
                return true;
            }

            // Keys must match exactly and are case-sensitive. For example, "action.rewind" lands
            // here instead of reaching rewind(), whose key is "action.rewindRequest".
            default: {
                AppLogger.logError("ASHandler", "Unknown action: " + action);
                return false;
            }
        }
    }

    /**
     * Each method matches one action key in dispatchAction. skipBy, adjustAmount and selectRoute
     * receive values read from the extras Bundle.
     */
    public interface ActionCallbacks {
        void favourite();

        void next();

        void skipBy(int amount);

        void previous();

        void nextArtist();

        void previousArtist();

        void fastForward();

        void rewind();

        void pause();

        void playAudio();

        void toggle();

        void selectRoute(MediaRoute route);

        void volumeDown();

        void volumeUp();

        void openRoute();

        void adjustAmount(int adjustment);

        void reinitialise();

        void shuffle();

        void resetRoute();
    }
}
