/*
 * Robolectric tests that perform gestures on the player fragment's view and check the result where
 * the service keeps it. That means the host media session's playback state, AudioLibrary's current
 * item and order, the music stream volume, the activity window, the trial-swipe count, the
 * MediaStore favourites playlist and the started activities. start() seeds preferences, installs a
 * fixed three-track library, starts the main screen and finds the AudioControlFragment's view.
 * Every gesture helper then sends synthetic MotionEvents to that view and advances the main
 * looper's clock, so tap, double-tap and long-press timing resolves. closeApp stops the service
 * and clears the process-wide full-screen flag after each test.
 */
package com.welretor.audioswipe.views.fragments;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.AudioSwipeActivity;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.activities.DashboardActivity;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.audioswipe.audio_service.AudioServiceController;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.media_route.MediaRoute;

import app.settings.prefs.SortPreferences;
import app.settings.prefs.TrialPreferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.AppHost;
import host.HostMediaSessions;
import host.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gestures on the player screen and the player's menu, each checked in the service it drives. */
@RunWith(RobolectricTestRunner.class)
public class PlayerGestureTest {

    /**
     * Gives each test a fresh directory for its music files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(RuntimeEnvironment.getApplication());
    /**
     * main is the started main screen. player is the AudioControlFragment's root view; it stays
     * null if no such fragment is found, and then every gesture throws.
     */
    private Activity main;
    private View player;

    /**
     * Takes preference key/value pairs. "true" and "false" are stored as booleans and everything
     * else as strings, so numbers such as "15000" are kept as strings. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private void start(String... prefs) throws Exception {
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1].equals("true") || prefs[i + 1].equals("false")) {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(prefs[i], Boolean.parseBoolean(prefs[i + 1])).commit();
            } else {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString(prefs[i], prefs[i + 1]).commit();
            }
        }
        // Two tracks share the first path segment "Alpha Band" and one sits under "Beta Duo". The
        // queue and artist tests rely on this shape of three tracks and two artists.
        host.installMusic(TestMusic.library(folder.newFolder(), "Alpha Band/First Light/01 Morning/60",
                "Alpha Band/First Light/02 Noon/60", "Beta Duo/Night Songs/01 Evening/60"));
        main = host.startMainScreen();
        // If there were more than one AudioControlFragment, the last one's view would be kept.
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioControlFragment) {
                player = f.getView();
            }
        }
    }

    @After
    public void closeApp() {
        host.destroyService();
        Utils.setFullScreen(false); // a static of the app's process, which the next test's app would start without
    }

    /**
     * Advances the main looper's clock by ms and runs everything that falls due, so time-based
     * gesture detection sees the delay.
     */
    private static void wait(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * xy holds an x, y pair per finger, so the pointer count is half its length and pointer ids
     * run from 0 to n-1. Every event of one gesture gets the same down time while its event time
     * is now. Each event is recycled once dispatched.
     */
    private void touch(int action, long down, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Meta state and button state are 0, x and y precision are 1, and device id, edge flags,
        // source and flags are 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        player.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the player the given number of times, holding each touch for the given time. */
    private void press(int times, int holdMs) {
        // Every touch lands at (150, 200) and is followed by a 60 ms gap, so press(2, 20) makes
        // two quick taps.
        for (int i = 0; i < times; i++) {
            long t = SystemClock.uptimeMillis();
            touch(MotionEvent.ACTION_DOWN, t, 150, 200);
            wait(holdMs);
            touch(MotionEvent.ACTION_UP, t, 150, 200);
            wait(60);
        }
        // The final 400 ms lets a pending tap-or-double-tap decision run out, so a single tap has
        // taken effect before the caller asserts.
        wait(400);
    }

    private void tap() {
        press(1, 50);
    }

    private void longPress() {
        // A 1000 ms hold is well past the platform's long-press timeout.
        press(1, 1000);
    }

    private void swipe(float dx, float dy) {
        // Moves in four even steps 10 ms apart, then lifts at the end point. For dx = -200 the
        // moves go from x 150 to 100, 50, 0 and -50. A negative dy is upward.
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 150, 200);
        for (int i = 1; i <= 4; i++) {
            wait(10);
            touch(MotionEvent.ACTION_MOVE, t, 150 + dx * i / 4, 200 + dy * i / 4);
        }
        touch(MotionEvent.ACTION_UP, t, 150 + dx, 200 + dy);
        wait(100);
    }

    private void twoFingerSwipe(float dx) {
        // Finger 0 goes down at (100, 200), then finger 1 at (200, 200) as pointer index 1;
        // shifting 1 by ACTION_POINTER_INDEX_SHIFT puts that index into the action. Both fingers
        // move by dx in one event, and finger 1 lifts before finger 0.
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 100, 200);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, 100, 200, 200, 200);
        wait(50);
        touch(MotionEvent.ACTION_MOVE, t, 100 + dx, 200, 200 + dx, 200);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, 100 + dx, 200, 200 + dx, 200);
        touch(MotionEvent.ACTION_UP, t, 100 + dx, 200);
        wait(100);
    }

    private static int state() {
        // Reads the first session registered with the host. A session with no state yet counts as
        // STATE_NONE.
        PlaybackState s = HostMediaSessions.sessions().get(0).playbackState;
        return s == null ? PlaybackState.STATE_NONE : s.getState();
    }

    private static String current() {
        return AudioLibrary.getInstance().getCurrentAudioItem().getTitle();
    }

    private static String artist() {
        return AudioLibrary.getInstance().getCurrentAudioItem().getArtist();
    }

    private int volume() {
        return app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void singleTapPlaysAndPausesTheCurrentTrack() throws Exception {
        start();
        // The first tap starts the current track and the second pauses it.
        tap();
        assertEquals(PlaybackState.STATE_PLAYING, state());
        tap();
        assertEquals(PlaybackState.STATE_PAUSED, state());
    }

    @Test
    public void swipeLeftAndRightMoveToTheNextAndPreviousTrack() throws Exception {
        start();
        List<String> queue = new ArrayList<>();
        // Titles are taken in queue order before any gesture, and the index math below wraps over
        // exactly three tracks.
        AudioLibrary.getInstance().getAudioList().forEach(i -> queue.add(i.getTitle()));
        int index = AudioLibrary.getInstance().getAudioIndex();
        // Swiping left moves forward one, for example from index 0 to 1. Two right swipes then go
        // back past the start to index 2, which is (index + 2) % 3 from any start.
        swipe(-200, 0);
        assertEquals(queue.get((index + 1) % 3), current());
        swipe(200, 0);
        swipe(200, 0);
        assertEquals(queue.get((index + 2) % 3), current());
    }

    @Test
    public void swipeUpAndDownChangeTheVolumeByTheAdjustmentAmount() throws Exception {
        start();
        // Starting at 7 keeps a step of 2 either way away from both ends: 7 → 9 → 7 → 5.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        int before = volume();
        swipe(0, -200);
        assertEquals(before + 2, volume());
        swipe(0, 200);
        swipe(0, 200);
        assertEquals(before - 2, volume());
    }

    private float brightness() {
        return main.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void longPressTogglesTheDarkDimmedFullScreenView() throws Exception {
        // With both options on, the long press should darken, tint and dim. Brightness is read
        // from the window's layout attributes, where 0 means dimmed.
        start("checkbox_dim_full_screen", "true", "checkbox_dark_full_screen", "true");
        float normal = brightness();
        longPress();
        assertTrue(((BaseActivity) main).isFullScreen());
        assertTrue(((AudioSwipeActivity) main).isInDarkScreenMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.screenTint).getVisibility());
        assertEquals("dimmed", 0f, brightness(), 0f);
        longPress();
        assertFalse(((BaseActivity) main).isFullScreen());
        assertEquals(View.GONE, main.findViewById(R.id.screenTint).getVisibility());
        assertEquals(normal, brightness(), 0f);
    }

    @Test
    public void fullScreenIsEnteredAgainWhenTheScreenTurnsBackOn() throws Exception {
        start();
        float normal = brightness();
        longPress();
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        // The order is screen off, pause, screen on, resume, as when the screen is switched off
        // and on again. Full screen must survive this with navigation still hidden.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        wait(10);
        phone.callActivityOnPause(main);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        wait(10);
        phone.callActivityOnResume(main);
        wait(100);
        assertTrue(((BaseActivity) main).isFullScreen());
        // Masks to the HIDE_NAVIGATION bit so that other system UI flags don't affect the check.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                main.findViewById(R.id.parentView).getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        longPress();
        assertEquals("the brightness from before the full screen", normal, brightness(), 0f);
    }

    private static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {from, (from + to) / 2, to, to};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, actions[i], bar.getWidth() * xs[i], y, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void menuExitStopsThePlayerAndMenuDashboardOpensTheDashboard() throws Exception {
        start();
        // The dashboard entry's started activity is read from the application. The exit entry
        // should make the service stop itself after a short idle.
        shadowOf(main).clickMenuItem(R.id.menu_dashboard_mode);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_exit);
        wait(10);
        assertTrue(shadowOf(host.service()).isStoppedBySelf());
    }

    @Test
    public void twoFingerSwipesMoveToAnotherArtist() throws Exception {
        start();
        // With only two artists, left and right swipes alternate between them. The second right
        // swipe wraps to the other artist, and the test expects that artist's first track to be
        // Morning.
        String first = artist();
        twoFingerSwipe(-200);
        assertNotEquals(first, artist());
        twoFingerSwipe(200);
        assertEquals(first, artist());
        twoFingerSwipe(200);
        assertEquals("the previous artist's first track", "Morning", current());
    }

    @Test
    public void eachHandledGestureUsesATrialSwipe() throws Exception {
        start();
        // Read before any gesture: a tap and a swipe cost one each, while the double tap, with no
        // action assigned, costs nothing.
        int before = trialSwipes();
        tap();
        swipe(-200, 0);
        assertEquals(before - 2, trialSwipes());
        press(2, 20);
        assertEquals("double tap does nothing by default", before - 2, trialSwipes());
    }

    private int trialSwipes() {
        return TrialPreferences.getTrialSwipes(app);
    }

    private String positionText() {
        return ((TextView) player.findViewById(R.id.tvAudioPosition)).getText().toString();
    }

    @Test
    public void gesturesChosenInTheSettingsFastForwardAndRewindByTheSkipAmount() throws Exception {
        // The skip amount is 15000 ms, i.e. 15 s. A forward skip plus the second of play puts the
        // position near 00:16, allowing 00:15 to 00:17. Skipping back 15 s from there leaves 00:00
        // to 00:03.
        start("control_swipe_up", "9", "control_swipe_down", "10", "audio_skip_amount", "15000");
        tap();
        swipe(0, -200);
        wait(1000);
        assertTrue(positionText(), positionText().matches("00:1[5-7]"));
        swipe(0, 200);
        wait(1000);
        assertTrue(positionText(), positionText().matches("00:0[0-3]"));
    }

    @Test
    public void gesturesChosenInTheSettingsShuffleTheQueueAndFavouriteTheTrack() throws Exception {
        start("control_double_tap", "11", "control_long_press", "12");
        // The double tap should set RANDOM order and restart at index 0. Each long press then
        // favourites the current track, once before and once after a swipe to the next track.
        press(2, 20);
        assertEquals(SortPreferences.SortOrder.RANDOM, AudioLibrary.getInstance().getSortType());
        assertEquals(0, AudioLibrary.getInstance().getAudioIndex());
        longPress();
        long id = AudioLibrary.getInstance().getCurrentAudioItem().getId();
        swipe(-200, 0);
        longPress();
        long next = AudioLibrary.getInstance().getCurrentAudioItem().getId();
        List<Long> favourites = new ArrayList<>();
        List<Long> playOrders = new ArrayList<>();
        // Finds the playlist named by the app's favourites string, then reads its members ordered
        // by PLAY_ORDER.
        try (Cursor p = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?",
                new String[]{app.getString(R.string.favourites)}, null)) {
            assertTrue("a favourites playlist", p.moveToFirst());
            try (Cursor m = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", p.getLong(0)),
                    new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                    null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
                while (m.moveToNext()) {
                    favourites.add(m.getLong(0));
                    playOrders.add(m.getLong(1));
                }
            }
        }
        // Both ids are expected in the order they were added, with play orders 0 and 1.
        assertEquals(List.of(id, next), favourites);
        assertEquals("the second favourite comes after the first", List.of(0L, 1L), playOrders);
    }

    @Test
    public void gesturesChosenInTheSettingsOpenTheDashboardAndExit() throws Exception {
        start("control_double_tap", "13", "control_long_press", "15");
        // The long press stops the service first, and the double tap must still open the dashboard
        // afterwards.
        longPress();
        assertTrue("the service stops", shadowOf(host.service()).isStoppedBySelf());
        press(2, 20);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void openRouteGestureOpensTheChosenPlayerApp() throws Exception {
        start("control_swipe_up", "14");
        swipe(0, -200);
        // With no other route chosen, the gesture only reports that the built-in player is open.
        assertEquals("the built-in player", app.getString(R.string.local_player_is_open), ShadowToast.getTextOfLatestToast());
        // An activity with a MAIN/LAUNCHER filter gives com.other.player something to launch.
        ComponentName other = new ComponentName("com.other.player", "com.other.player.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
        // Routes media buttons to the other package. The short wait lets the work posted by this
        // change run before the second swipe.
        AudioServiceController.getInstance().setMediaRoute(main,
                new MediaRoute("com.other.player", "com.other.player.MediaButtonReceiver", "Other Player"));
        wait(10);
        swipe(0, -200);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.other.player", opened.getComponent().getPackageName());
    }
}
