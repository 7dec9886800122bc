/*
 * Writes per-item playback statistics through the DatabaseHelper singleton, keyed by the item's id
 * and title. Each method catches and logs any exception, so a database failure never reaches the
 * caller. LocalAudioController calls updateLastPlayed whenever an item starts and updatePlayCount
 * when a finished item is left behind.
 */
package com.welretor.audioswipe.audioswipe.audio_player;

import android.content.Context;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.AudioItem;

import app.audio.db.DatabaseHelper;

/**
 * Updates the audio item statistics.
**/
class AudioStats {

    /**
     * Called from onItemAdvanced only, which fires when a track completes and the gapless handoff
     * happens, so skipping past an item does not add to its count.
     */
    static void updatePlayCount(Context context, AudioItem item) {

        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            databaseHelper.updatePlayCount(item.getId(), item.getTitle());

        } catch (Exception e) {
            AppLogger.logError("AudioStatsHelp.",
                    "Failed to update the audio playAudio count statistics: " + e);
        }
    }

    public static void updateLastPlayed(Context context, AudioItem currentItem) {

        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            databaseHelper.updateLastPlayed(currentItem.getId(), currentItem.getTitle());

        } catch (Exception e) {
            AppLogger.logError("AudioStatsHelp.",
                    "Failed to update the audio last played item statistics: " + e);
        }
    }
}
