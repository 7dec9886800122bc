/*
 * Runs the player as a media browser service and turns events from the shared event objects into
 * Android side effects: notifications, foreground status, headset listening, widget updates and
 * equaliser changes. onCreate hands the injected AudioController's session token to the service.
 * It then subscribes each handler to its observable and keeps every handle in one
 * CompositeDisposable that onDestroy disposes. Playback state drives most of the work. Playing
 * keeps the service in the foreground with a playing notification and watches for headset removal,
 * while paused or stopped shows the paused notification and stops watching. Browsing clients get
 * an empty tree, and start intents are passed to the media session and to ActionRouter.
 */
package com.welretor.audioswipe.audioswipe.audio_service;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.AudioSwipeWidgetProvider;
import com.welretor.audioswipe.audioswipe.PlaybackIntents;
import com.welretor.audioswipe.audioswipe.audio_player.AudioController;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.audioswipe.audio_player.HeadsetBroadcastReceiver;
import com.welretor.audioswipe.audioswipe.audio_service.events.AppEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.EqualiserEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.MiscEvents;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.equaliser.BassBoostState;
import com.welretor.audioswipe.models.equaliser.EqualiserBand;
import com.welretor.audioswipe.models.equaliser.VirtualizerState;
import com.welretor.audioswipe.models.media_route.MediaRoute;

import app.settings.prefs.GeneralPreferences;

import dagger.android.AndroidInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;

public class AudioService extends MediaBrowserServiceCompat {
    public static String TAG = "AudioService";

    // Player controller and events.
    AudioController mPlayer;
    /**
     * These fields and mPlayer are not assigned in this class; onCreate relies on
     * AndroidInjection.inject having filled them before initPlayer and the subscriptions read
     * them.
     */
    EqualiserEvents equaliserEvents;
    AudioEvents audioEvents;
    MiscEvents miscEvents;
    AppEvents appEvents;

    // Receivers
    private HeadsetBroadcastReceiver headsetReceiver;

    // Notifications
    private NotificationController notificationHelper;

    // Other
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Set by keepServiceAlive and never cleared here, so only the first request to stay alive
     * starts the foreground service.
     */
    private boolean serviceAlive = false;
    /**
     * Records whether the headset receiver is currently registered, so onDestroy unregisters it
     * only while it is.
     */
    private boolean headsetReceiverRegistered = false;


    private void onLibraryEmpty(Boolean isEmpty) {
        // Only a true value acts; a false value leaves the current notification as it is.
        if (isEmpty) {
            AppLogger.logDebug(TAG, "Audio library is empty.");
            notificationHelper.showEmptyNotification(this);
        }
    }

    /**
     * The equaliser handlers below write only to mPlayer's audio effects manager, so one must exist
     * when an event arrives.
     */
    private void onEqualiserEnabled(Boolean enabled) {
        AppLogger.logDebug(TAG, "Equaliser Enable update.");
        mPlayer.getAudioEffectsManager().setEnabled(enabled);
    }

    private void onBandUpdate(EqualiserBand band) {
        AppLogger.logDebug(TAG, "BandSubject update.");
        mPlayer.getAudioEffectsManager().setBand(band);
    }

    private void onBassBoostUpdate(BassBoostState state) {
        AppLogger.logDebug(TAG, "BassBoostSubject update.");
        mPlayer.getAudioEffectsManager().setBassBoostState(state);
    }

    /**
     * Receives the virtualiser observable and forwards to setVirtualizerState.
     */
    private void onVirtualizerUpdate(VirtualizerState state) {
        AppLogger.logDebug(TAG, "BassBoostSubject update.");
        mPlayer.getAudioEffectsManager().setVirtualizerState(state);
    }

    private void onPresetUpdate(Short preset) {
        AppLogger.logDebug(TAG, "Preset update.");
        mPlayer.getAudioEffectsManager().setEqualiserPreset(this, preset);
        // Choosing a preset changes the band levels, so the bands are republished after the preset
        // is applied, letting listeners show the new levels.
        equaliserEvents.publishBands(mPlayer.getAudioEffectsManager().getBands());
    }

    private void onStoreValuesUpdate(Boolean value) {
        AppLogger.logDebug(TAG, "Store values update: " + value);
        // Store values.
        if(value) {
            AppLogger.logDebug(TAG, "Storing the equaliser settings.");
            mPlayer.getAudioEffectsManager().saveSettings(getApplicationContext());
        } else {
            // Reset values.
            AppLogger.logDebug(TAG, "Resetting the equaliser.");
            // Reloading replaces the effects manager's current values with the stored ones;
            // syncEqualiserSettings then republishes all four equaliser values so listeners show
            // the reloaded state.
            mPlayer.getAudioEffectsManager().reloadSettings(getApplicationContext());
            syncEqualiserSettings();
        }
    }

    private void onAudioItemUpdate(AudioItem item) {
        AppLogger.logDebug(TAG, "onAudioItemUpdate: " + item);
        // Audio just changed. Update the notification.
        if (mPlayer.isLocalSelected()) {
            // Reached only with the local player selected; with a remote route chosen, only the
            // widget below is updated.
            if (mPlayer.isPlaying()) {
                notificationHelper.showPlayingNotification(getApplicationContext(), mPlayer.getMediaSession());
            } else {
                notificationHelper.showPausedNotification(getApplicationContext(), mPlayer.getMediaSession());
            }
        }
        updateWidget();
    }

    private void onExitRequest(Boolean forceExit) {
        AppLogger.logDebug(TAG, "onExitRequest Received: " + forceExit);
        try {
            // Destroys the service and stops any notifications associated with it. (this).
            stopForeground(true);
            // stopForeground(true) has already removed the notification. The
            // requestKeepServiceAlive(false) that follows comes back through subscribeKeepAlive to
            // keepServiceAlive, where false does nothing.
            stopSelf();
            // Inform the AppEvents that we are no longer active.
            appEvents.requestKeepServiceAlive(false);
        } catch (Exception ex) {
            AppLogger.logError(TAG, "Failed to exit gracefully: " + ex);
        }
    }

    private void onMediaRouteSet(MediaRoute route) {
        AppLogger.logDebug(TAG, "onMediaRouteSet: " + route);
        // The player is prepared for the new route before the notification is shown; a route
        // change always shows the paused notification, whatever the playback state.
        mPlayer.prepareForMediaRoute(route);
        notificationHelper.showPausedNotification(getApplicationContext(), mPlayer.getMediaSession());
    }

    private void onPlaybackStateChanged(@PlaybackStateCompat.State Integer state) {
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                AppLogger.logDebug(TAG, "Playback state: STATE_PLAYING");
                // keepServiceAlive acts only the first time. Each later startForeground below uses
                // the same id 100 with the playing notification, so it replaces the paused one
                // posted under that id.
                keepServiceAlive(true);
                Notification playingNotification = notificationHelper.showPlayingNotification(getApplicationContext(), mPlayer.getMediaSession());
                if (playingNotification != null) {
                    startForeground(100, playingNotification);
                }
                // Headset removal is watched only while playing; onHeadsetRemoved then pauses the
                // player and publishes the event.
                headsetReceiver.register(this);
                headsetReceiverRegistered = true;
                break;
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
                AppLogger.logDebug(TAG, "Playback state: STATE_STOPPED/STATE_PAUSED");
                // The service does not leave the foreground here; only the notification content
                // switches to the paused version.
                notificationHelper.showPausedNotification(AudioService.this, mPlayer.getMediaSession());
                headsetReceiver.unregister(this);
                headsetReceiverRegistered = false;
                break;
            default:
                // Any other PlaybackStateCompat value lands here and is only logged; the widget is
                // still updated below.
                AppLogger.logError(TAG, "unknown state event received: " + state);
                break;
        }
        // Every state event, known or not, refreshes the widget so its button follows
        // mPlayer.isPlaying().
        updateWidget();
    }

    /**
     * Publishes all four equaliser values together; it is called from onCreate and again after a
     * reset in onStoreValuesUpdate.
     */
    private void syncEqualiserSettings() {
        equaliserEvents.publishBands(mPlayer.getAudioEffectsManager().getBands());
        equaliserEvents.publishBassBoost(mPlayer.getAudioEffectsManager().getBassBoostState());
        equaliserEvents.publishVirtualiser(mPlayer.getAudioEffectsManager().getVirtualizerState());
        equaliserEvents.publishPresets(mPlayer.getAudioEffectsManager().getPresetNames(this));
    }

    /**
     * Each handle returned by subscribe is added to subscriptions, so the single subscriptions.dispose() in
     * onDestroy ends all of them.
     */
    private void subscribeAudioItem() {
        Disposable audioItemDisposable = audioEvents.getAudioItemObservable().subscribe(
                this::onAudioItemUpdate
        );
        subscriptions.add(audioItemDisposable);
    }

    private void subscribeLibraryEmpty() {
        Disposable libraryEmptyDisposable = audioEvents.getLibraryEmptyObservable().subscribe(
                this::onLibraryEmpty
        );
        subscriptions.add(libraryEmptyDisposable);
    }

    private void subscribeEqualiser() {
        // Six streams, each routed to a handler that writes to mPlayer's audio effects manager;
        // onPresetUpdate and a false store value also publish back through equaliserEvents.
        Disposable eqEnabledDisposable = equaliserEvents.getEnabledObservable().subscribe(
                this::onEqualiserEnabled
        );
        subscriptions.add(eqEnabledDisposable);

        Disposable eqBandDisposable = equaliserEvents.getBandObservable().subscribe(
                this::onBandUpdate
        );
        subscriptions.add(eqBandDisposable);

        Disposable eqBassBoostDisposable = equaliserEvents.getBassBoostObservable().subscribe(
                this::onBassBoostUpdate
        );
        subscriptions.add(eqBassBoostDisposable);

        Disposable eqVirtualizerDisposable = equaliserEvents.getVirtualiserObservable().subscribe(
                this::onVirtualizerUpdate
        );
        subscriptions.add(eqVirtualizerDisposable);

        Disposable eqPresetDisposable = equaliserEvents.getPresetObservable().subscribe(
                this::onPresetUpdate
        );
        subscriptions.add(eqPresetDisposable);

        Disposable eqStoreValuesDisposable = equaliserEvents.getStoreObservable().subscribe(
                this::onStoreValuesUpdate
        );
        subscriptions.add(eqStoreValuesDisposable);
    }

    private void subscribeExitRequests() {
        Disposable exitDisposable = appEvents.getExitObservable().subscribe(
                this::onExitRequest
        );
        subscriptions.add(exitDisposable);
    }

    private void subscribeKeepAlive() {
        Disposable keepAliveDisposable = appEvents.getKeepAliveObservable().subscribe(
                this::keepServiceAlive
        );
        subscriptions.add(keepAliveDisposable);
    }

    private void subscribeMediaRoute() {
        Disposable mediaRouteDisposable = audioEvents.getMediaRouteSetObservable().subscribe(
                this::onMediaRouteSet
        );
        subscriptions.add(mediaRouteDisposable);
    }

    private void subscribePlaybackState() {

        Disposable playbackStateDisposable = audioEvents.getPlaybackStateObservable().subscribe(
                this::onPlaybackStateChanged
        );
        subscriptions.add(playbackStateDisposable);
    }

    private void updateWidget() {
        try {
            Intent updateWidgetIntent = new Intent(this, AudioSwipeWidgetProvider.class);
            updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Update all widgets
            int[] ids = AppWidgetManager.getInstance(this)
                    .getAppWidgetIds(new ComponentName(this, AudioSwipeWidgetProvider.class));
            // IDS_KEY carries the ids of every placed widget of this provider. The action extra
            // below differs only in its key name: PAUSE_KEY while playing and PLAY_KEY otherwise,
            // each with value 0. LOCAL_KEY tells whether the local player is selected.
            updateWidgetIntent.putExtra("IDS_KEY", ids);
            // Add the action:
            updateWidgetIntent.putExtra(mPlayer.isPlaying() ? "PAUSE_KEY" : "PLAY_KEY", 0);
            // Remote status
            updateWidgetIntent.putExtra("LOCAL_KEY", mPlayer.isLocalSelected());
            sendBroadcast(updateWidgetIntent);
        } catch (Exception ex) {
            // A failure only skips this refresh; it is logged and not rethrown.
            AppLogger.logError(TAG, "Could not update the widget: " + ex);
        }
    }

    private boolean isAllowedRoot(String clientPackageName, int clientUid) {
        // Stub method: no client is given the browsable root.
        return false;
    }

    private void initPlayer() {
        // The skip and adjustment amounts are read from GeneralPreferences when the service is
        // created.
        mPlayer.updateAdjustAmount(GeneralPreferences.getAudioAdjustmentAmount(getApplicationContext()));
        mPlayer.updateSkipAmount(GeneralPreferences.getAudioSkipAmount(getApplicationContext()));
        // Publishing the session token lets connected browsers such as AudioServiceController
        // build a MediaControllerCompat for this session in their onConnected callback.
        setSessionToken(mPlayer.getMediaSession().getSessionToken());
    }

    private void createHeadsetReceiver() {
        this.headsetReceiver = new HeadsetBroadcastReceiver(this::onHeadsetRemoved);
    }

    private void keepServiceAlive(Boolean isActive) {
        try {
            AppLogger.logDebug(TAG, "keepAudioServiceAlive: " + isActive);
            // Both conditions are needed. For example, the call at the end of onCreate marks the
            // service alive, and after that any true or false request does nothing.
            if (!serviceAlive && isActive) {
                AppLogger.logDebug(TAG, "Keeping the audio service alive.");
                // Android expects startForeground soon after startForegroundService; the paused
                // notification is used for it, and the startForeground call is skipped when no
                // notification is returned.
                ContextCompat.startForegroundService(getApplicationContext(), new Intent(this, AudioService.class));
                Notification pausedNotification = notificationHelper.showPausedNotification(getApplicationContext(), mPlayer.getMediaSession());
                if (pausedNotification != null) {
                    startForeground(100, pausedNotification);
                }
                serviceAlive = true;
            }
        } catch (Exception ex) {
            AppLogger.logError(TAG, "Could not keep the audio service alive: " + ex);
        }
    }

    private void onHeadsetRemoved() {
        AppLogger.logDebug(TAG, "Headset removed, pausing audio.");
        // The player is paused before the headset event is published, so subscribers see the event
        // after playback has already stopped.
        mPlayer.pause();
        audioEvents.publishHeadsetRemoved();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        AppLogger.logDebug(TAG, "onGetRoot called by: " + clientPackageName);

        // isAllowedRoot returns false for every client, so each caller gets the empty root id,
        // which onLoadChildren answers with an empty list.
        if (isAllowedRoot(clientPackageName, clientUid)) {
            return new BrowserRoot("audioswipe_root_id", /* Optional root extras */ null);
        } else {
            // Clients can connect, but this BrowserRoot is an empty hierarchy
            // so onLoadChildren returns nothing. This disables the ability to browse for content.
            return new BrowserRoot("audioswipe_empty_root_id", null);
        }
    }

    @Override
    public void onLoadChildren(@NonNull String parentId,
                               @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // For the empty root the result is an empty list; any other id is unknown, so null.
        if (TextUtils.equals("audioswipe_empty_root_id", parentId)) {
            result.sendResult(Collections.emptyList());
        } else {
            result.sendResult(null);
        }
    }

    /**
     * Order matters: notificationHelper must exist before any subscription whose handler shows a
     * notification can fire, and before keepServiceAlive(true). The library-empty subscription
     * comes last so that its notification is not covered by the paused one. syncEqualiserSettings
     * publishes the current state before the equaliser handlers subscribe.
     */
    @Override
    public void onCreate() {
        AppLogger.logInfo(TAG, "Creating AudioService");

        // Dependency Injection, before super.onCreate() is called.
        AndroidInjection.inject(this);
        super.onCreate();

        initPlayer();
        createHeadsetReceiver();
        notificationHelper = new NotificationController(this);
        subscribeAudioItem();
        subscribePlaybackState();
        subscribeKeepAlive();
        subscribeExitRequests();
        subscribeMediaRoute();
        syncEqualiserSettings();
        subscribeEqualiser();
        // Marks the service alive here, so later STATE_PLAYING events only swap the foreground
        // notification and never restart the service.
        keepServiceAlive(true);
        subscribeLibraryEmpty();
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, "Destroying the Audio Service.");
        // The cleanup steps run in order inside one try: if any step throws, the later ones, such
        // as disposing subscriptions and unregistering the headset receiver, are skipped, but
        // super.onDestroy still runs.
        try {
            // Stop anything that is playing.
            if (mPlayer.isPlaying()) {
                mPlayer.stopPlayback();
            }
            // Playback is stopped before release, so the player is idle when its resources are
            // freed; subscriptions are disposed only afterwards.
            mPlayer.release(this);
            AudioLibrary.getInstance().reset();
            // Dispose subscriptions
            subscriptions.dispose();
            // Clean up notification.
            notificationHelper.cancelNotification(this);
            // Send the kill signal to all activities.
            sendBroadcast(PlaybackIntents.createKillAllIntent());
            // Clean up our receiver.
            if (headsetReceiver != null && headsetReceiverRegistered) {
                // Unregistering only while the flag is set avoids unregistering a receiver that
                // onPlaybackStateChanged has already removed.
                headsetReceiver.unregister(this);
                headsetReceiverRegistered = false;
            }
        } catch (Exception ex) {
            AppLogger.logError(TAG, "Failed to clean up the AudioService resources: " + ex);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        AppLogger.logDebug(TAG, "onStartCommand: " + flags + " : " + startId);
        // Each non-null intent goes first to the media session's button handling and then to
        // ActionRouter with the player.
        if (startIntent != null) {
            // Forward media button events to the media session.
            MediaButtonReceiver.handleIntent(mPlayer.getMediaSession(), startIntent);
            if (mPlayer != null) {
                AppLogger.logDebug(TAG, "Handling onStartCommandIntent.");
                ActionRouter.handleIntent(startIntent, mPlayer);
            }
        } else {
            AppLogger.logError(TAG, "Intent is null..");
        }
        // The return value is whatever MediaBrowserServiceCompat chooses; this method adds no
        // restart policy of its own.
        return super.onStartCommand(startIntent, flags, startId);
    }
}
