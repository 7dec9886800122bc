/*
 * Runs the app's audio playback as an Android Service. The current AudioLibrary item plays locally
 * through one MediaPlayer with an Equalizer on its audio session. When a non-local MediaRoute is
 * selected, play, pause, stop, next and previous are sent instead as media button key events to
 * that route's receiver. Commands arrive as intent actions in onStartCommand, including those sent
 * by the PendingIntents built at the bottom, and as direct calls on the bound instance;
 * isLocalPlayback decides in most of them whether to act on the player or forward a key. Shared
 * flags such as playing, showPlayButton, hasAudioFocus, mediaPlayerReady and playbackFailed link
 * the methods, and after a change the foreground notification, an app widget broadcast and the
 * optional OnAudioUpdateListener are refreshed. onCreate must build the pending intents,
 * initialise the library and create the player before it prepares audio and restores the last
 * route.
 */
package com.welretor.audioswipe.audioswipe;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.bz;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.AudioSwipeActivity;
import com.welretor.audioswipe.listeners.OnAudioUpdateListener;
import com.welretor.audioswipe.media_router.MediaButtonReceiver;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.Equalizer;
import com.welretor.audioswipe.models.EqualizerBand;
import com.welretor.audioswipe.models.MediaRoute;
import com.welretor.audioswipe.statistics.AudioStatistics;

import java.util.ArrayList;

/**
 * This class handles playing music and forwarding media with a variety of media route types.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener {

    public final int version = 1;

    /**
     * Binder used for clients to the binding
     */
    private final IBinder binder = new AudioBinder(this);

    /**
     * Intent filter for when the audio starts to become noisy.
     */
    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /**
     * Intent filter used for stopping the audio.
     */
    private IntentFilter stopFilter = new IntentFilter("action.stop");

    /**
     * The current notification is in a layout which displays the option to play audio.
     */
    private boolean showPlayButton = true;

    /**
     * The audio stream that all audio played through the application will use.
     */
    private int streamType = AudioManager.STREAM_MUSIC;

    /**
     * Handles updating the progress during playback.
     */
    Handler progressHandler = new Handler();

    /**
     * The amount that is changed when adjusting the volume.
     */
    private int volumeStep = 1;

    /**
     * Whether the foreground notification is detached from the service after being shown.
     */
    private boolean keepNotification = false;

    /**
     * Whether a notification is shown while another media route is active.
     */
    private boolean showNoneLocalNotifications = true;

    /**
     * Acts as a builder for an audio notification.
     */
    private bz notificationBuilder = null;

    /**
     * Reference to the applications audio manager.
     */
    AudioManager audioManager;

    /**
     * Used for local audio playback.
     */
    MediaPlayer mediaPlayer;

    /**
     * The currently selected media route. (Defaults to null - local).
     */
    private MediaRoute mediaRoute;

    /**
     * Equaliser attached to the media player's audio session.
     */
    private Equalizer equalizer;

    /**
     * Used by the broadcaster for updating the play / pause / exit in the notification.
     */
    private PendingIntent mainActivityIntent;
    /**
     * Like mainActivityIntent, each of these is filled once by createPendingIntents in onCreate
     * and wired to a notification button. updateForegroundNotification reads them, so it must not
     * run before onCreate has created them.
     */
    private PendingIntent pauseIntent;
    private PendingIntent playIntent;
    private PendingIntent previousIntent;
    private PendingIntent nextIntent;
    private PendingIntent closeIntent;

    /**
     * The current foreground notification.
     */
    private Notification notification;

    /**
     * Only logs. The Context is not ready until Android attaches it and calls onCreate, so all
     * setup that needs system services, preferences or the library happens there.
     */
    public AudioService() {
        Logger.info("AudioService", "AudioService created.");
    }

    public void onCreate() {
        super.onCreate();
        Logger.info("AudioService", "AudioService onCreate();");

        // Runs first because setMediaRoute, called at the end of onCreate, can build the
        // notification, which attaches these intents to its buttons.
        createPendingIntents();

        // A failed registration is only logged. onDestroy wraps the matching unregisterReceiver in
        // its own try, so a receiver that was never registered does not stop the rest of shutdown.
        try {
            registerReceiver(noisyReceiver, noisyFilter);
        } catch (Exception e) {
            Logger.error("AudioService", "Failed to register the audio receiver.");
        }

        try {
            registerReceiver(notificationDismissReceiver, stopFilter);
        } catch (Exception e) {
            Logger.error("AudioService", "Failed to register the notification dismiss receiver.");
        }

        Logger.info("AudioService", "Initialising the Audio Library.");
        // The library must be initialised before prepareAudio and the log below ask it for the
        // current item.
        AudioLibrary.getInstance().initialise(this, false);

        try {
            // getCurrentItem() can return null, as prepareAudio checks. In that case getTitle()
            // throws and only the error line is logged.
            Logger.info("AudioService", "Starting audio path: " + AudioLibrary.getInstance().getCurrentItem().getTitle());
        } catch (Exception e) {
            Logger.error("AudioService", "Could not print the audio path (permission issue). " + e);
        }

        //Load the volume amount, the non local notification setting and whether the audio should be resumed when a call ends.
        volumeStep = Preferences.getVolumeAdjustmentAmount(getApplicationContext());
        // These preference values, like volumeStep above, are only starting points. The
        // onStartCommand actions action.audio_adjustment_amount, action.show_none_local_notif and
        // action.audio.resume_audio_post_call overwrite the same fields later without rereading
        // preferences.
        showNoneLocalNotifications = Preferences.getShowNoneLocalNotifications(getApplicationContext());
        resumeAfterCall = Preferences.getResumeAudioPostCall(getApplicationContext());

        Logger.info("AudioService", "Initialising audio manager.");
        // Caches the AudioManager that requestAudioFocus and the volume methods use. If focus is
        // refused here, hasAudioFocus stays false and the play and skip paths ask again.
        getAudioManager();
        requestAudioFocus();

        //Setup the media player.
        setupMediaPlayer();
        // setupMediaPlayer on the line above must run first, because prepareAudio calls methods on
        // mediaPlayer without a null check. A failure there is caught by prepareAudio's own try.
        prepareAudio();
        // loadLastMediaRoute returns null when the saved receiver cannot be resolved.
        // setMediaRoute ignores null, which leaves mediaRoute null, and isLocalPlayback treats
        // that as local.
        setMediaRoute(loadLastMediaRoute(this));

        try {
            Logger.info("AudioService", "Registering the phone event listener.");
            // Call-state events go to phoneStateListener until onDestroy calls listen again with
            // LISTEN_NONE. If the lookup or listen throws, the service carries on without call
            // handling.
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            Logger.error("AudioService", "Failed to initialise the phone event listener.");
        }
    }

    //Attempts to load Audio Manager. Returns null if failed to load.
    final AudioManager getAudioManager() {
        // Lazy lookup. releasePlayer sets audioManager back to null, so the next call after a
        // release fetches the system service again.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        return audioManager;
    }

    /**
     * Prepares the audio player to have audio data set.
     */
    public void prepareAudio() {
        // Loads the library's current item into the player without starting it. reset returns the
        // player to the idle state so setDataSource is legal, and prepare() runs synchronously.
        // Playback is started later by playLocal or the skip methods.
        if (AudioLibrary.getInstance().getCurrentItem() != null) {
            AudioItem audioItem = AudioLibrary.getInstance().getCurrentItem();
            try {
                Logger.info("AudioService", "Preparing audio.");
                mediaPlayer.reset();
                Logger.info("AudioService", "Audio Source: " + audioItem.getPath());
                mediaPlayer.setDataSource(audioItem.getPath());
                mediaPlayer.setOnPreparedListener(this);
                // Set before prepare so that requestProgressUpdate does not start a second prepare
                // while this one is marked as in progress. onPrepared clears it.
                mediaPlayerPreparing = true;
                mediaPlayer.prepare();

                // Recorded only after prepare succeeded. playLocal compares against this path, so
                // a later play(false) on the same item takes its resume branch and just calls
                // start() instead of loading the file again.
                AudioLibrary.getInstance().setCurrentSource(audioItem.getPath());
            } catch (Exception e) {
                // Any failure, such as an unreadable path, is logged, and the player is left in
                // whatever state the failing call left it.
                Logger.error("AudioService", "Could not prepare the media player. " + e);
            }
        }
        else {
            // With no current item the player is not reset, so whatever it held before stays
            // loaded.
            Logger.error("AudioService", "Current audio list is empty. Cannot prepare the media player.");
        }
    }

    /**
     * Initialises the Media Player
     */
    private void setupMediaPlayer() {
        // Replaces the player and its audio effects together. The old player is released first so
        // its native resources are freed. The equalizer is then bound to the new session id,
        // because effects attached to the old session would no longer act on playback.
        try {
            Logger.info("AudioService", "Creating new media player.");
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            // CompletionListener receives this service, so track completion is handled by that
            // class rather than here.
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            equalizer = new Equalizer(mediaPlayer.getAudioSessionId(), Preferences.isEqualizerEnabled(getApplicationContext()));
            equalizer.setBassBoost(Preferences.getBassBoost(getApplicationContext()));
            equalizer.setVirtualizer(Preferences.getVirtualizer(getApplicationContext()));

            //Load the equalizer settings.
            int preset = Preferences.getEqualizerPreset(getApplicationContext());

            Logger.info("AudioService", "Preset:" + preset);
            // The stored preset is offset by one: 0 means the user's own band levels, and any
            // other value n selects equalizer preset n-1. For example, a stored 3 calls
            // usePreset(2).
            if (preset == 0) {
                Logger.info("AudioService", "Custom equaliser preset loading.");
                ArrayList<EqualizerBand> equalizerBands = equalizer.getBands();
                // Each band's saved level is read by its band number, set on the band object and
                // applied to the equalizer.
                for (EqualizerBand eqBand : equalizerBands) {
                    short amount = Preferences.getBandLevel(getApplicationContext(), eqBand.getBand());
                    eqBand.setLevel(amount);
                    Logger.info("AudioService", "Loaded: " + eqBand.getBand() + " : " + eqBand.getLevel());
                    equalizer.applyBand(eqBand);
                }
            } else {
                preset = preset - 1;
                Logger.info("AudioService", "Loading preset: " + preset);
                equalizer.usePreset((short) preset);
            }

        } catch (Exception e) {
            // If setup fails part way, the fields keep whatever was assigned before the throw. If
            // equalizer was never assigned, getEqualizer will try the setup again on its next
            // call.
            Logger.error("AudioService", "Could not setup the media player.");
        }
    }

    //Returns the applications equaliser.
    public Equalizer getEqualizer() {
        // equalizer is only assigned inside setupMediaPlayer, so null here means that method has
        // not reached the assignment.
        if (equalizer == null) {
            Logger.error("AudioService", "Equaliser is null. Attempting to initialise it.");
            // Rebuilding here also replaces mediaPlayer with a new, unprepared player, so the
            // current source is prepared again before it can play.
            setupMediaPlayer();
            prepareAudio();
        }

        // Can still be null if the retry failed as well.
        return equalizer;
    }

    /**
     * Seeks the local player to progress milliseconds. mediaPlayerReady is set only by onPrepared,
     * so seeking is refused until a source has been prepared at least once.
     */
    private void seekTo(int progress) {
        if (!mediaPlayerReady) {
            Logger.error("AudioService", "The media player is not ready to have it's audio set.");
            return;
        }

        if (mediaPlayer == null) {
            Logger.error("AudioService", "Media player is null. Cannot set the progress.");
            return;
        }

        try {
            Logger.info("AudioService", "Media player seeking to: " + progress);
            mediaPlayer.seekTo(progress);
            // Reads the position back after seeking so the listener gets the player's actual
            // position. The bar is shown only for local playback.
            updateProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), isLocalPlayback());
        } catch (Exception e) {
            Logger.error("AudioService", "Could not set the audio progress. " + e);
        }

    }

    /**
     * Initialise the pending intents used for media forwarding.
     */
    private void createPendingIntents() {
        // All six use request code 0 with FLAG_UPDATE_CURRENT. They stay separate PendingIntents
        // because their Intents differ in action or target component, and the platform matches
        // PendingIntents on those.
        mainActivityIntent = createMainActivityIntent(this);
        pauseIntent = createPauseIntent(this);
        playIntent = createPlayIntent(this);
        nextIntent = createNextIntent(this);
        previousIntent = createPreviousIntent(this);
        closeIntent = createExitIntent(this);
    }

    /**
     * Used to unregister the receivers and the phone listener and to release the player.
     */
    @Override
    public void onDestroy() {
        // Shutdown order: the receivers and the phone listener are detached first, so no callback
        // reaches the service while the progress timer is cancelled and the player released.
        try {
            unregisterReceiver(noisyReceiver);
        } catch (Exception e) {
            Logger.error("AudioService", "Failed to unregister the noisy receiver." + e);
        }

        try {
            unregisterReceiver(notificationDismissReceiver);
        } catch (Exception e) {
            Logger.error("AudioService", "Failed to unregister the notification dismiss receiver.");
        }

        try {
            // telephonyManager is null if onCreate failed before assigning it; the resulting
            // exception is caught and logged.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            Logger.error("AudioService", "Failed to unregister the phone event listener.");
        }

        // Cancels any progress callbacks posted to progressHandler before releasePlayer sets
        // mediaPlayer to null.
        stopProgressTimer();
        releasePlayer();
        // Called last, after this service's own resources are released.
        super.onDestroy();
    }

    /**
     * Stop audio playback and hide the foreground notification.
     */
    public void exit() {
        // Pauses local audio, or forwards KEYCODE_MEDIA_STOP on a remote route, before the
        // notification is removed. Doing this first means the notification update made inside
        // stopAudio is the one that dismissNotification then clears.
        stopAudio(false, false);
        sendWidgetUpdate();
        dismissNotification();
        // Releasing also abandons audio focus. stopSelf then asks the system to destroy the
        // service, which leads to onDestroy.
        releasePlayer();
        stopSelf();
    }

    /**
     * Communicates from the Activity with the Service.
     * @param intent The chosen intent to be processed.
     * @param flags The chosen flags for the intent.
     * @param startId The id of the service.
     * @return Sticky.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every path returns START_STICKY. After the process is killed the system may restart the
        // service with a null intent, which the first check handles. Actions are matched in
        // sequence and the first match returns.
        try {
            if (intent == null) {
                Logger.error("AudioService", "Passed intent is null.");
                return Service.START_STICKY;
            }

            String action = intent.getAction();

            if (action == null || action.isEmpty()) {
                Logger.error("AudioService", "onStartCommand() action is null.");
                return Service.START_STICKY;
            }

            if (action.equals("action.toggle")) {
                Logger.info("AudioService", "Toggle Playback called.");
                // togglePlayback chooses pause or play from the playing flag.
                togglePlayback();
                return START_STICKY;
            }

            if (action.equals("action.play")) {
                Logger.info("AudioService", "Play audio called.");
                // play(false) respects the current route. action.playlocal below passes true,
                // which clears mediaRoute first so that the local player is used.
                play(false);
                return START_STICKY;
            }

            if (action.equals("action.playlocal")) {
                Logger.info("AudioService", "Play Local audio called.");
                play(true);
                return START_STICKY;
            }

            if (action.equals("action.stop")) {
                Logger.info("AudioService", "Stop audio called.");
                // The second argument only picks the forwarded key on a remote route: false sends
                // KEYCODE_MEDIA_STOP, and true (action.pause below) sends KEYCODE_MEDIA_PAUSE.
                // Locally both just pause the player.
                stopAudio(false, false);
                return START_STICKY;
            }

            if (action.equals("action.exit")) {
                Logger.info("AudioService", "Exiting the application.");
                exit();
                return START_STICKY;
            }

            if (action.equals("action.pause")) {
                Logger.info("AudioService", "Pause audio called.");
                stopAudio(false, true);
                return START_STICKY;
            }

            if (action.equals("action.volincrease")) {
                Logger.info("AudioService", "Increase audio called.");
                increaseVolume();
                return START_STICKY;
            }

            if (action.equals("action.voldecrease")) {
                Logger.info("AudioService", "Decrease audio called.");
                decreaseVolume();
                return START_STICKY;
            }

            if (action.equals("action.next")) {
                Logger.info("AudioService", "Skip Forward audio called.");
                skipNext();
                return START_STICKY;
            }

            if (action.equals("action.prev")) {
                Logger.info("AudioService", "Skip Backward audio called.");
                skipPrevious();
                return START_STICKY;
            }

            if (action.equals("action.media_route")) {
                Logger.info("AudioService", "New Audio Route called.");

                // getExtras() returns null when the intent carries no extras, and the resulting
                // NullPointerException is caught by the outer catch. The same holds for the other
                // actions below that read extras.
                MediaRoute route = intent.getExtras().getParcelable("MediaRoute");
                if (route != null) {
                    setMediaRoute(route);
                } else {
                    Logger.error("AudioService", "The received media route is null.");
                }

                return START_STICKY;
            }

            if (action.equals("action.audio_adjustment_amount")) {
                Logger.info("AudioService", "Audio adjustment amount called.");
                // Example: an intent carrying 2 makes increaseVolume and decreaseVolume move the
                // stream index by 2 per call.
                volumeStep = intent.getExtras().getInt("action.audio_adjustment_amount");
                Logger.info("AudioService", "Amount = " + volumeStep);
                return START_STICKY;
            }

            if (action.equals("action.audio.resume_audio_post_call")) {
                Logger.info("AudioService", "Action resume post call value update called.");
                resumeAfterCall = intent.getExtras().getBoolean("action.audio.resume_audio_post_call");
                Logger.info("AudioService", "Resume = " + resumeAfterCall);
                return START_STICKY;
            }

            if (action.equals("action.audio.set_progress")) {
                Logger.info("AudioService", "Action set progress called.");
                // The extra is a position in milliseconds passed straight to seekTo, which ignores
                // it until the player has been prepared.
                seekTo(intent.getExtras().getInt("action.audio.set_progress"));
                return START_STICKY;
            }

            if (action.equals("action.show_none_local_notif")) {
                Logger.info("AudioService", "Action show none local audio notifications.");
                showNoneLocalNotifications = intent.getExtras().getBoolean("action.show_none_local_notif");
                Logger.info("AudioService", "Show = " + showNoneLocalNotifications);
                // Passes the inverse: turning the setting off asks to dismiss the notification,
                // and turning it on asks to show it. Both take effect only while a remote route is
                // active.
                updateNoneLocalNotification(!showNoneLocalNotifications);
                return START_STICKY;
            }

            Logger.error("AudioService", "Intent action unknown.");
            // Unknown actions are logged and otherwise ignored.
            return Service.START_STICKY;
        } catch (Exception e) {
            Logger.error("AudioService", "Error processing audio service request. " + e);
            return Service.START_STICKY;
        }
    }

    //Update the app widget.
    final void sendWidgetUpdate() {
        Logger.debug("AudioService", "Sending update widget broadcast.");

        // Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to the widget provider with the ids
        // of every placed widget. The state travels as which key is present: PAUSE_KEY while
        // playing, PLAY_KEY otherwise. The value under the key is the same 0 in both cases.
        Intent intent = new Intent(this, AudioSwipeWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // With no widgets placed this is an empty array, and the broadcast is still sent.
        int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, AudioSwipeWidgetProvider.class));
        intent.putExtra("IDS_KEY", ids);

        // playing is set only by playLocal and stopAudio on their local paths, so this reflects
        // the local player's state.
        if (playing) intent.putExtra("PAUSE_KEY", 0x0);
        else intent.putExtra("PLAY_KEY", 0x0);

        sendBroadcast(intent);
    }

    /**
     * Keep the service alive by setting it as a foreground process.
     * @param shortMsg The text to show as the short message.
     * @param headline The text to show at the headline.
     * @param bitmap The album art location.
     */
    private void updateForegroundNotification(String shortMsg, String headline, Uri bitmap) {
        // Builds a new notification on every call and shows it with id 101. For local playback a
        // compact view and an expanded view are used; the expanded one has a play button while
        // showPlayButton is true and a pause button otherwise. For a remote route the arguments
        // are not shown in the views and the compact view names the route instead. If non-local
        // notifications are turned off, any shown notification is dismissed and nothing is built.
        boolean hasLargeView = false;
        Logger.info("AudioService", "Updating foreground service.");
        try {
            // A fresh builder each time, kept in the field so dismissNotification can reuse it.
            notificationBuilder = new bz(this);
            RemoteViews rvSmall = new RemoteViews(getPackageName(), R.layout.notification_audio_small);

            //Set the close button intent as it is displayed on both layout types.
            rvSmall.setOnClickPendingIntent(R.id.btnClose, closeIntent);


            RemoteViews rvLarge;

            if (isLocalPlayback()) {
                rvSmall.setTextViewText(R.id.remoteview_notification_headline, headline);
                rvSmall.setTextViewText(R.id.remoteview_notification_short_message, shortMsg);

                // A successful playLocal clears showPlayButton and stopAudio sets it, so the
                // expanded view offers the opposite of the current state: paused shows play,
                // playing shows pause.
                if (showPlayButton) {
                    rvLarge = new RemoteViews(getPackageName(), R.layout.notification_audio_large_play);
                    rvLarge.setTextViewText(R.id.remoteview_notification_headline, headline);
                    rvLarge.setTextViewText(R.id.remoteview_notification_short_message, shortMsg);
                    rvLarge.setOnClickPendingIntent(R.id.btnClose, closeIntent);
                    rvLarge.setOnClickPendingIntent(R.id.btnSkipPrevious, previousIntent);
                    rvLarge.setOnClickPendingIntent(R.id.btnPlay, playIntent);
                    rvLarge.setOnClickPendingIntent(R.id.btnSkipNext, nextIntent);
                } else {
                    rvLarge = new RemoteViews(getPackageName(), R.layout.notification_audio_large_pause);
                    rvLarge.setTextViewText(R.id.remoteview_notification_headline, headline);
                    rvLarge.setTextViewText(R.id.remoteview_notification_short_message, shortMsg);
                    rvLarge.setOnClickPendingIntent(R.id.btnClose, closeIntent);
                    rvLarge.setOnClickPendingIntent(R.id.btnSkipPrevious, previousIntent);
                    rvLarge.setOnClickPendingIntent(R.id.btnPause, pauseIntent);
                    rvLarge.setOnClickPendingIntent(R.id.btnSkipNext, nextIntent);
                }
                // Only the local branch marks an expanded view, so rvLarge is attached below only
                // for local playback.
                hasLargeView = true;
            } else {
                if (showNoneLocalNotifications) {
                    // Reads mediaRoute directly. This branch is reached only when isLocalPlayback
                    // is false, which requires mediaRoute to be non-null.
                    rvSmall.setTextViewText(R.id.remoteview_notification_headline, getString(R.string.controlling_x, mediaRoute.getName()));
                    rvSmall.setTextViewText(R.id.remoteview_notification_short_message, getString(R.string.click_to_open_audio_swipe));
                    rvLarge = null;
                } else {
                    Logger.info("AudioService", "User does not want to see none local notifications.");
                    // Dismisses an existing notification and returns before anything is built.
                    // updateNoneLocalNotification acts only when isLocalPlayback is false, which
                    // holds here.
                    updateNoneLocalNotification(true);
                    return;
                }
            }


            notificationBuilder
                    .a(R.drawable.notification_icon)
                    .c(headline)
                    .a(System.currentTimeMillis())
                    .a(headline)
                    .b(shortMsg)
                    .b(false)
                    .a(false)
                    .a(rvSmall)
                    .b(closeIntent)
                    .b(Notification.PRIORITY_MAX)
                    .a(mainActivityIntent);

            try {

                // The built notification is kept in the field. updateNoneLocalNotification checks
                // it for null to know whether one is showing.
                notification = notificationBuilder.a();

                if (hasLargeView) {
                    if (rvLarge != null) {
                        // bigContentView exists from API 16 (Jelly Bean), so older devices only
                        // get the compact view.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            notification.bigContentView = rvLarge;
                        }
                    } else {
                        Logger.error("AudioService", "rvLarge is null.");
                    }
                }

                //keep this service always running in the foreground
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The fixed id 101 makes every call replace the same notification rather than
                    // add one. With keepNotification true, stopForeground(false) ends the
                    // foreground state while leaving the notification on screen.
                    startForeground(101, notification);
                    if (keepNotification) stopForeground(false);
                } else {
                    Logger.info("AudioService", "API <= 16 - Notification Manager used.");
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Below API 16 the notification is posted directly, so on those devices the
                    // service is not made foreground.
                    mNotifyMgr.notify(101, notification);
                }

            } catch (Exception e) {
                // Catches failures in building or showing. If the failure came after building,
                // notification already holds the new object.
                Logger.error("AudioService", "unable to load the large notification image. " + e);
            }
        } catch (Exception e) {
            Logger.error("AudioService", "Failed to update foreground process. " + e);
        }

    }

    private void updateNoneLocalNotification(boolean dismissNotification) {
        // Does nothing during local playback. With dismissNotification true it removes a shown
        // notification. With false it builds the generic remote one only if none exists, so
        // repeated calls do not rebuild it. The empty strings are enough because the remote branch
        // shows the route name instead.
        if (!isLocalPlayback()) {
            if (dismissNotification) {
                if (notification != null) {
                    Logger.info("AudioService", "Dismissing the none local notification.");
                    dismissNotification();
                }
            } else {
                if (notification == null) {
                    Logger.info("AudioService", "show the none local notification.");
                    updateForegroundNotification("", "", null);
                }
            }
        }
    }

    /**
     * Toggles between playing and pausing the audio.
     */
    public void togglePlayback() {
        // Decides from playing, which is set only on the local path. While playing is false, even
        // with a remote route active, a toggle calls play(false), which forwards
        // KEYCODE_MEDIA_PLAY.
        if (playing) stopAudio(false, true);
        else play(false);
    }

    /**
     * Play's local audio or forwards play command depending on active media route.
     * @param playLocal Force the audio to be played locally.
     */
    public void play(boolean playLocal) {
        //Release the current media session when the user plays local audio.
        if (playLocal) {
            Logger.info("AudioService", "Resetting the active media route.");
            // Only the field is cleared and the saved receiver preference is unchanged.
            // getMediaRoute may therefore reload the saved route later if remembering routes is
            // enabled.
            mediaRoute = null;
        }

        // A non-local route gets a play key event and the generic remote notification. The local
        // player is not touched here, though routeMedia force-stops it if it is playing.
        if (mediaRoute != null && !mediaRoute.isLocal()) {
            Logger.info("AudioService", "Playing media route audio.");
            routeMedia(KeyEvent.KEYCODE_MEDIA_PLAY);
            updateForegroundNotification("", "", null);
            sendWidgetUpdate();
            return;
        }

        Logger.info("AudioService", "Playing local audio.");
        // Forwards, so that if playLocal fails it moves on to the next item instead of the
        // previous one.
        skipDirection = SkipDirection.Forwards;
        try {
            if (AudioLibrary.getInstance().getCurrentItem() != null) {
                // allowContinue true: if this item is already the loaded source, playback resumes
                // or restarts instead of reloading.
                playLocal(AudioLibrary.getInstance().getCurrentItem(), true);
            } else if (AudioLibrary.getInstance().getQueueSize() > 0) {
                //attempt to fix stopping on corrupt.
                Logger.error("AudioService", "Could not play the current audio item? Moving to the next.");
                // Advances the library. This method starts no playback on this path.
                AudioLibrary.getInstance().next();
            } else {
                if (QueueHelper.isQueueEmpty(this, false)) {
                    // The toast appears only when QueueHelper also reports the queue empty.
                    AudioUtils.showToast(this, getString(R.string.no_audio_queued), true);
                }
            }
        } catch (Exception e) {
            Logger.error("AudioService", "Error: " + e);
        }
    }

    public void skipNext() {
        Logger.info("AudioService", "Skipping to the next song.");

        // Local skips need audio focus; without it the library position is left unchanged. Remote
        // routes get KEYCODE_MEDIA_NEXT forwarded. The widget is updated in all three cases.
        if (isLocalPlayback()) {
            if (requestAudioFocus()) {
                skipDirection = SkipDirection.Forwards;
                try {
                    AudioLibrary.getInstance().next();
                    // The running progress updates belong to the old track, so they are stopped
                    // before the switch. playLocal restarts them when it starts a track.
                    stopProgressTimer();

                    // While paused (showPlayButton true) and the last attempt did not fail, the
                    // next item is only prepared, so the player stays paused. For example, when
                    // paused on one track, next loads the following one and shows it in the
                    // notification without playing it. If the last playLocal failed, playLocal is
                    // called instead, which is how its failure handling keeps moving through the
                    // queue.
                    if (showPlayButton && !playbackFailed) {
                        try {
                            updateForegroundNotification(AudioLibrary.getInstance().getCurrentItem().getArtist(),
                                    AudioLibrary.getInstance().getCurrentItem().getTitle(),
                                    AudioLibrary.getInstance().getAlbumArtUri(AudioLibrary.getInstance().getCurrentItem().getAlbumId()));
                        } catch (Exception e) {
                            Logger.error("AudioService", "Could not update the foreground notification. " + e);
                        }

                        // prepareAudio reloads from the library's current item, which next() has
                        // just moved.
                        prepareAudio();
                    } else {
                        // allowContinue false forces a reload even if the path matches the loaded
                        // source.
                        playLocal(AudioLibrary.getInstance().getCurrentItem(), false);
                    }

                    // Duration is read from the player, which holds the new track if the prepare
                    // or playLocal call above succeeded.
                    updateDuration();
                } catch (Exception e) {
                    Logger.error("AudioService", "Error: " + e);
                }
            } else {
                Logger.error("AudioService", "Audio focused lost.");
            }
        } else {
            routeMedia(KeyEvent.KEYCODE_MEDIA_NEXT);
        }

        sendWidgetUpdate();
    }

    public void skipPrevious() {
        // Same structure as skipNext, moving back and setting Backwards so that a failed track
        // leads further back. The prepare-only case is chosen by whether the player is currently
        // playing rather than by showPlayButton.
        if (isLocalPlayback()) {
            if (requestAudioFocus()) {
                skipDirection = SkipDirection.Backwards;
                try {
                    AudioLibrary.getInstance().previous();
                    stopProgressTimer();

                    // mediaPlayer is dereferenced directly. If it is null, the exception is caught
                    // by the surrounding try and logged.
                    if (!mediaPlayer.isPlaying() && !playbackFailed) {
                        try {
                            updateForegroundNotification(AudioLibrary.getInstance().getCurrentItem().getArtist(),
                                    AudioLibrary.getInstance().getCurrentItem().getTitle(),
                                    AudioLibrary.getInstance().getAlbumArtUri(AudioLibrary.getInstance().getCurrentItem().getAlbumId()));
                        } catch (Exception e) {
                            Logger.error("AudioService", "Could not update the foreground notification. " + e);
                        }
                        prepareAudio();
                    } else {
                        playLocal(AudioLibrary.getInstance().getCurrentItem(), false);
                    }

                    updateDuration();
                } catch (Exception e) {
                    Logger.error("AudioService", "Error: " + e);
                }
            } else {
                Logger.error("AudioService", "Audio focused lost.");
            }
        } else {
            routeMedia(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        }

        sendWidgetUpdate();
    }


    public void increaseVolume() {
        // Moves the stream index by volumeStep with FLAG_VIBRATE, then reads the maximum and the
        // resulting index back from the AudioManager for the listener. Example: at index 7 with a
        // step of 2, index 9 is requested.
        if (getAudioManager() != null) {
            try {
                audioManager.setStreamVolume(streamType, audioManager.getStreamVolume(streamType) + volumeStep, AudioManager.FLAG_VIBRATE);
                notifyVolumeChanged(audioManager.getStreamMaxVolume(streamType), audioManager.getStreamVolume(streamType));
            } catch (Exception e) {
                Logger.error("AudioService", "Could not decrease the volume. " + e);
            }
        } else {
            Logger.error("AudioService", "Audio Manager is null.");
        }
    }

    public void decreaseVolume() {
        if (getAudioManager() != null) {
            try {
                // Mirror of increaseVolume. At index 1 with a step of 2, index -1 is requested,
                // and the listener receives whatever index the system then reports.
                audioManager.setStreamVolume(streamType, audioManager.getStreamVolume(streamType) - volumeStep, AudioManager.FLAG_VIBRATE);
                notifyVolumeChanged(audioManager.getStreamMaxVolume(streamType), audioManager.getStreamVolume(streamType));
            } catch (Exception e) {
                Logger.error("AudioService", "Could not decrease the volume. " + e);
            }
        } else {
            Logger.error("AudioService", "Audio Manager is null.");
        }
    }

    /**
     * The direction to move in when playback fails.
     */
    private SkipDirection skipDirection = SkipDirection.Forwards;

    /**
     * Plays the given audio item locally.
     * @param audioItem The audio to be played.
     * @param allowContinue Whether it can continue to play the current track or needs to re-prepare the media player with audio source.
     */
    private void playLocal(AudioItem audioItem, boolean allowContinue) {
        // Plays audioItem on the local player in one of two ways: by resuming or restarting the
        // already loaded source, or by loading it fresh. It then updates progress reporting,
        // statistics, the notification and the widget. On failure it marks the item bad and skips
        // in skipDirection, or force-stops after a run of failures.
        Logger.debug("AudioService", "playLocal()");

        if (audioItem != null) {
            // Without audio focus nothing plays, and only the widget is updated at the end.
            if (requestAudioFocus()) {
                String mediaPath = audioItem.getPath();

                Logger.info("AudioService", "Music path: " + mediaPath);

                // Set before any work so that the failure path's stopAudio(true, false) sees
                // playing as true and actually pauses instead of returning early.
                playing = true;

                // The player is null after releasePlayer. A new one is built with the saved
                // equalizer settings.
                if (mediaPlayer == null) setupMediaPlayer();

                if (mediaPlayer != null) {

                    try {
                        // Items already marked bad are not attempted: the player is stopped and
                        // reset, the path is still recorded as the current source, and a toast is
                        // shown. The method then returns before the notification and widget
                        // updates below, with playing still as set above.
                        if (audioItem.isBad()) {
                            Logger.error("AudioService", "Preventing bad data from playing.");
                            if (mediaPlayer.isPlaying()) { mediaPlayer.stop(); }
                            AudioLibrary.getInstance().setCurrentSource(audioItem.getPath());
                            mediaPlayer.reset();
                            AudioUtils.showToast(this, "Could not play song (" + audioItem.getTitle() + ")", false);
                            return;
                        }

                        // Resume path for a source that prepareAudio or an earlier play already
                        // loaded. If it is playing, it jumps to the start, so pressing play on the
                        // playing track restarts it. If it was paused, start() continues from the
                        // paused position.
                        if (AudioLibrary.getInstance().isCurrentSource(mediaPath) && allowContinue) {
                            if (mediaPlayer.isPlaying()) {
                                Logger.info("AudioService", "Song already playing. Resetting position.");
                                mediaPlayer.seekTo(0);
                            } else {
                                Logger.info("AudioService", "Resuming audio.");
                                mediaPlayer.start();
                            }
                        } else {
                            Logger.info("AudioService", "Playing audio.");
                            // Loading a new source: stop, reset to idle, then set the path and
                            // prepare synchronously before start(). An unreadable file therefore
                            // throws here and reaches the failure handling below.
                            if (mediaPlayer.isPlaying()) { mediaPlayer.stop(); }
                            mediaPlayer.reset();
                            Logger.info("AudioService", "Audio Source: " + mediaPath);

                            mediaPlayer.setDataSource(mediaPath);
                            mediaPlayer.setOnPreparedListener(this);
                            mediaPlayerPreparing = true;
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }

                        // Both paths report duration and start progress updates only after start()
                        // has returned without throwing.
                        updateDuration();
                        startProgressTimer();

                        AudioLibrary.getInstance().setCurrentSource(mediaPath);
                        // A successful start clears the failure state: the streak counter returns
                        // to 0 and the item loses its bad mark.
                        playbackFailed = false;
                        badMediaCount = 0;
                        audioItem.setBad(false);
                        // The track is now playing, so the notification's expanded view will offer
                        // pause.
                        showPlayButton = false;

                        //Record that the user played audio.
                        try {
                            // A statistics failure is logged and does not affect playback.
                            AudioStatistics tracker = AudioStatistics.getInstance(getApplicationContext());
                            tracker.recordPlay(AudioLibrary.getInstance().getCurrentItem().getId(), AudioLibrary.getInstance().getCurrentItem().getTitle());
                        } catch (Exception e) {
                            Logger.error("AudioService", "Failed to update the audio statistics: " + e);
                        }
                    } catch (Exception e) {
                        // badMediaCount counts consecutive failures across items. Below 15, the
                        // item is marked bad and the service skips in skipDirection. Because
                        // playbackFailed is now true, skipNext or skipPrevious calls playLocal for
                        // the next item instead of only preparing it, so failures chain through
                        // the queue. Example: on the 15th failure in a row the count reaches 15,
                        // the check fails, the counter resets to 0 and playback is force-stopped.
                        playbackFailed = true;
                        badMediaCount = badMediaCount + 1;

                        if (!audioItem.isBad() && badMediaCount < 15) {
                            audioItem.setBad(true);
                            Logger.error("AudioService", "Could not play data source. " + e);
                            Logger.error("AudioService", "Bad media count: " + badMediaCount);
                            AudioUtils.showToast(this, "Could not play song (" + audioItem.getTitle() + ")", false);

                            if (skipDirection == SkipDirection.Forwards) skipNext();
                            else if (skipDirection == SkipDirection.Backwards) skipPrevious();
                        } else {
                            Logger.error("AudioService", "The audio source was already bad. Stopping audio to prevent looping.");
                            Logger.error("AudioService", "mBadMediaCount: " + badMediaCount);
                            badMediaCount = 0;

                            // forceStop true skips the audio focus request and the remote route
                            // check, so the local player is paused even when a remote route is
                            // active.
                            stopAudio(true, false);
                        }

                    }

                    try {
                        // Uses the library's current item, not audioItem. After a failure-driven
                        // skip these can differ, and the notification then shows the item the
                        // library has moved to.
                        updateForegroundNotification(AudioLibrary.getInstance().getCurrentItem().getArtist(),
                                AudioLibrary.getInstance().getCurrentItem().getTitle(),
                                AudioLibrary.getInstance().getAlbumArtUri(AudioLibrary.getInstance().getCurrentItem().getAlbumId()));
                    } catch (Exception e) {
                        Logger.error("AudioService", "Could not update the foreground process: " + e);
                    }

                } else {
                    Logger.error("AudioService", "Media player is null.");
                }
            } else {
                Logger.error("AudioService", "Audio focused lost.");
            }

        } else {
            Logger.error("AudioService", "Audio item is null. Cannot play audio.");
        }

        // Runs on every path except the bad-item return, keeping the widget's play or pause state
        // in step with playing.
        sendWidgetUpdate();
    }


    //Used to update the Progress.
    public void startProgressTimer() {
        // Clears progressPaused, then runs one ProgressUpdater immediately on the calling thread.
        // stopProgressTimer is the counterpart and cancels whatever has been posted to
        // progressHandler.
        if (mediaPlayer == null) {
            Logger.error("AudioService", "Media player/mainActivity is null.");
            return;
        }

        progressPaused = false;

        if (progressHandler != null) new ProgressUpdater(this).run();
        else Logger.error("AudioService", "Progress time handler is null.");
    }

    //Stops accumulating the timers length.
    public void stopProgressTimer() {
        if (progressHandler != null) {
            progressPaused = true;
            // A null token removes every pending callback and message on this handler, not just
            // those posted for progress.
            progressHandler.removeCallbacksAndMessages(null);
        }
        else {
            Logger.error("AudioService", "progressTimerHandler is null.");
        }
    }

    public void stopAudio(boolean forceStop, boolean pause) {
        // forceStop acts on the local player even while a remote route is selected; routeMedia and
        // playLocal's failure path rely on this. Otherwise a remote route gets a pause or stop
        // key, depending on pause. If playing is already false, only the widget is refreshed.
        if (forceStop || isLocalPlayback()) {
            if (!playing){
                Logger.info("AudioService", "Audio is already stopped.");
                sendWidgetUpdate();
                return;
            }

            // A non-forced stop also needs audio focus. If focus cannot be obtained, the player is
            // left untouched and playing stays true.
            if (!forceStop && !requestAudioFocus()) {
                Logger.error("AudioService", "Audio focused lost.");
                sendWidgetUpdate();
                return;
            }

            // Cleared before pausing, so playing is false even if pause() throws below.
            playing = false;

            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        // pause() rather than stop() keeps the prepared source and position, so
                        // playLocal's resume branch can continue with start().
                        mediaPlayer.pause();
                        showPlayButton = true;

                        stopProgressTimer();
                    } else {
                        Logger.error("AudioService", "Could not pause - Media is not playing.");
                        // Shown as paused in either case, so the notification matches playing
                        // being false.
                        showPlayButton = true;
                    }
                } catch (Exception e) {
                    Logger.error("AudioService", "Could not pause. " + e);
                }
            } else {
                Logger.error("AudioService", "Media Player is null.");
            }

            Logger.info("AudioService", "Updating the notification.");
            try {
                // With forceStop on a remote route, updateForegroundNotification takes its remote
                // branch and these texts are not displayed.
                updateForegroundNotification(AudioLibrary.getInstance().getCurrentItem().getArtist(),
                        AudioLibrary.getInstance().getCurrentItem().getTitle(),
                        AudioLibrary.getInstance().getAlbumArtUri(AudioLibrary.getInstance().getCurrentItem().getAlbumId()));
            } catch (Exception e) {
                Logger.error("AudioService", "Could not update the foreground notification. " + e);
            }


        } else {
            routeMedia(pause ? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_STOP);
        }

        // Runs after both the local and the forwarded paths.
        sendWidgetUpdate();
    }

    //Hides the notification when stop is clicked.
    public void dismissNotification() {
        Logger.info("AudioService", "Notification will be dismissed.");
        try {
            // Calling startForeground again with the same id 101 re-attaches the notification to
            // the service, so stopForeground(true) then removes it even if keepNotification had
            // detached it earlier. Below API 16 the posted notification stays in place, but the
            // fields are still cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (notificationBuilder != null) {
                    startForeground(101, notificationBuilder.a());
                    stopForeground(true);
                }
            } else {
                Logger.info("AudioService", "Could not hide notification. API <= 16");
            }

            // Clearing both lets updateNoneLocalNotification see that no notification is shown and
            // build one again when asked.
            notificationBuilder = null;
            notification = null;

        } catch (Exception e) {
            Logger.error("AudioService", "Could not stop the foreground process. " + e);
        }

    }

    /**
     * The single client listener. setOnAudioUpdateListener replaces it, and every notify helper
     * below skips the call while it is null, so the service runs without an attached client.
     */
    OnAudioUpdateListener audioUpdateListener;

    /**
     * Listens for audio focus changes.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);

    /**
     * Whether this service holds the audio focus.
     */
    boolean hasAudioFocus = false;

    /**
     * Requests audio focus from the android system.
     * @return True if got the audio focus from the android system.
     */
    private boolean requestAudioFocus() {
        // Focus is requested only while hasAudioFocus is false. Once granted, later calls return
        // true without asking the system until something clears the flag, such as releasePlayer. A
        // refused request returns false and leaves the flag false, so the next call asks again.
        if (!hasAudioFocus) {
            Logger.info("AudioService", "Attempting to regain audio focus.");

            if (getAudioManager() != null) {
                // Requests permanent focus (AUDIOFOCUS_GAIN) on STREAM_MUSIC, the same stream that
                // streamType holds. audioFocusListener receives later focus changes.
                if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    hasAudioFocus = true;
                }
                Logger.info("AudioService", "Gained audio focus: " + hasAudioFocus);
                return hasAudioFocus;
            } else {
                Logger.error("AudioService", "Audio Manager is null.");
                return false;
            }
        }

        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same AudioBinder instance, which was created with this service.
        return binder;
    }

    /**
     * Whether the current song has errored preventing it from playing.
     */
    private boolean playbackFailed = false;

    /**
     * The count of how many songs in a row have failed. This stops the app from skipping in endless loops.
     */
    private int badMediaCount = 0;

    /**
     * Whether local audio is currently playing.
     */
    boolean playing = false;

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // mediaPlayerReady is assigned only here in this class. After the first successful
        // prepare, seekTo and requestProgressUpdate therefore treat the player as ready.
        mediaPlayerReady = true;
        mediaPlayerPreparing = false;
        Logger.info("AudioService", "Media player is ready. Providing audio progress update.");
        // Uses the parameter, which is the player that finished preparing, and shows the bar only
        // for local playback.
        updateProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), isLocalPlayback());
    }

    /**
     * Used to forward any media control buttons to the active media route.
     * @param keyCode Which action to forward.
     */
    private void routeMedia(int keyCode) {
        Logger.info("AudioService", "Routing Media to active media route: " + keyCode);

        // Forwards only while a non-local route is selected; otherwise it logs and returns.
        if (isLocalPlayback()) {
            Logger.error("AudioService", "Active Media Route is null/Local app. Cannot forward media.");
            return;
        }

        // Stops local audio first so the device and the route's app do not play at once. forceStop
        // is needed because otherwise stopAudio would see the remote route and forward a key,
        // calling back into routeMedia.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stopAudio(true, false);
        }

        // The key code is turned into a KeyEvent and sent to the route's component, and
        // RouteCallback is given the route name. The listener is then told that playback started.
        AudioUtils.sendMediaButtonEvent(this, mediaRoute.getComponentName(),
                false, AudioUtils.getKeyEvent(keyCode), new RouteCallback(this, mediaRoute.getName()));

        Logger.info("AudioService", "Forwarding media to: " + mediaRoute.getName());

        notifyListenerPlay();
    }


    public void setMediaRoute(MediaRoute selectedRoute) {

        // Null is ignored and the current route kept. The object passed in is stored and modified
        // in place: a route whose class is this app's MediaButtonReceiver becomes local, and any
        // other becomes non-local.
        if (selectedRoute == null) {
            Logger.error("AudioService", "Selected Media Route is null.");
            return;
        }

        mediaRoute = selectedRoute;

        if (MediaButtonReceiver.class.getName().equals(selectedRoute.getClassName())) {
            // The isLocal check keeps the name from being wrapped twice. A route already marked
            // local keeps its name, so calling again with the same object leaves it unchanged.
            if (!selectedRoute.isLocal()) {
                selectedRoute.setLocal(true);
                selectedRoute.setName(getString(R.string.default_param, selectedRoute.getName()));
            }
        } else {
            selectedRoute.setLocal(false);
        }

        // The listener learns of the new route before any progress or notification update is sent
        // for it.
        if (audioUpdateListener != null) {
            audioUpdateListener.onMediaRouteChanged(selectedRoute);
        } else {
            Logger.debug("AudioService", "mOnAudioUpdateListener is not attached.");
        }

        if (selectedRoute.isLocal()) {
            if (mediaPlayer != null) {
                // Before the first prepare there is no position to report, so progress is skipped
                // rather than sending player values.
                if (mediaPlayerReady) {
                    updateProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), selectedRoute.isLocal());
                } else {
                    Logger.debug("AudioService", "Media player is not ready yet.");
                }
            } else {
                Logger.error("AudioService", "Media Player is null. Cannot update the progress.");
            }

            //Update foreground notification to new media route.
            try {
                updateForegroundNotification(AudioLibrary.getInstance().getCurrentItem().getArtist(),
                        AudioLibrary.getInstance().getCurrentItem().getTitle(),
                        AudioLibrary.getInstance().getAlbumArtUri(AudioLibrary.getInstance().getCurrentItem().getAlbumId()));
            } catch (Exception e) {
                Logger.error("AudioService", "Could not update the foreground notification. " + e);
            }
        } else {
            //Update activities main listener and foreground notification to non local.
            if (audioUpdateListener != null) {
                // Position and duration are zero and the bar is hidden, because the remote app's
                // progress is not known here.
                audioUpdateListener.onProgressUpdate(0, 0, false);
            } else {
                Logger.debug("AudioService", "mOnAudioUpdateListener is not attached.");
            }

            // Empty texts are enough, since the remote branch of updateForegroundNotification
            // labels the notification with the route name, or dismisses it when non-local
            // notifications are off.
            updateForegroundNotification("", "", null);
        }

        sendWidgetUpdate();
    }

    /**
     * Attach the Activities listener.
     * @param onAudioUpdateListener The activities listener.
     */
    public void setOnAudioUpdateListener(OnAudioUpdateListener onAudioUpdateListener) {
        // Replaces any previous listener. Passing null detaches it and silences all the notify
        // helpers.
        audioUpdateListener = onAudioUpdateListener;
    }

    /**
     * Provides the activity with the application duration.
     */
    private void updateDuration() {
        // Nothing is sent without a listener. With a listener but no player, the duration is
        // reported as 0.
        if (audioUpdateListener != null) {
            if (mediaPlayer != null) {
                audioUpdateListener.onDurationUpdate(mediaPlayer.getDuration());
            } else {
                Logger.error("AudioService", "Media player is null.");
                audioUpdateListener.onDurationUpdate(0);
            }

        }
    }

    private void updateProgress(int position, int timer, boolean showBar) {
        // Callers pass the route's local flag as showBar, so the bar can be hidden for remote
        // routes.
        if (audioUpdateListener != null) audioUpdateListener.onProgressUpdate(position, timer, showBar);
    }

    private void notifyListenerPlay() {
        if (audioUpdateListener != null) audioUpdateListener.onPlay();
    }

    final void notifyListenerStop() {
        if (audioUpdateListener != null) audioUpdateListener.onStop();
    }

    private void notifyVolumeChanged(int maximum, int current) {
        if (audioUpdateListener != null) audioUpdateListener.onVolumeChanged(maximum, current);
    }

    /**
     * When the audio progress needs to be updated this method will be called from the UI Activity.
     */
    public void requestProgressUpdate() {
        // Reports real values once the player is ready. Before that it sends zeros and, unless a
        // prepare is marked in progress, prepares the current item. Example: with the player not
        // ready and no prepare in progress, a request sends position 0 and duration 0, then calls
        // prepareAudio.
        Logger.info("AudioService", "Requesting progress update.");
        if (mediaPlayer != null) {
            if (mediaPlayerReady) {

                updateProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), isLocalPlayback());
            } else {
                Logger.info("AudioService", "Media Player is not ready - using blank values.");
                updateProgress(0, 0, isLocalPlayback());

                if (!mediaPlayerPreparing) {
                    prepareAudio();
                }
            }

        } else {
            Logger.error("AudioService", "mediaPlayer is null.");
        }
    }

    /**
     * Whether the current song is ready to be played.
     */
    private boolean mediaPlayerReady;

    /**
     * Whether the current song is being prepared to be played.
     */
    private boolean mediaPlayerPreparing;

    /**
     * Whether the current audio should be resumed if it is interrupted by a phone call.
     */
    boolean resumeAfterCall = false;

    /**
     * Resets the active media route back to the local app.
     */
    public void resetMediaRoute() {
        // Saves this app's package name as the chosen receiver, then reloads the route from that
        // preference. mediaRoute is nulled first, so if loading fails, setMediaRoute ignores the
        // null and playback stays local.
        try {
            Logger.info("AudioService", "Resetting the active media route back to the local.");
            Preferences.putString(this, "CHOSEN_MEDIA_BUTTON_RECEIVER", getPackageName());
            mediaRoute = null;
            setMediaRoute(loadLastMediaRoute(this));
        } catch (Exception e) {
            Logger.error("AudioService", "Failed to reset the active media route. " + e);
        }
    }

    public MediaRoute getMediaRoute() {
        // Reloads the saved route only when the field is null and remembering routes is enabled.
        // Otherwise null can be returned, which the rest of the class treats as local playback.
        if (mediaRoute == null) {
            if (Preferences.getRememberMediaRoute(this)) {
                try {
                    setMediaRoute(loadLastMediaRoute(this));
                } catch (Exception e) {
                    Logger.error("AudioService", "Could not retrieve the the last media button receiver. " + e);
                }
            }
        }

        return mediaRoute;
    }

    public static synchronized MediaRoute loadLastMediaRoute(Context context) {
        // Static and synchronized on the class, so it can be called without a service instance and
        // concurrent calls run one at a time. If the saved receiver name is missing from the map
        // returned by getMediaButtonReceivers, the lookup is null, the next step throws, and the
        // method returns null.
        MediaRoute selectedRoute = null;

        try {
            //Retrieve previously set media route or defaults to AudioSwipes.
            String lastReceiver = Preferences.getString(context, "CHOSEN_MEDIA_BUTTON_RECEIVER", context.getPackageName());
            Logger.info("AudioService", "Last receiver: " + lastReceiver);
            ResolveInfo ai = (ResolveInfo) AudioUtils.getMediaButtonReceivers(context, true, false).get(lastReceiver);
            Logger.debug("AudioService", "Resolve info: " + ai);
            // The route is built from the resolved receiver's package and class names.
            // setMediaRoute later compares the class name with MediaButtonReceiver to decide
            // whether the route is local.
            selectedRoute = new MediaRoute(ai.activityInfo.packageName, ai.activityInfo.name);
            selectedRoute.setName(AudioUtils.getLabel(ai, context.getPackageManager()));
            selectedRoute.setResolveInfo(ai);
        } catch (Exception e) {
            Logger.error("AudioService", "Could not retrieve the media route.");
        }

        return selectedRoute;
    }

    final boolean isLocalPlayback() {
        // A null route counts as local, so playback stays on this device until a route is set.
        return mediaRoute == null || mediaRoute.isLocal();
    }

    /**
     * Abandons the audio focus and releases the media player.
     */
    public void releasePlayer() {
        // Gives up focus and drops the cached AudioManager together, so the next requestAudioFocus
        // fetches the manager and asks again.
        if (getAudioManager() != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            hasAudioFocus = false;
            audioManager = null;
        }

        if (mediaPlayer != null) {
            // Stopped before release. The field is then nulled so that playLocal builds a new
            // player through setupMediaPlayer; equalizer still refers to the old session until
            // that happens.
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Used by the handler to update the Progress.
     */
    boolean progressPaused = false;

    /**
     * Phone event monitoring.
     */
    private TelephonyManager telephonyManager;
    /**
     * Receives this service. onCreate registers it for call-state events and onDestroy unregisters
     * it.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateHandler(this);

    /**
     * Receivers for noisy audio and for dismissing the notification.
     */
    private final BroadcastReceiver noisyReceiver = new NoisyReceiver(this);
    /**
     * Each receiver is given this service. onCreate registers them with noisyFilter and
     * stopFilter, and onDestroy unregisters them. stopFilter's action.stop is a broadcast action,
     * separate from the action.stop that onStartCommand handles.
     */
    private final BroadcastReceiver notificationDismissReceiver = new NotificationDismissReceiver(this);

    /**
     * These factories are static and need only a Context. The main activity intent uses
     * getActivity; the others use getService, so a tap is delivered to onStartCommand with the
     * matching action.
     */
    public static PendingIntent createMainActivityIntent(Context context) {
        Intent mainActivityIntent = new Intent(context, AudioSwipeActivity.class);
        return PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createPlayIntent(Context context) {
        Intent playIntent = new Intent(context, AudioService.class);
        playIntent.setAction("action.play");
        // action.play reaches play(false), so a tap respects the selected route.
        return PendingIntent.getService(context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createPauseIntent(Context context) {
        Intent pauseIntent = new Intent(context, AudioService.class);
        pauseIntent.setAction("action.pause");
        // action.pause reaches stopAudio(false, true): it pauses locally, or sends
        // KEYCODE_MEDIA_PAUSE on a remote route.
        return PendingIntent.getService(context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createExitIntent(Context context) {
        Intent exitIntent = new Intent(context, AudioService.class);
        exitIntent.setAction("action.exit");
        // action.exit reaches exit(), which stops playback, dismisses the notification, releases
        // the player and stops the service.
        return PendingIntent.getService(context, 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createNextIntent(Context context) {
        Intent nextIntent = new Intent(context, AudioService.class);
        nextIntent.setAction("action.next");
        // action.next reaches skipNext, which plays or only prepares the next item depending on
        // the paused and failure state.
        return PendingIntent.getService(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createPreviousIntent(Context context) {
        Intent previousIntent = new Intent(context, AudioService.class);
        previousIntent.setAction("action.prev");
        // action.prev reaches skipPrevious, which on a remote route forwards
        // KEYCODE_MEDIA_PREVIOUS.
        return PendingIntent.getService(context, 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    boolean idle = false;
    boolean pendingFlagI = false;
    boolean pendingFlagJ = false;
    boolean pendingFlagK = false;
    boolean pendingFlagL = false;
}
