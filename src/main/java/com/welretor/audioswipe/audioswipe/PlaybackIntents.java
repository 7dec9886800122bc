/*
 * Builds the PendingIntents that send playback commands to AudioService from the widget. Play,
 * pause, previous and next are created on first use and cached in static fields behind
 * synchronized getters, so every later caller gets the same object. The toggle is built anew on
 * each call. All of them use request code 0 with FLAG_UPDATE_CURRENT, and the distinct action
 * strings keep them apart as separate PendingIntents.
 */
package com.welretor.audioswipe.audioswipe;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welretor.audioswipe.audioswipe.audio_service.AudioService;

public class PlaybackIntents {
    private static PendingIntent playIntent;
    private static PendingIntent pauseIntent;
    private static PendingIntent previousIntent;
    private static PendingIntent nextIntent;

    public static Intent createKillAllIntent() {
        // Bare action with no target component, so any receiver registered for KILL_ALL gets it.
        return new Intent("KILL_ALL");
    }

    static synchronized PendingIntent getPauseIntent(Context context) {
        // The first context passed is the one captured; later contexts are ignored once the cache
        // is filled.
        if (pauseIntent == null) {
            pauseIntent = buildPauseIntent(context);
        }

        return pauseIntent;
    }

    /**
     * The start of the AudioService that pauses playback.
     */
    public static Intent createPauseIntent(Context context) {
        return new Intent(context, AudioService.class).setAction("action.pause");
    }

    private static PendingIntent buildPauseIntent(Context context) {
        // Reuses createPauseIntent, so the widget button and direct service starts carry the same
        // action.
        Intent pauseIntent = createPauseIntent(context);
        return PendingIntent.getService(context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static synchronized PendingIntent getPlayIntent(Context context) {
        if (playIntent == null) {
            playIntent = buildPlayIntent(context);
        }

        return playIntent;
    }

    static PendingIntent getToggleIntent(Context context) {
        // Not cached; each call asks the system again for the toggle PendingIntent.
        Intent toggleIntent = new Intent(context, AudioService.class);
        toggleIntent.setAction("action.toggle");
        return PendingIntent.getService(context, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent buildPlayIntent(Context context) {
        Intent playIntent = new Intent(context, AudioService.class);
        playIntent.setAction("action.playAudio");
        return PendingIntent.getService(context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static synchronized PendingIntent getPreviousIntent(Context context) {
        if (previousIntent == null) {
            previousIntent = buildPreviousIntent(context);
        }

        return previousIntent;
    }

    private static PendingIntent buildPreviousIntent(Context context) {
        Intent previousIntent = new Intent(context, AudioService.class);
        previousIntent.setAction("action.prev");
        return PendingIntent.getService(context, 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static synchronized PendingIntent getNextIntent(Context context) {
        if (nextIntent == null) {
            nextIntent = buildNextIntent(context);
        }

        return nextIntent;
    }

    private static PendingIntent buildNextIntent(Context context) {
        Intent nextIntent = new Intent(context, AudioService.class);
        nextIntent.setAction("action.next");
        return PendingIntent.getService(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
