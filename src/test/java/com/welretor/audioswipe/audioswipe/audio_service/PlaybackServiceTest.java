/*
 * Tests the playback service through everything that drives it: notification buttons, the
 * home-screen widget, media-button broadcasts, media session keys, boot, headset removal, audio
 * focus changes, track completion and an emptied queue. start() installs a three-track library
 * with chosen lengths and opens the main screen, and player() reaches the service's
 * AudioController. wait() moves the main looper's clock forward so that delayed work and simulated
 * playback happen. After each test the service is destroyed and the database helper's static
 * instance is reset.
 */
package com.welretor.audioswipe.audioswipe.audio_service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.view.KeyEvent;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.SplashActivity;
import com.welretor.audioswipe.audioswipe.AudioSwipeWidgetProvider;
import com.welretor.audioswipe.audioswipe.audio_player.AudioController;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.media_router.MediaButtonMonitorService;
import com.welretor.audioswipe.media_router.MediaButtonReceiver;
import com.welretor.audioswipe.models.AudioItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.audio.db.DatabaseHelper;

import host.AppHost;
import host.HostMediaSessions;
import host.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback service's jobs, each started by what the system or the user sends it. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(RuntimeEnvironment.getApplication());
    /**
     * The screen opened by start(), kept so tests can read its visible texts.
     */
    private Activity main;

    /**
     * Each spec is artist/album/title/ followed by a length in seconds. With no arguments every
     * track is 60 s; otherwise the i-th argument goes to the i-th spec, e.g. start(3, 4, 5) makes
     * Morning 3 s, Noon 4 s and Evening 5 s. Either none or at least three values are needed,
     * since one or two would throw ArrayIndexOutOfBoundsException.
     */
    private void start(int... seconds) throws Exception {
        String[] specs = {"Alpha Band/First Light/01 Morning/", "Alpha Band/First Light/02 Noon/", "Beta Duo/Night Songs/01 Evening/"};
        for (int i = 0; i < specs.length; i++) {
            specs[i] += seconds.length > 0 ? seconds[i] : 60;
        }
        host.installMusic(TestMusic.library(folder.newFolder(), specs));
        main = host.startMainScreen();
    }

    @After
    public void closeApp() {
        host.destroyService();
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null); // the play counts of this test's app
    }

    private AudioController player() {
        // The player is read straight from the service's mPlayer field.
        return host.service().mPlayer;
    }

    private static void wait(int ms) {
        // Runs the main looper forward by ms, executing every task that falls due in that time.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String current() {
        return AudioLibrary.getInstance().getCurrentAudioItem().getTitle();
    }

    private Notification notification() {
        // 100 is the id the notification is read under; the shadow gives null if nothing was
        // posted there.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100);
    }

    /**
     * Finds a button by its title text and fails the test if no button has that title.
     */
    private static PendingIntent action(Notification n, String title) {
        for (Notification.Action a : n.actions) {
            if (a.title.toString().equals(title)) {
                return a.actionIntent;
            }
        }
        throw new AssertionError("no " + title + " button");
    }

    /**
     * Joins the button titles in order, e.g. "Previous Play Next Close"; trim drops the trailing
     * space.
     */
    private static String titles(Notification n) {
        StringBuilder b = new StringBuilder();
        for (Notification.Action a : n.actions) {
            b.append(a.title).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void notificationShowsTheTrackWithButtonsThatDriveThePlayer() throws Exception {
        start();
        Notification paused = notification();
        // Paused, the notification offers Play; playing, it offers Pause, so the titles reveal the
        // state.
        assertEquals("Previous Play Next Close", titles(paused));
        assertEquals(current(), paused.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // send() fires the button's PendingIntent as a tap would, and the wait lets the service
        // handle it.
        action(paused, "Play").send();
        wait(100);
        assertTrue(player().isPlaying());
        assertEquals("Previous Pause Next Close", titles(notification()));
        String before = current();
        action(notification(), "Next").send();
        wait(100);
        assertFalse(before.equals(current()));
        assertEquals(current(), notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        action(notification(), "Previous").send();
        wait(100);
        assertEquals(before, current());
        action(notification(), "Pause").send();
        wait(100);
        assertFalse(player().isPlaying());
        // Tapping the notification body opens the splash screen.
        notification().contentIntent.send();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        action(notification(), "Close").send();
        wait(100);
        // Close must make the service stop itself.
        assertTrue(shadowOf(host.service()).isStoppedBySelf());
    }

    @Test
    public void widgetShowsThePlayStateAndItsButtonsDriveThePlayer() throws Exception {
        // The widget is placed before start(), so its view can be read as soon as the app is up.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AudioSwipeWidgetProvider.class, R.layout.play_widget_layout);
        start();
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertNotNull("paused: a play button", widget.findViewById(R.id.btnPlay));
        widget.findViewById(R.id.btnPlay).performClick();
        // Clicks reach the service as start requests, which deliverServiceStarts hands over before
        // the checks.
        host.deliverServiceStarts();
        assertTrue(player().isPlaying());
        // The widget view is read again after each change, since the play button is replaced by a
        // pause button.
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertNotNull("playing: a pause button", widget.findViewById(R.id.btnPause));
        String before = current();
        widget.findViewById(R.id.btnSkipNext).performClick();
        host.deliverServiceStarts();
        assertFalse(before.equals(current()));
        widget.findViewById(R.id.btnSkipPrevious).performClick();
        host.deliverServiceStarts();
        assertEquals(before, current());
        widget.findViewById(R.id.btnPause).performClick();
        host.deliverServiceStarts();
        assertFalse(player().isPlaying());
        assertNotNull(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.btnPlay));
    }

    @Test
    public void mediaKeysReachThePlayerThroughItsReceiverAndItsSession() throws Exception {
        start();
        // An explicit broadcast to the app's receiver carrying a key-down event, as the system
        // sends it.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        wait(10);
        assertTrue(player().isPlaying());
        String before = current();
        // Keys sent through the media session change the current track before the next line, with
        // no wait.
        HostMediaSessions.pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertFalse(before.equals(current()));
        HostMediaSessions.pressMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(before, current());
        HostMediaSessions.pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        wait(500);
        assertFalse(player().isPlaying());
    }

    @Test
    public void afterBootWithRoutingOnTheMonitorServiceRegistersTheAppsMediaButtonReceiver() throws Exception {
        // Routing off first: a boot broadcast restricted to this package must start no monitor.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_enable_media_routing", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        wait(10);
        assertNull("routing off: no monitor", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_enable_media_routing", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        wait(10);
        Intent monitor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaButtonMonitorService.class.getName(), monitor.getComponent().getClassName());
        // The recorded start is not run by itself, so the monitor service is built and started by
        // hand with start id 1.
        Robolectric.buildService(MediaButtonMonitorService.class, monitor).create().startCommand(0, 1);
        // The first media session's button receiver must wrap an intent for the app's
        // MediaButtonReceiver.
        PendingIntent registered = HostMediaSessions.sessions().get(0).mediaButtonReceiver;
        assertEquals(MediaButtonReceiver.class.getName(), shadowOf(registered).getSavedIntent().getComponent().getClassName());
    }

    /** A media key given to the app's media button receiver, as the system does. */
    private void key(int keyCode) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        // The wait lets the receiver and the service act on the key.
        wait(10);
    }

    private void play() {
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        // Every caller then proceeds from a track that is known to be playing.
        assertTrue(player().isPlaying());
    }

    @Test
    public void unpluggingTheHeadsetPausesAndTellsTheUser() throws Exception {
        start();
        play();
        // The broadcast the system sends when an audio output such as a headset is removed.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        wait(10);
        assertFalse(player().isPlaying());
        // The media session must report paused as well, not only the player.
        assertEquals(PlaybackState.STATE_PAUSED, HostMediaSessions.sessions().get(0).playbackState.getState());
        assertEquals(app.getString(R.string.audio_source_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioFocusDuckPausesUntilRegainedWhileALossStaysPaused() throws Exception {
        start();
        play();
        // The listener from the last focus request the app made when playback started.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A transient, duckable loss pauses, and regaining focus resumes; after a permanent loss,
        // regaining focus leaves playback paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        wait(10);
        assertFalse(player().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        wait(10);
        assertTrue(player().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        wait(10);
        assertFalse(player().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        wait(10);
        assertFalse(player().isPlaying());
    }

    @Test
    public void aFinishedTrackIsCountedAndTheNextFollowsWithoutAGap() throws Exception {
        // Every track lasts 3 s, so the 3.5 s wait below lets the first one finish.
        start(3, 3, 3);
        long first = AudioLibrary.getInstance().getCurrentAudioItem().getId();
        play();
        // Starting playback marks the track as recently played, but only a finished track counts
        // as most played.
        assertEquals(Collections.singletonList(first), DatabaseHelper.getInstance(app).getRecentlyPlayedAudioIds(1));
        assertTrue(DatabaseHelper.getInstance(app).getMostPlayedAudioIds(10).isEmpty());
        wait(3500);
        assertTrue("the next track plays", player().isPlaying());
        assertFalse(first == AudioLibrary.getInstance().getCurrentAudioItem().getId());
        assertEquals(current(), notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // After completion the first track is the only most-played one, and the track now playing
        // is the most recent.
        assertEquals(Collections.singletonList(first), DatabaseHelper.getInstance(app).getMostPlayedAudioIds(10));
        assertEquals(Collections.singletonList(AudioLibrary.getInstance().getCurrentAudioItem().getId()),
                DatabaseHelper.getInstance(app).getRecentlyPlayedAudioIds(1));
    }

    @Test
    public void theTrackSkippedToIsCountedWhenItFinishes() throws Exception {
        // The first two tracks last 3 s and the third 60 s; after skipping to the second, a 3.5 s
        // wait lets it finish. Only the track skipped to is counted, not the one skipped from.
        start(3, 3, 60);
        play();
        HostMediaSessions.pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        long skippedTo = AudioLibrary.getInstance().getCurrentAudioItem().getId();
        wait(3500);
        assertEquals(Collections.singletonList(skippedTo), DatabaseHelper.getInstance(app).getMostPlayedAudioIds(10));
    }

    @Test
    public void skippingWhilePausedShowsEachTracksOwnLength() throws Exception {
        start(3, 4, 5); // the queue runs Evening (5 s), Morning (3 s), Noon (4 s)
        play();
        // Pausing first means the skips below happen while paused.
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        // From Evening, previous wraps to Noon, then next goes to Evening and next to Morning,
        // whose 3 s must show as 00:03.
        HostMediaSessions.pressMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        HostMediaSessions.pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        HostMediaSessions.pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Morning", current());
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains("00:03"));
    }

    @Test
    public void theTrackSkippedBackToIsOpenedByItsContentUri() throws Exception {
        start(); // the queue runs Evening, Morning, Noon
        // Only each track's file path is made to fail, so playing after the skip works only if the
        // track is opened from another source.
        for (AudioItem item : AudioLibrary.getInstance().getQueue()) {
            // As on Android 10: the app reads shared music through the media library's Uris, not by file path.
            ShadowMediaPlayer.addException(DataSource.toDataSource(item.getPath()), new IOException("EACCES (Permission denied)"));
        }
        play();
        HostMediaSessions.pressMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // Previous from the first track in the queue wraps to the last one.
        assertEquals("Noon", current());
        assertTrue(player().isPlaying());
    }

    @Test
    public void playAfterStopPlaysTheStoppedTrack() throws Exception {
        start();
        play();
        String stopped = current();
        // After a stop, play must restart the same track rather than move on.
        key(KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(player().isPlaying());
        play();
        assertEquals(stopped, current());
    }

    @Test
    public void aMediaKeyAfterTheAppClosedStartsThePlayerWithIt() throws Exception {
        start();
        // The service is gone before the key arrives, so the receiver must bring it back.
        host.destroyService();
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        host.deliverServiceStarts();
        assertTrue(player().isPlaying());
    }

    @Test
    public void anEmptyLibraryShowsNoAudioQueued() throws Exception {
        // An empty folder gives a library with no tracks.
        host.installMusic(folder.newFolder());
        main = host.startMainScreen();
        String none = app.getString(R.string.no_audio_queued);
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains(none));
        // With nothing queued, the notification keeps only its Close button and the no-audio text
        // as its title.
        assertEquals("Close", titles(notification()));
        assertEquals(none, notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        wait(10);
        // Play with nothing queued shows the same text as a toast and does not start the player.
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        assertFalse(player().isPlaying());
    }

    @Test
    public void clearingTheQueueShowsTheEmptyNotification() throws Exception {
        start();
        play();
        // Clearing the queue while playing must stop playback and rebuild the notification as
        // empty.
        AudioLibrary.getInstance().clearQueue();
        wait(10);
        assertFalse(player().isPlaying());
        Notification empty = notification();
        assertEquals(app.getString(R.string.no_audio_queued), empty.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Close", titles(empty));
    }
}
