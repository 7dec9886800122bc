/*
 * Callback contract through which a player reports playback progress and item changes.
 */
package com.welretor.audioswipe.audioswipe.audio_player;

import com.welretor.audioswipe.models.AudioItem;

public interface AudioControlListener {
    void onProgress(int currentPosition, int totalDuration);
    void onItemChanged(AudioItem item);
}
