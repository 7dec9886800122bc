/*
 * Adds a fallback next-player chain for platforms whose MediaPlayer lacks setNextMediaPlayer. The
 * constructor probes for that method by reflection. When it is missing, the player becomes its own
 * completion listener, keeps the next player and the caller's listener, and on completion starts
 * the next player itself. When it exists, both overrides pass straight to the platform.
 */
package com.welretor.audioswipe.audioswipe.audio_player;

import android.media.MediaPlayer;

public class GaplessMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener {

    private boolean legacyChaining = true;
    private MediaPlayer nextPlayer;
    private OnCompletionListener completionListener;

    GaplessMediaPlayer() {
        super();
        try {
            MediaPlayer.class.getMethod("setNextMediaPlayer", MediaPlayer.class);
            legacyChaining = false;
        } catch (NoSuchMethodException e) {
            legacyChaining = true;
            super.setOnCompletionListener(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (nextPlayer != null){
            nextPlayer.start();
        }

        // The caller's listener runs after the next player has been started, so it sees the
        // following track already playing.
        completionListener.onCompletion(this);
    }

    @Override
    public void setNextMediaPlayer(MediaPlayer next) {
        if (legacyChaining){
            nextPlayer = next;
        } else {
            super.setNextMediaPlayer(next);
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        if (legacyChaining){
            this.completionListener = listener;
        } else {
            super.setOnCompletionListener(listener);
        }
    }
}
