/*
 * Coordinates playback between a local player and a remote media route, feeding it commands from
 * three sources: media session transport controls, session custom commands dispatched through
 * ActionRouter, and the media-button event stream. Most commands go to the local player after an
 * audio-focus request when the local route is selected, and to the remote route controller
 * otherwise. Play, pause, stop and toggle then recompute whether either player is playing and push
 * that state to both the media session and AudioEvents. Focus changes and progress reports only
 * touch the local path while no non-default route is active. The two RxJava subscriptions share
 * one CompositeDisposable, which release disposes together with the session and local player.
 */
package com.welretor.audioswipe.audioswipe.audio_player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.session.MediaButtonReceiver;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_service.ActionRouter;
import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.MediaButtonEvents;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.equaliser.AudioEffectsManager;
import com.welretor.audioswipe.models.media_route.MediaRoute;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Serves as the AudioControlListener handed to the local player and as the ActionCallbacks target
 * for custom session commands.
 */
public class AudioController implements AudioControlListener,
        ActionRouter.ActionCallbacks {

    private final Context context;
    private final AudioEvents audioEvents;
    private final MediaButtonEvents mediaButtonSource;
    /**
     * Holds the media-button and audio-focus subscriptions so release can end both in one call.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private final LocalAudioController localPlayer;
    /**
     * Decides the active route; its isLocalRoute check gates nearly every command below.
     */
    private final RemoteAudioController routeController;
    private AudioFocusController focusController;

    private MediaSessionCompat mediaSession;

    /**
     * Step passed to the focus controller by increaseVolume and decreaseVolume; replaced through
     * adjustAmount.
     */
    private int adjustAmount = 1;
    /**
     * Amount handed to the local player's seekBy and rewind; replaced through skipBy, and remote
     * routes ignore it.
     */
    private int skipAmount = 30000;

    /**
     * Construction order matters. focusController must exist before localPlayer, which takes its
     * AudioManager. The media session is created before the subscriptions, because handling an
     * event ends in setPlaybackState, which uses mediaSession. The library loads last, with its
     * listener already set, so its first empty state reaches the players and the event stream.
     */
    public AudioController(Context context, AudioEvents audioEvents,
                           MediaButtonEvents mediaButtonSource) {
        AppLogger.logInfo("AudioController", "Initialising audio controller.");
        this.context = context;
        this.audioEvents = audioEvents;
        this.mediaButtonSource = mediaButtonSource;
        focusController = new AudioFocusController(context, audioEvents);
        localPlayer = new LocalAudioController(context,
                focusController.getAudioManager(),
                this);
        routeController = new RemoteAudioController(context,
                audioEvents);
        initMediaSession();
        initLibrary();
        subscribeMediaButtons();
        subscribeAudioFocus();
    }

    /**
     * Any exception from setting the listener or loading the library is logged and swallowed, so
     * construction still completes.
     */
    private void initLibrary() {
        try {
            AudioLibrary.setQueueListener(isEmpty -> {
                onLibraryEmptyChanged(isEmpty);
            });
            AudioLibrary.getInstance().initialiseLibrary(context);
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not create the audio library: " + e);
        }
    }

    /**
     * The session is built naming the androidx MediaButtonReceiver, then given a broadcast
     * PendingIntent aimed at the app's own media_router MediaButtonReceiver.
     */
    private void initMediaSession() {
        final ComponentName mediaButtonReceiver = new ComponentName(context,
                MediaButtonReceiver.class);
        mediaSession = new MediaSessionCompat(context, "AudioController",
                mediaButtonReceiver, null);
        // The callback and flags are in place before the session is activated, so no transport
        // control arrives unhandled.
        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
        final Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setClass(context, com.welretor.audioswipe.media_router.MediaButtonReceiver.class);
        final PendingIntent mbrIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        mediaSession.setMediaButtonReceiver(mbrIntent);
        // The session acts on a media key only for the actions its state advertises, so a key that
        // starts the service finds them from the start.
        setPlaybackState(PlaybackStateCompat.STATE_NONE);
        // Activation comes last, after the callback, flags and initial state are set.
        mediaSession.setActive(true);
    }

    /**
     * Stops playback only when the library becomes empty, but publishes the flag either way so
     * listeners also learn when items return.
     */
    private void onLibraryEmptyChanged(boolean isEmpty) {
        if (isEmpty) {
            AppLogger.logDebug("AudioController", "Audio library is empty. Stopping the audio.");
            stopPlayback();
        }
        audioEvents.publishLibraryEmpty(isEmpty);
    }

    /**
     * Maps session transport controls onto this controller's own methods; each override calls
     * super first, then delegates, and custom commands go to ActionRouter with this controller as
     * the callbacks.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        // onPlay
        @Override
        public void onPlay() {
            super.onPlay();
            AppLogger.logInfo("AudioController", "onPlay()");
            play();
        }

        // onPlayFromMediaId
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            AppLogger.logInfo("AudioController", "onPlayFromMediaId()");
            playFromMediaId(mediaId);
        }

        // onPause
        @Override
        public void onPause() {
            super.onPause();
            AppLogger.logInfo("AudioController", "onPause()");
            pauseAudio();
        }

        // onStop
        @Override
        public void onStop() {
            super.onStop();
            AppLogger.logInfo("AudioController", "onStop()");
            stopPlayback();
        }

        // onSeekTo
        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            try {
                AppLogger.logInfo("AudioController", "Media player seeking to: " + pos);
                // The session's long position is narrowed to int, so values above
                // Integer.MAX_VALUE do not survive the cast; any seek exception is logged instead
                // of reaching the session.
                seekTo((int) pos);
            } catch (Exception e) {
                AppLogger.logError("AudioController", "Could not seekTo the audio: " + e);
            }
        }

        // onCommand
        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);
            AppLogger.logInfo("AudioController", "onCommand(" + command + ")");
            ActionRouter.dispatchAction(command, extras, AudioController.this);
        }

        // onSkipToNext
        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            AppLogger.logInfo("AudioController", "onSkipToNext()");
            skipForward();
        }

        // onSkipToPrevious
        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            AppLogger.logInfo("AudioController", "onSkipToPrevious()");
            skipBackward();
        }
    };

    /**
     * Ignored entirely while a non-default route is active. GAIN undoes a duck and both loss kinds
     * pause only if playing; DUCK and unknown values return before refreshPlaybackState, so only
     * GAIN and the losses republish state.
     */
    private void onAudioFocusEvent(AudioEvents.AudioFocusChange e) {
        AppLogger.logDebug("AudioController", "AudioFocusEvent: " + e.name());
        MediaRoute route = routeController.getActiveMediaRoute();
        if (route == null || route.isDefault()) {
            switch (e) {
                case GAIN:
                    localPlayer.resumeAfterDuck();
                    break;
                case LOSS:
                    if (localPlayer.isPlaying()) localPlayer.pausePlayback();
                    break;
                case LOSS_TRANSIENT:
                    if (localPlayer.isPlaying()) localPlayer.pausePlayback();
                    break;
                case DUCK:
                    localPlayer.duck();
                    return;
                default:
                    AppLogger.logError("AudioController", "Unknown audio focus event.");
                    return;
            }
            refreshPlaybackState();
        }
    }

    /**
     * Sends each action from the media-button stream to the same methods the session callback
     * uses; unlisted values are only logged.
     */
    private void onMediaButtonAction(MediaButtonEvents.MediaButtonAction action) {
        AppLogger.logDebug("AudioController", "Processing media button event: " + action);
        switch (action) {
            case STOP:
                stopPlayback();
                break;
            case PAUSE:
                pauseAudio();
                break;
            case PLAY:
                play();
                break;
            case REWIND:
                rewindAudio();
                break;
            case TOGGLE:
                togglePlayback();
                break;
            case NEXT:
                skipForward();
                break;
            case PREVIOUS:
                skipBackward();
                break;
            case FAST_FORWARD:
                fastForwardAudio();
                break;
            default:
                AppLogger.logError("AudioController", "Unknown media button event type: " + action);
        }
    }

    private void updateVolume() {
        audioEvents.publishVolume(focusController.getVolume(), focusController.getMaxVolume());
    }

    /**
     * Always advertises play/pause, next and previous, adding ACTION_PAUSE when playing and
     * ACTION_PLAY otherwise; e.g. STATE_PAUSED yields
     * PLAY_PAUSE|SKIP_TO_NEXT|SKIP_TO_PREVIOUS|PLAY. Position is always unknown with speed 0, and
     * progress reaches listeners only through onProgress.
     */
    private void setPlaybackState(int state) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        if (state == PlaybackStateCompat.STATE_PLAYING)
            actions = actions | PlaybackStateCompat.ACTION_PAUSE;
        else
            actions = actions | PlaybackStateCompat.ACTION_PLAY;
        stateBuilder.setActions(actions);
        stateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f);
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Each emitted action runs onMediaButtonAction; the Disposable joins disposables so release
     * can end it.
     */
    private void subscribeMediaButtons() {
        Disposable disposable = mediaButtonSource.getMediaButtonObservable()
                .subscribe(action -> onMediaButtonAction(action));
        disposables.add(disposable);
    }

    /**
     * Each focus change runs onAudioFocusEvent; the Disposable joins disposables so release can
     * end it.
     */
    private void subscribeAudioFocus() {
        Disposable disposable = audioEvents.getAudioFocusChangeObservable()
                .subscribe(change -> onAudioFocusEvent(change));
        disposables.add(disposable);
    }

    /**
     * The state comes only from isPlaying, so it is PAUSED rather than STOPPED even after
     * stopPlayback; the same value goes to the session and to AudioEvents.
     */
    private void refreshPlaybackState() {
        int state;
        if (isPlaying()) {
            state = PlaybackStateCompat.STATE_PLAYING;
        } else {
            state = PlaybackStateCompat.STATE_PAUSED;
        }
        setPlaybackState(state);
        audioEvents.publishPlaybackState(state);
    }

    /**
     * Local route only: requests focus, moves the local player, then reads the library's current
     * item after the move and publishes its artist; other routes get a not-supported toast.
     */
    public void skipToPreviousArtist() {
        AppLogger.logInfo("AudioController", "Skipping to the previous artist.");
        if (routeController.isLocalRoute()) {
            focusController.requestFocus();
            localPlayer.skipToPreviousArtist(context);
            AudioItem currentItem = AudioLibrary.getInstance().getCurrentAudioItem();
            audioEvents.publishArtistChange(currentItem.getArtist());
        } else {
            Utils.showToast(context, context.getString(R.string.not_supported), false);
        }
    }

    /**
     * Mirrors skipToPreviousArtist in the other direction: local route only, and the current item
     * is read after the move.
     */
    public void skipToNextArtist() {
        AppLogger.logInfo("AudioController", "Skipping to the next artist.");
        if (routeController.isLocalRoute()) {
            focusController.requestFocus();
            localPlayer.skipToNextArtist(context);
            AudioItem currentItem = AudioLibrary.getInstance().getCurrentAudioItem();
            audioEvents.publishArtistChange(currentItem.getArtist());
        } else {
            Utils.showToast(context, context.getString(R.string.not_supported), false);
        }
    }

    /**
     * Effects always come from the local player, whatever route is active.
     */
    public AudioEffectsManager getAudioEffectsManager() {
        return localPlayer.getAudioEffects();
    }

    public void updateSkipAmount(int amount) {
        skipAmount = amount;
    }

    /**
     * Uses isLocalSelected, which counts as local if the route check throws; a failure while
     * adding shows a toast as well as being logged.
     */
    @Override
    public void favourite() {
        try {
            if (isLocalSelected()) {
                AppLogger.logInfo("AudioController", "Adding current audio to favorites playlist.");
                AudioLibrary.getInstance()
                        .addToFavourites(context, AudioLibrary.getInstance().getCurrentAudioItem());
            } else {
                Utils.showToast(context, context.getString(R.string.not_supported), false);
            }
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not favourite the current audio: " + e);
            Utils.showToast(context,
                    context.getString(R.string.could_not_add_to_favourites), false);
        }
    }

    /**
     * A null route is reported to Crashlytics and then handled like the default route: the local
     * player prepares its current item, focus is requested, and session metadata comes from that
     * item, left unchanged if there is none. Other routes take metadata from the route controller.
     */
    public void prepareForMediaRoute(MediaRoute route) {
        if (route == null) {
            AppLogger.sendToCrashlytics("AudioController", "prepareForMediaRoute route is null.");
        }
        if (route == null || route.isDefault()) {
            localPlayer.prepareCurrent();
            focusController.requestFocus();
            if (localPlayer.getCurrentItem() == null) {
                AppLogger.logError("AudioController", "Can't set the audio metadata as the audio item is null.");
                return;
            }
            mediaSession.setMetadata(localPlayer.getCurrentItem().toMediaMetadata());
        } else {
            mediaSession.setMetadata(routeController.getMetadata());
        }
    }

    /**
     * Order matters: stop goes to the previously active player, then the new route is stored and
     * saved before prepareForMediaRoute reads it. An exception is logged and skips the remaining
     * steps.
     */
    public void switchMediaRoute(MediaRoute route) {
        try {
            stopPlayback();
            routeController.setActiveMediaRoute(route);
            route.saveMediaButtonSelection(context);
            prepareForMediaRoute(route);
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not set the media route: " + e);
        }
    }

    public void updateAdjustAmount(int amount) {
        adjustAmount = amount;
    }

    /**
     * Releases the session and local player and disposes the CompositeDisposable, which cannot
     * take new subscriptions afterwards, so the controller is finished after this call.
     */
    public void release(Context context) {
        mediaSession.release();
        localPlayer.release();
        disposables.dispose();
    }

    /**
     * On the local route the metadata describes the given item; any remote route ignores the item
     * and returns the route controller's metadata.
     */
    public MediaMetadataCompat metadataFor(AudioItem item) {
        if (routeController.isLocalRoute()) {
            return item.toMediaMetadata();
        } else {
            return routeController.getMetadata();
        }
    }

    /**
     * Runs as the listener passed to the local player at construction; updates session metadata
     * through metadataFor and publishes the item.
     */
    @Override
    public void onItemChanged(AudioItem item) {
        mediaSession.setMetadata(metadataFor(item));
        audioEvents.publishAudioItem(item);
    }

    /**
     * Forwarded only while no route or the default route is active, so local ticks do not reach
     * listeners during remote playback.
     */
    @Override
    public void onProgress(int currentPosition, int totalDuration) {
        MediaRoute route = routeController.getActiveMediaRoute();
        if (route == null || route.isDefault()) {
            audioEvents.publishProgress(currentPosition, totalDuration);
        }
    }

    /**
     * Even a pause requests focus on the local route; the refreshed state accounts for both
     * players through isPlaying.
     */
    public void pauseAudio() {
        if (routeController.isLocalRoute()) {
            focusController.requestFocus();
            localPlayer.pausePlayback();
        } else {
            routeController.pause();
        }
        refreshPlaybackState();
    }

    public void play() {
        if (routeController.isLocalRoute()) {
            AppLogger.logInfo("AudioController", "Playing local audio.");
            focusController.requestFocus();
            localPlayer.play();
        } else {
            AppLogger.logInfo("AudioController", "Playing media route audio.");
            routeController.play();
        }
        refreshPlaybackState();
    }

    /**
     * Unlike play and pause, seeking and skipping leave the session state untouched; the local
     * move uses skipAmount, while the remote call takes no amount.
     */
    public void fastForwardAudio() {
        AppLogger.logInfo("AudioController", "Fast Forwarding the audio.");
        if (routeController.isLocalRoute()) {
            focusController.requestFocus();
            localPlayer.seekBy(skipAmount);
        } else {
            routeController.fastForward();
        }
    }

    public void rewindAudio() {
        AppLogger.logInfo("AudioController", "Rewinding the audio.");
        if (routeController.isLocalRoute()) {
            focusController.requestFocus();
            localPlayer.rewind(skipAmount);
        } else {
            routeController.rewind();
        }
    }

    public void skipBackward() {
        AppLogger.logInfo("AudioController", "Skipping audio backward.");
        if (routeController.isLocalRoute()) {
            focusController.requestFocus();
            localPlayer.skipBackward();
        } else {
            routeController.skipPrevious();
        }
    }

    public void skipForward() {
        AppLogger.logInfo("AudioController", "Skipping audio forward.");
        if (routeController.isLocalRoute()) {
            focusController.requestFocus();
            localPlayer.skipForward();
        } else {
            routeController.skipNext();
        }
    }

    /**
     * Local-only: resets the local player's queue after requesting focus; remote routes get a
     * not-supported toast.
     */
    @Override
    public void shuffle() {
        try {
            AppLogger.logInfo("AudioController", "Shuffling the audio.");
            if (routeController.isLocalRoute()) {
                focusController.requestFocus();
                localPlayer.resetQueue();
            } else {
                Utils.showToast(context, context.getString(R.string.not_supported), false);
            }
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not shuffle the audio: " + e);
        }
    }

    /**
     * Remote routes cannot seek, so the request is only logged there.
     */
    public void seekTo(int position) {
        if (routeController.isLocalRoute()) {
            focusController.requestFocus();
            localPlayer.seekTo(position);
        } else {
            AppLogger.logError("AudioController", "Cannot seekTo audio for none local player.");
        }
    }

    /**
     * Always plays on the local player after a focus request, whatever route is selected.
     */
    public void playFromMediaId(String mediaId) {
        try {
            focusController.requestFocus();
            localPlayer.playFromMediaId(context, mediaId);
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Unable to playFromMediaId: " + e);
        }
    }

    /**
     * Also runs on route switches and when the library becomes empty; even a local stop requests
     * focus first.
     */
    public void stopPlayback() {
        if (routeController.isLocalRoute()) {
            focusController.requestFocus();
            localPlayer.stopPlayback();
        } else {
            routeController.stop();
        }
        refreshPlaybackState();
    }

    /**
     * The only local transport command here that does not request focus before acting.
     */
    public void togglePlayback() {
        if (routeController.isLocalRoute()) {
            localPlayer.togglePlayback();
        } else {
            routeController.togglePlayPause();
        }
        refreshPlaybackState();
    }

    /**
     * From here on, each ActionCallbacks override wraps a controller method in try/catch, so a
     * failing custom command is logged rather than thrown back through the session's onCommand.
     */
    @Override
    public void volumeUp() {
        try {
            AppLogger.logDebug("AudioController", "Increase audio called.");
            increaseVolume();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not increase the volume: " + e);
        }
    }

    @Override
    public void volumeDown() {
        try {
            AppLogger.logDebug("AudioController", "Decrease audio called.");
            decreaseVolume();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not increase the volume: " + e);
        }
    }

    @Override
    public void nextArtist() {
        try {
            AppLogger.logDebug("AudioController", "Skip to next artist called.");
            skipToNextArtist();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not move to the next artist: " + e);
        }
    }

    @Override
    public void previousArtist() {
        try {
            AppLogger.logDebug("AudioController", "Skip to previous artist called.");
            skipToPreviousArtist();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not move to the previous artist: " + e);
        }
    }

    @Override
    public void toggle() {
        try {
            AppLogger.logDebug("AudioController", "Toggle Playback called.");
            togglePlayback();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not toggle playback: " + e);
        }
    }

    @Override
    public void playAudio() {
        try {
            AppLogger.logDebug("AudioController", "Play Playback called.");
            play();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not playAudio playback: " + e);
        }
    }

    @Override
    public void pause() {
        try {
            AppLogger.logDebug("AudioController", "Pause Playback called.");
            pauseAudio();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not pause playback: " + e);
        }
    }

    @Override
    public void fastForward() {
        try {
            fastForwardAudio();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Fast forward request error: " + e);
        }
    }

    @Override
    public void rewind() {
        try {
            rewindAudio();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Rewind request error: " + e);
        }
    }

    @Override
    public void next() {
        try {
            AppLogger.logDebug("AudioController", "Next Audio called.");
            skipForward();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not move to the Next Audio: " + e);
        }
    }

    @Override
    public void previous() {
        try {
            AppLogger.logDebug("AudioController", "Previous Audio called.");
            skipBackward();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not go to the previous audio item: " + e);
        }
    }

    @Override
    public void selectRoute(MediaRoute route) {
        try {
            AppLogger.logDebug("AudioController", "New Audio Route called.");
            switchMediaRoute(route);
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not set the media route: " + e);
        }
    }

    /**
     * Unlike selectRoute, this neither stops playback nor prepares a player; it only resets the
     * route controller.
     */
    @Override
    public void resetRoute() {
        try {
            routeController.resetActiveRoute();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not reset the media route: " + e);
        }
    }

    /**
     * On the local route nothing opens and only a toast saying the local player is open is shown.
     */
    @Override
    public void openRoute() {
        try {
            if (routeController.isLocalRoute()) {
                Utils.showToast(context, context.getString(R.string.local_player_is_open), false);
            } else {
                routeController.openActiveRoute();
            }
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not open the media route: " + e);
        }
    }

    /**
     * Only stores the amount for later fast forward and rewind; nothing moves now.
     */
    @Override
    public void skipBy(int amount) {
        try {
            AppLogger.logDebug("AudioController", "Audio skip amount called: " + amount);
            updateSkipAmount(amount);
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not set the audio skip amount: " + e);
        }
    }

    /**
     * Only stores the step for later volume changes; the volume itself is not changed now.
     */
    @Override
    public void adjustAmount(int amount) {
        try {
            AppLogger.logDebug("AudioController", "Audio adjustment amount called: " + amount);
            updateAdjustAmount(amount);
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not set the audio adjustment amount: " + e);
        }
    }

    /**
     * Reloads the library, then prepares the local player's current item, whatever route is
     * active.
     */
    @Override
    public void reinitialise() {
        try {
            AppLogger.logDebug("AudioController", "reinitialising the queue.");
            AudioLibrary.getInstance().initialiseLibrary(context);
            localPlayer.prepareCurrent();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Failed to prepare local audio: " + e);
        }
    }

    /**
     * Moves the device stream by adjustAmount, then publishes the volume read back from
     * AudioManager with its maximum; e.g. 5 of 15 with step 1 publishes 6 and 15.
     */
    public void increaseVolume() {
        try {
            focusController.increaseVolume(adjustAmount);
            updateVolume();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not decrease the volume. " + e);
        }
    }

    public void decreaseVolume() {
        try {
            focusController.decreaseVolume(adjustAmount);
            updateVolume();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not decrease the volume. " + e);
        }
    }

    /**
     * Falls back to true when the route check throws, so callers treat an unknown route as local.
     */
    public boolean isLocalSelected() {
        try {
            return routeController.isLocalRoute();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not check if local audio is selected: " + e);
            return true;
        }
    }

    /**
     * True when either player is playing; any exception yields false, which refreshPlaybackState
     * turns into PAUSED.
     */
    public boolean isPlaying() {
        try {
            AppLogger.logDebug("AudioController", "local playing: " + localPlayer.isPlaying());
            AppLogger.logDebug("AudioController", "remote playing: " + routeController.isPlaying());
            return localPlayer.isPlaying() || routeController.isPlaying();
        } catch (Exception e) {
            AppLogger.logError("AudioController", "Could not tell if the audio is playing: " + e);
        }
        return false;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }
}
