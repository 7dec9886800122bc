package com.welretor.audioswipe.audioswipe.audio_player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Build;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.AudioItem;

/**
 * Abstraction layer between the controller and the media player, used by the local player for
 * gapless audio.
**/
class AudioPlayer {

    /**
     * Callback interface for the player class
     */
    public interface PlayerListener {
        void onProgress(int currentPosition, int totalDuration);
        void onItemChanged(AudioItem currentItem);
        void onError(String message);
        void onNextItemStarted(AudioItem nextItem);
        void onItemAdvanced(AudioItem previousItem);
    }

    private MultiPlayer player;
    private AudioItem currentItem;
    private AudioItem nextItem;
    private PlayerListener listener;
    private ProgressTimer progressTimer;

    /**
     * Constructor for the audio player abstraction
     */
    AudioPlayer(Context context, PlayerListener listener) {

        this.player = new MultiPlayer();
        this.listener = listener;

        // Fires after MultiPlayer has already swapped to the next player, so rotateItems reports
        // the item that is now sounding.
        player.setCompletionCallback(() -> rotateItems(listener));
    }

    /**
     * Clamps the target to 0..duration. With position 5000 and duration 6000, delta 3000 gives
     * 6000 and delta -7000 gives 0.
     */
    private int offsetPosition(int delta) {
        int position = player.getCurrentPosition() + delta;
        if (position > player.getDuration()){
            position = player.getDuration();
        } else if (position < 0) {
            position = 0;
        }
        return position;
    }

    private boolean isNextItem(AudioItem item) {
        return player.isActiveSource(item.getId());
    }

    private void rotateItems(PlayerListener listener) {
        AudioItem previous = currentItem;
        // nextItem is read before the callbacks because the controller's onItemAdvanced calls
        // setNextItem, which replaces this.nextItem. Reading it afterwards would report the newly
        // queued item as current.
        AudioItem nextItem = this.nextItem;
        listener.onItemAdvanced(previous);
        listener.onNextItemStarted(nextItem);
        listener.onItemChanged(nextItem);
        currentItem = nextItem;
    }

    /**
     * Sends the item's data source to the media player.
     *
     * @param item The audio item
     */
    private void setDataSource(Context context, AudioItem item) {
        // From Android 10 the item's content Uri is used; earlier versions open it by file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            player.setUriDataSource(context, item.getId(), item.getUri());
        } else {
            player.setStringDataSource(context, item.getId(), item.getPath() );
        }
    }

    ///////////////////////////////////////////////////////
    // Playback handling........
    ///////////////////////////////////////////////////////

    private void setNextDataSource(Context context, AudioItem item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            player.setNextUriSource(context, item.getId(), item.getUri());
        } else {
            player.setNextStringSource(context, item.getId(), item.getPath());
        }
    }

    ///////////////////////////////////////////////////////
    // Timer for the current position progress.........
    ///////////////////////////////////////////////////////
    private void startProgressTimer() {
        // A timer failure is logged and reported, not rethrown, so playback continues without
        // progress updates.
        try {
            if (progressTimer == null) {
                progressTimer = new ProgressTimer();
            }
            progressTimer.start(this::publishProgress);
        } catch (Exception e) {
            AppLogger.logError("AudioPlayer", "Could not start the progress timer: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.stop();
        }
    }

    int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void pause() {
        player.pausePlayback();
        stopProgressTimer();
    }

    /**
     * Method to start the audio playback.
     */
    public void play(Context context, AudioItem item) {

        // Reloading is skipped only when the item is already the active source and that player
        // reports a positive duration. Otherwise the item is loaded by setDataSource, replacing the
        // current source.
        boolean nextPrepared = isNextItem(item) && player.hasDuration();

        if (!nextPrepared) {
            setDataSource(context, item);
        }

        if (player.isPrepared()) {

            player.startPlayback();
            // Recorded so that the gapless move credits this item when it finishes.
            this.currentItem = item;
            listener.onNextItemStarted(item);
            startProgressTimer();
            listener.onItemChanged(item);

        } else {

            // Reached when the source could not be prepared. The controller reacts to onError by
            // skipping in the last direction.
            AppLogger.logError("AudioPlayer",
                    "The audio was not initialised. Passing error on.");

            // Mark the item as unplayable before passing the error on.
            item.setUnplayable(true);
            listener.onError(item.getTitle());
        }

    }

    void publishProgress() {
        // Any failure stops the timer so a broken listener is not called again every second.
        try {
            listener.onProgress(player.getCurrentPosition(), player.getDuration());
        } catch (Exception e) {
            AppLogger.logError("AudioPlayer",
                    "Could not publish the audio progress: " + e);
            AppLogger.reportNonFatal(e);
            stopProgressTimer();
        }
    }

    public void release() {
        player.release();
        // No other method may be called after release, since each one dereferences player.
        player = null;
    }

    void seekRelative(int delta) {
        player.seekTo(offsetPosition(delta));
        publishProgress();
    }

    /**
     * Seeks the audio to an absolute position.
     *
     * @param milliseconds The position to seek to.
     */
    public void seekTo(int milliseconds) {
        player.seekTo(milliseconds);
        publishProgress();
    }

    public void stop() {
        player.stopPlayback();
        stopProgressTimer();
    }

    public void prepareCurrent(Context context, AudioItem currentItem) {
        // Loads the source without starting it, then publishes progress so listeners see the new
        // item's position and duration.
        setDataSource(context, currentItem);
        this.currentItem = currentItem;
        listener.onItemChanged(currentItem);
        publishProgress();
    }

    void setFileDataSource(Context context, AssetFileDescriptor afd) {
        player.setFileDataSource(context, afd.getDeclaredLength(), afd);
    }

    void setNextItem(Context context, AudioItem audioItem) {
        // MultiPlayer swallows next-source failures, so nextItem is recorded even if its player
        // could not be prepared.
        setNextDataSource(context, audioItem);
        this.nextItem = audioItem;
    }
}
