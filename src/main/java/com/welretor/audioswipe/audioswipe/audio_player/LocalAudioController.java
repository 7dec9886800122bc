/*
 * Drives playback of the local queue. It reads the current and next items from the AudioLibrary
 * singleton and hands them to an AudioPlayer, which loads the current item into MultiPlayer's
 * active player and prepares the next one for gapless handoff. When a track finishes, the player's
 * callbacks record statistics, advance the library and queue the following item, keeping the
 * library position and the prepared next player in step. Skips move the library first, then either
 * play or only prepare the new item. A failed item shows a toast and triggers another skip in the
 * last direction used.
 */
package com.welretor.audioswipe.audioswipe.audio_player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.PermissionChecker;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.equaliser.AudioEffectsManager;

/**
 * Class that abstracts high level local media player functionality such as accepting media
 * player interface calls, then detecting the current state and deciding whether to prepare
 * the media, stop it, or play it.
 */
public class LocalAudioController {

    /**
     * Remembers the last navigation direction, so an item that fails to play is stepped over in
     * the direction the user was moving; play and skipForward set Forwards, and skipBackward sets
     * Backwards.
     */
    private enum SkipDirection {
        Forwards,
        Backwards
    }

    private static final String TAG = "LocalAudioCtrl.";

    // Media player class
    private AudioPlayer player;
    private Context context;
    private AudioControlListener listener;
    private AudioEffectsManager audioEffects;
    private AudioManager audioManager;
    private SkipDirection skipDirection = SkipDirection.Forwards;
    /**
     * True only while playback is paused by duck. resumeAfterDuck restarts audio only in that
     * case, so audio the user had already paused stays paused.
     */
    private boolean ducked = false;

    /**
     * Constructor for our local audio controller
     */
    public LocalAudioController(Context context, AudioManager audioManager, AudioControlListener listener) {
        this.context = context;
        this.audioManager =audioManager;
        this.listener = listener;
        setupPlayer();
        // Built after setupPlayer because it needs the active player's session id; MultiPlayer
        // gives each next player that same session id, so effects bound here still apply after a
        // gapless switch.
        audioEffects = new AudioEffectsManager(context, player.getAudioSessionId());
    }

    /**
     * Plays the item first and only then prepares the next one. Loading a primary source in
     * MultiPlayer releases any prepared next player, so the reverse order would drop the freshly
     * prepared next item. Exceptions from either call are logged and not rethrown.
     */
    private void loadItems(AudioItem item, AudioItem nextItem) {
        try {
            player.play(context, item);
            player.setNextItem(context, nextItem);
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not playAudio local audio: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    /**
     * Used after the library position has moved. If audio is playing, the new current item starts
     * at once with its successor queued; otherwise it is only loaded through prepareCurrent, so
     * navigating while paused stays paused but still reports the new item.
     */
    private void playCurrentOrFallback() {
        if (isPlaying()) {
            loadItems(AudioLibrary.getInstance().getCurrentAudioItem(), AudioLibrary.getInstance().getNextAudioItem());
        } else {
            prepareCurrent();
        }
    }

    private void setupPlayer() {
        try {
            player = new AudioPlayer(context, new AudioPlayer.PlayerListener() {
                @Override
                public void onProgress(int currentPosition, int totalDuration) {
                    try {
                        // Caught here because AudioPlayer.publishProgress stops the progress timer
                        // on any exception, so a failing outer listener would otherwise end
                        // progress updates.
                        listener.onProgress(currentPosition, totalDuration);
                    } catch (Exception e) {
                        AppLogger.logError(TAG,
                                "Could not update the audio progress: " + e);
                        AppLogger.reportNonFatal(e);
                    }
                }

                @Override
                public void onItemChanged(AudioItem current) {
                    listener.onItemChanged(current);
                }

                @Override
                public void onError(String message) {
                    try {
                        Utils.showToast(context, context.getString(
                                R.string.could_not_play_x, message), false);
                        // AudioPlayer.play has already flagged the item unplayable; moving on in
                        // the stored direction means a failure after skipBackward keeps going
                        // backwards.
                        skipByDirection();
                    } catch (Exception e) {
                        AppLogger.logError(TAG, "Could not handle onAudioPlayError: " + e);
                        AppLogger.reportNonFatal(e);
                    }
                }

                @Override
                public void onNextItemStarted(AudioItem nextItem) {
                    AppLogger.logDebug(TAG, "Next audio item started: " +
                            nextItem.getTitle());
                    // AudioPlayer.play and the gapless move call this on every start, so resuming
                    // after a pause also updates last played.
                    AudioStats.updateLastPlayed(context, nextItem);
                }

                @Override
                public void onItemAdvanced(AudioItem previousItem) {
                    // Runs on track completion, after MultiPlayer has swapped in the prepared next
                    // player. The finished item's play count is recorded, the library advances to
                    // match what is now playing, and the item after it is prepared as the new next
                    // source.
                    AudioStats.updatePlayCount(context, previousItem);

                    AudioLibrary.getInstance().moveToNextSong();
                    AudioItem next = AudioLibrary.getInstance().getNextAudioItem();
                    player.setNextItem(context, next);
                }
            });
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not setup the media player.");
            AppLogger.reportNonFatal(e);
        }
    }

    private void skipByDirection() {
        if (skipDirection == SkipDirection.Forwards) {
            skipForward();
        } else if (skipDirection == SkipDirection.Backwards){
            skipBackward();
        }
    }

    ///////////////////////////////////////////////////////
    // Audio playback methods...
    ///////////////////////////////////////////////////////

    public void stopPlayback() {
        try {
            player.stop();
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not stop the audio: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    /**
     * Method to start or stop our audio playback
     */
    public void togglePlayback() {
        try {
            // Resuming goes through play(); AudioPlayer.play skips reloading when the item is
            // still the active source with a positive duration, so a paused track continues from
            // its position.
            if (player.isPlaying()) {
                pausePlayback();
            } else {
                play();
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not toggle the audio: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    /**
     * Pauses rather than lowering the volume; ducked records whether that pause came from here.
     */
    public void duck() {
        try {
            AppLogger.logInfo(TAG, "Duck duck goose. - Stopping audio.");
            if (isPlaying()) {
                AppLogger.logInfo(TAG, "Audio is playing, ducking the audio.");
                ducked = true;
                pausePlayback();
            } else {
                ducked = false;
                AppLogger.logInfo(TAG, "Audio is not playing, not ducking the audio.");
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not handle onDucked: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    /**
     * The target is clamped to 0..duration by AudioPlayer.offsetPosition; for example, at 5000 ms
     * of a 6000 ms track, seekBy(3000) lands at 6000.
     */
    public void seekBy(int delta) {
        player.seekRelative(delta);
    }

    /**
     * Reads the library position, not the player, so after a skip while paused it already returns
     * the newly selected item.
     */
    public AudioItem getCurrentItem() {
        return AudioLibrary.getInstance().getCurrentAudioItem();
    }

    public AudioEffectsManager getAudioEffects() {
        return audioEffects;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void skipToNextArtist(Context context) {
        try {
            // Uses the same play-or-prepare choice as track skips but leaves skipDirection
            // unchanged, so a failure here skips in the last track direction.
            AudioLibrary.getInstance().moveToNextArtist(context);
            playCurrentOrFallback();
        } catch (Exception e) {
            AppLogger.logError(TAG, "Error: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    ///////////////////////////////////////////////////////
    // Audio setup methods....
    ///////////////////////////////////////////////////////

    /**
     * Method to explicitly pause the media player.
     */
    public void pausePlayback() {
        try {
            player.pause();
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not pause the audio: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    /**
     * Method to do the actual work of playing whatever is set in the current audioItem.
     */
    public void play() {

        try {

            AudioItem currentItem = getCurrentItem();
            // Reset to Forwards so that if this item fails, onError skips ahead.
            skipDirection = SkipDirection.Forwards;
            // Items already flagged unplayable are not retried here.
            if (currentItem != null
                    && !currentItem.isUnplayable()) {
                loadItems(currentItem, AudioLibrary.getInstance().getNextAudioItem());
            } else {
                if (AudioLibrary.getInstance().getQueueSize() > 0) {

                    AppLogger.logError(TAG, "Could not playRequest the current audio" +
                            " item? Moving to the next.");

                    // Only the library position advances; this call starts nothing after the move.
                    AudioLibrary.getInstance().moveToNextSong();

                } else {
                    PermissionChecker.ensureStoragePermission(context);
                    // The toast appears only when storage permission is granted at the time of
                    // this check.
                    if (PermissionChecker.isStorageGranted()) {
                        Utils.showToast(context,
                                context.getString(R.string.no_audio_queued), true);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "playAudio error: " + e);
            AppLogger.reportNonFatal(e);
        }

    }

    public void playFromMediaId(Context context, String mediaId) {

        try {
            // mediaId must be a decimal raw resource id; a non-numeric value throws
            // NumberFormatException, which the catch below logs.
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(Integer.valueOf(mediaId));
            if (afd == null) {
                AppLogger.logError(TAG, "Could not playFromMediaId: AssetFileDescriptor is null.");
                return;
            }

            // Loads and prepares the resource only; it neither starts playback nor notifies the
            // listener.
            player.setFileDataSource(context, afd);
            afd.close();
        } catch (Exception e) {
            AppLogger.logError(TAG, "Failed to playFromMediaId: " + e);
            AppLogger.reportNonFatal(e);
        }

    }

    public void prepareCurrent() {
        try {
            // Loads the current library item without starting it; AudioPlayer then reports the
            // item change and the starting progress.
            player.prepareCurrent(context, AudioLibrary.getInstance().getCurrentAudioItem());
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not prepare the media player: " + e);

            // Reached when an exception escapes, for example when the library has no current item;
            // a present item is flagged so play() will not retry it.
            if (AudioLibrary.getInstance().getCurrentAudioItem() != null) {
                AudioLibrary.getInstance().getCurrentAudioItem()
                        .setUnplayable(true);
            }

            AppLogger.reportNonFatal(e);
        }
    }


    ///////////////////////////////////////////////////////
    // Helper methods
    ///////////////////////////////////////////////////////

    public void skipToPreviousArtist(Context context) {
        try {
            AudioLibrary.getInstance().moveToPreviousArtist(context);
            playCurrentOrFallback();
        } catch (Exception e) {
            AppLogger.logError(TAG, "Error: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    ///////////////////////////////////////////////////////
    // Audio focus methods
    ///////////////////////////////////////////////////////
    /**
     * Releases the media player and the audio effects and drops the audio manager reference.
     */
    public void release() {
        try {

            if (audioManager != null) {
                audioManager = null;
            }

            if (player != null) {
                player.release();
                player = null;
            }
            audioEffects.release();
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not release resources: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    public void resumeAfterDuck() {
        try {
            AppLogger.logInfo(TAG, "Audio focus gained.");

            if (ducked) {
                AppLogger.logInfo(TAG,
                        "Audio resuming from 'ducked' state.");

                AudioItem currentItem = AudioLibrary.getInstance()
                        .getCurrentAudioItem();

                // Calls AudioPlayer.play directly instead of loadItems, so the next player
                // prepared before the pause is kept; the paused item is still the active source,
                // so it resumes where it stopped.
                player.play(context, currentItem);
                ducked = false;
            }

        } catch (Exception e) {
            AppLogger.logError(TAG, "Failed to resume after duck: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    /**
     * Takes a positive amount and seeks backwards by it, clamped at 0: rewinding 10000 ms from
     * 4000 ms lands at 0.
     */
    public void rewind(int delta) {
        player.seekRelative(-delta);
    }

    public void seekTo(int milliseconds) {
        try {
            player.seekTo(milliseconds);
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not seekTo the audio: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    public void resetQueue() {
        try {
            // Shuffles, returns to the first position, then plays or only prepares that item
            // depending on whether audio was already playing.
            AudioLibrary.getInstance().shuffleQueue();
            AudioLibrary.getInstance().setAudioPosition(0);
            playCurrentOrFallback();
        } catch (Exception e) {
            AppLogger.logError(TAG, "Error: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    public void skipBackward() {
        try {
            // Set before moving, so if the previous item fails, onError keeps stepping backwards.
            skipDirection = SkipDirection.Backwards;
            AudioLibrary.getInstance().moveToPreviousSong();
            playCurrentOrFallback();
        } catch (Exception e) {
            AppLogger.logError(TAG, "Error: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    public void skipForward() {
        try {
            AppLogger.logInfo(TAG, "Skipping to the next song.");
            skipDirection = SkipDirection.Forwards;
            AudioLibrary.getInstance().moveToNextSong();
            playCurrentOrFallback();
        } catch (Exception e) {
            AppLogger.logError(TAG, "Error: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

}
