package com.welretor.audioswipe.audioswipe.audio_player;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;

import com.welretor.audioswipe.audioswipe.AppLogger;

import java.io.IOException;

/**
 * Uses two instances of MediaPlayer to make gapless audio possible.
 */
public class MultiPlayer {

    /**
     * Invoked after the players have been swapped, so the receiver already sees the new active
     * player.
     */
    interface CompletionCallback {
        void onTrackFinished();
    }

    private static String TAG = "MultiPlayer";

    // Our current active media player
    private GaplessMediaPlayer activePlayer = new GaplessMediaPlayer();

    // Our next up media player
    private GaplessMediaPlayer nextPlayer;

    // Whether player is prepared or not
    private boolean prepared = false;

    // Instance of the callback interface to communicate back to the controller
    private CompletionCallback completionCallback;

    // IDs for our active and next data sources
    private long activeSource;
    /**
     * -1 marks that no next source is prepared.
     */
    private long nextSource;

    // If an error was encountered, remove the incompatible data source
    MediaPlayer.OnErrorListener errorListener = this::onPlayerError;

    // Listen to for when a media player completes and moves to the next media source
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            // Only the active player's completion swaps, and only when a next player exists. When
            // the last track ends the callback is not invoked.
            if (player == activePlayer && nextPlayer != null) {
                switchToNextPlayer();
                // Swap first: the callback queues a new next source, which must be chained onto
                // the new active player.
                completionCallback.onTrackFinished();
            }
        }
    };


    /**
     * The prepare helpers return false when reset, attach or prepare throws; prepareAndAttachSession
     * also logs its own prepare failures.
     */
    private boolean prepareFileSource(Context context, MediaPlayer player, AssetFileDescriptor fd) {
        try {
            resetPlayer(player);
            attachFd(player, fd);
            prepareAndAttachSession(context, player);
            return true;
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not set the data source: " + e);
            AppLogger.reportNonFatal(e);
            return false;
        }
    }

    private boolean prepareUriSource(Context context, MediaPlayer player, Uri uri) {
        try {
            resetPlayer(player);
            attachUri(context, player, uri);
            prepareAndAttachSession(context, player);
            return true;
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not set the data source: " + e);
            AppLogger.reportNonFatal(e);
            return false;
        }
    }

    private boolean prepareStringSource(Context context, MediaPlayer player, String path) {
        try {
            resetPlayer(player);
            attachString(context, player, path);
            prepareAndAttachSession(context, player);
            return true;
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not set the data source: " + e);
            AppLogger.reportNonFatal(e);
            return false;
        }
    }

    /**
     * Checks whether the given source is the one prepared in the next player.
     *
     * @param sourceId The id of the the source
     * @return Whether the source is next
     */
    private boolean isSourceNext(long sourceId) {
        return sourceId == nextSource;
    }

    /**
     * When the media server dies, we will abandon the current player since it's not in a reliable
     * state to continue.
     *
     * @param player The media player instance that called the error callback
     * @param what The constant representing what the error type was.
     * @param extra Any extra info.
     *
     * @return Whether we handled the error.
     */
    private boolean onPlayerError(MediaPlayer player, int what, int extra) {
        // Returning false lets MediaPlayer call the completion listener, so any other error can
        // advance to the next player.
        if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            AppLogger.logDebug(TAG, "Error: " + what + "," + extra);
            return false;
        }

        // A server death leaves the player unusable. It is replaced with a fresh, unprepared one,
        // and startPlayback refuses until a new source is set.
        prepared = false;
        activePlayer.release();
        activePlayer = new GaplessMediaPlayer();
        return true;
    }

    /**
     * When a media player finishes the current song, this method is invoked
     * to make the next player active.
     */
    private void switchToNextPlayer() {
        AppLogger.logDebug(TAG,
                "Moving to the next media player.");

        // Remove our references to the old player
        activePlayer.release();

        // Update our references to the previous next player
        activePlayer = nextPlayer;
        // The chained next player is already playing, so only the references move and its source
        // id becomes the active one.
        activeSource = nextSource;

        // Remove our reference to our current next player
        nextSource = -1;
        // Clearing nextSource keeps isSourceNext from matching the player that was just promoted.
        nextPlayer = null;

        AppLogger.logDebug(TAG, "Active data source: "
                + activeSource);
    }

    /**
     * Method to prepare the attached media source and then open an audio effect control session.
     *
     * @param context context
     * @param mediaPlayer The player instance to attach the source to
     */
    private void prepareAndAttachSession(Context context, MediaPlayer mediaPlayer) throws IOException {
        try {
            // Installed on every player, including next ones, so completion and errors of
            // whichever player becomes active reach this class.
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            // The stream type has to be set before prepare.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
        } catch (Exception e) {

            AppLogger.logError(TAG,
                    "Could not open the file: " + e);
            AppLogger.reportNonFatal(e);
            // Passed on so the caller does not flag an unprepared player as prepared.
            throw e;
        } finally {

            // Sent even when prepare failed. It uses the active player's session; next players
            // share that id, so it matches either way.
            Intent intent = new Intent(AudioEffect
                    .ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);

            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
            intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Method to attach the media source to the player
     *
     * @param context The application context
     * @param mediaPlayer The player instance
     * @param uri The uri of the audio track
     */
    private void attachUri(Context context, MediaPlayer mediaPlayer, Uri uri)
            throws IOException {

        mediaPlayer.setDataSource(context, uri);
    }

    /**
     * Method to attach a string source to the player
     *
     * @param context The application context.
     * @param mediaPlayer The media player instance.
     * @param path The path to the audio file.
     * @throws IOException If the path could not be opened
     */
    private void attachString(Context context, MediaPlayer mediaPlayer, String path)
            throws IOException {

        if (path.startsWith("content://")) {
            mediaPlayer.setDataSource(context, Uri.parse(path));
        } else {
            mediaPlayer.setDataSource(path);
        }
    }

    /**
     * Method to attach the file source by using setDataSource(afd), which is only available
     * from API 24; older devices only log an error.
     *
     * @param mediaPlayer the media player instance
     * @param afd the descriptor of the object
     * @throws IOException If the player couldn't open the file
     */
    private void attachFd(MediaPlayer mediaPlayer, AssetFileDescriptor afd)
            throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaPlayer.setDataSource(afd);
        } else {
            AppLogger.logError(TAG, "User has requested to use an AssetFileDescriptor even though their device does not support it..");
        }
    }

    /**
     * Removes the next song player so calling next song will have no effect until the next one is
     * set.
     */
    private void releaseNext() {
        // Unchain first so the active player never hands off to a released player.
        activePlayer.setNextMediaPlayer(null);
        if (nextPlayer != null) {
            nextPlayer.release();
            nextPlayer = null;
        }
        // The released player's id must not match isSourceNext any more.
        nextSource = -1;
    }

    /**
     * Method to clear the media player of it's current data source.
     *
     * @param player The media player instance to reset
     */
    private void resetPlayer(MediaPlayer player) {
        // reset returns a used player to the idle state, the only state that accepts
        // setDataSource.
        player.reset();
        player.setOnPreparedListener(null);
    }

    /**
     * Method to set the media player's audio item data source.
     *
     * @param dataSource The data source of the audio that we want to prepare
     */
    void setStringDataSource(Context context, long sourceId, String dataSource) {

        AppLogger.logDebug(TAG, "Setting data source: " + dataSource);

        // An id already prepared in the next player is swapped in instead of being prepared again.
        // The old active player is released, which stops its audio.
        if (isSourceNext(sourceId)) {

            AppLogger.logDebug(TAG,
                    "The next media player has already prepared this source. Swapping.");

            switchToNextPlayer();
            prepared = true;

        } else {

            AppLogger.logDebug(TAG, "Setting the primary data source.");

            if (activePlayer == null) {
                activePlayer = new GaplessMediaPlayer();
            }

            // activeSource and the next player change only on success; a failed prepare leaves the
            // previous id in place.
            prepared = prepareStringSource(context, activePlayer, dataSource);
            if (prepared) {

                activeSource = sourceId;

                // Whenever we set the primary data source, our
                // next will always be invalidated.
                releaseNext();

            }
        }
    }

    /**
     * Method to set the next audio item.
     *
     * @param dataSource The uri of the next audio item
     */
    void setNextUriSource(Context context, long sourceId, Uri dataSource) {

        try {
            AppLogger.logDebug(TAG, "Setting next data source: " + dataSource);

            // Unchain before releasing the old next player, as releaseNext does.
            activePlayer.setNextMediaPlayer(null);

            // Whenever we set the next data source, we will always release the old next player
            if (nextPlayer != null) {
                nextPlayer.release();
                nextPlayer = null;
            }

            // A null source leaves no next player, so playback ends after the current item.
            if (dataSource == null) {
                return;
            }

            nextSource = sourceId;
            this.nextPlayer = new GaplessMediaPlayer();

            // Sharing the session id lets audio effects and the session broadcast cover both
            // players. It is set while the new player is still idle.
            nextPlayer.setAudioSessionId(getAudioSessionId());

            boolean prepared = prepareUriSource(context, nextPlayer, dataSource);
            if (prepared) {

                // Chained only after a successful prepare, so completion never hands off to an
                // unprepared player.
                activePlayer.setNextMediaPlayer(nextPlayer);

            } else {

                // If the next audio item fails to prepare, abandon preparing it.
                AppLogger.logError(TAG, "Failed to prepare the audio, releasing the next media player.");
                AppLogger.sendToCrashlytics(TAG, "Failed to prepare the audio: " + dataSource);

                // Just as a precaution to prevent any possible error during the next track.
                nextPlayer.release();
                nextPlayer = null;
                nextSource = -1;
            }

        } catch (Exception e) {
            AppLogger.logError(TAG, "Failed to set the next datasource: " + dataSource);
            AppLogger.reportNonFatal(e);

            // Just as a precaution to prevent any possible error during the next track.
            nextPlayer = null;
            nextSource = -1;
        }
    }

    /**
     * Method to set the next audio item.
     *
     * @param dataSource The path of the next audio item
     */
    void setNextStringSource(Context context, long sourceId, String dataSource) {

        try {
            AppLogger.logDebug(TAG, "Setting next data source: " + dataSource);

            // Whenever we set the next data source, we will always release the old next player
            releaseNext();

            if (dataSource == null) {
                return;
            }

            nextSource = sourceId;
            this.nextPlayer = new GaplessMediaPlayer();

            // Same order as setNextUriSource: release, share the session, prepare, then chain.
            nextPlayer.setAudioSessionId(getAudioSessionId());

            boolean prepared = prepareStringSource(context, nextPlayer, dataSource);
            if (prepared) {

                activePlayer.setNextMediaPlayer(nextPlayer);

            } else {

                // If the next audio item fails to prepare, abandon preparing it.
                AppLogger.logError(TAG, "Failed to prepare the audio, releasing the next media player.");
                AppLogger.sendToCrashlytics(TAG, "Failed to prepare the audio: " + dataSource);

                // Just as a precaution to prevent any possible error during the next track.
                nextPlayer.release();
                nextPlayer = null;
                nextSource = -1;
            }

        } catch (Exception e) {
            AppLogger.logError(TAG, "Failed to set the next datasource: " + dataSource);
            AppLogger.reportNonFatal(e);

            // Just as a precaution to prevent any possible error during the next track.
            nextPlayer = null;
            nextSource = -1;
        }
    }

    public void setCompletionCallback(CompletionCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    /**
     * Just a generic method to assist in starting the primary media player.
     */
    public void startPlayback() {
        AppLogger.logDebug(TAG, "Starting the media player.");
        if (prepared) {
            activePlayer.start();
        } else {
            AppLogger.logError(TAG, "Media has not been initialised. " +
                    "Cannot start media.");
        }
    }

    /**
     * Just an exit method that will stop the active media player and reset some values in this
     * class.
     */
    public void stopPlayback() {
        AppLogger.logDebug(TAG,
                "Stopping media player.");
        activePlayer.stop();
        // stop followed by reset leaves the player idle; a new source must be set and prepared
        // before startPlayback works again, so no source is active any more.
        activePlayer.reset();
        prepared = false;
        activeSource = -1;
    }

    ///////////////////////////////////////////////////////
    // Public getters
    ///////////////////////////////////////////////////////

    int getAudioSessionId() {
        return activePlayer.getAudioSessionId();
    }

    int getCurrentPosition() {
        return activePlayer.getCurrentPosition();
    }

    int getDuration() {
        return activePlayer.getDuration();
    }

    /**
     * Method to check if a data source is the one currently active. We do not want
     * to add the same source multiple times.
     * @param sourceId the id
     * @return whether it's active or not.
     */
    public boolean isActiveSource(long sourceId) {
        AppLogger.logDebug(TAG, "Active source: " + activeSource);
        AppLogger.logDebug(TAG, "Next source: " + sourceId);
        return activeSource == sourceId;
    }

    public boolean hasDuration() {
        // Only a positive duration counts; MediaPlayer reports -1 when no duration is available.
        return activePlayer != null && activePlayer.getDuration() > 0;
    }

    ///////////////////////////////////////////////////////
    // Media player state methods
    ///////////////////////////////////////////////////////

    /**
     * Method to check whether the media player is ready to play.
     *
     * @return Whether the player is prepared.
     */
    public boolean isPrepared() {
        return prepared;
    }

    boolean isPlaying() {
        return activePlayer != null && activePlayer.isPlaying();
    }

    /**
     * Convenience method to pause the media player.
     */
    public void pausePlayback() {
        AppLogger.logDebug(TAG,
                "Pausing the media player.");
        activePlayer.pause();
    }

    /**
     * Convenience method to release the media player.
     */
    public void release() {
        activePlayer.release();
    }

    public long seekTo(long milliseconds) {
        // The long is narrowed to int, so positions above 2,147,483,647 ms (about 24.8 days) wrap.
        // The requested value is returned, not the actual position.
        activePlayer.seekTo((int) milliseconds);
        return milliseconds;
    }

    void setFileDataSource(Context context, long sourceId, AssetFileDescriptor afd) {
        AppLogger.logDebug(TAG, "Setting data source to asset file descriptor..");
        AppLogger.logDebug(TAG, "Setting the primary data source.");

        if (activePlayer == null) {
            activePlayer = new GaplessMediaPlayer();
        }

        // Unlike the Uri and string setters there is no shortcut through the next player; the file
        // source is always prepared in the active one.
        prepared = prepareFileSource(context, activePlayer, afd);
        if (prepared) {

            activeSource = sourceId;

            // Whenever we set the primary data source, our
            // next will always be invalidated.
            releaseNext();

        }
    }

    void setUriDataSource(Context context, long sourceId, Uri uri) {
        AppLogger.logDebug(TAG,
                "Setting data source: " + uri);

        // Same swap rule as setStringDataSource.
        if (isSourceNext(sourceId)) {

            AppLogger.logDebug(TAG,
                    "The next media player has already prepared this source. Swapping.");

            switchToNextPlayer();
            prepared = true;

        } else {

            AppLogger.logDebug(TAG,
                    "Setting the primary data source.");

            if (activePlayer == null) {
                activePlayer = new GaplessMediaPlayer();
            }

            prepared = prepareUriSource(context, activePlayer, uri);
            if (prepared) {

                activeSource = sourceId;

                // Whenever we set the primary data source, our
                // next will always be invalidated.
                releaseNext();

            }
        }
    }
}
