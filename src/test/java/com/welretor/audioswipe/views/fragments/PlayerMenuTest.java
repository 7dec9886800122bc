/*
 * Robolectric tests that drive the player screen's toolbar menu through its sleep timer and
 * rotation lock entries. They check the toolbar subtitle, which menu items are visible, the media
 * session's playback state, toasts and the saved preference. Each test starts from startThePlayer,
 * which installs three tracks and opens the main screen. Time is moved forward by idling the main
 * looper, but the time picker reads the wall clock in whole minutes, so the helpers first wait out
 * the last seconds of a minute. rotate rebuilds the activity, and the test then reads the new
 * instance's menu rather than the stored one.
 */
package com.welretor.audioswipe.views.fragments;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;

import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Calendar;

import app.ui.helpers.SleepTimerHelper;
import host.AppHost;
import host.HostMediaSessions;
import host.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's menu: the sleep timer and the rotation lock. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {

    /**
     * Gives each test a fresh folder for its music, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(app);
    /**
     * Both are set in startThePlayer. menu belongs to this first activity, so after rotate the
     * test must read the recreated activity's toolbar menu instead.
     */
    private BaseActivity main;
    private Menu menu;

    @Before
    public void startThePlayer() throws Exception {
        // The music is installed before the main screen starts, so the screen opens with the three
        // tracks already present.
        host.installMusic(TestMusic.threeTracks(folder.newFolder()));
        main = (BaseActivity) host.startMainScreen();
        menu = main.getToolbar().getMenu();
    }

    @Test
    public void sleepTimerCountsDownAndPausesPlaybackWhenTheClockPassesIt() throws Exception {
        // Playback has to be running first, because the timer's effect is checked as a change from
        // playing to paused.
        playing();
        // Called before inTenMinutes is taken so that the test's minute and the picker's minute
        // cannot fall on either side of a minute boundary.
        awayFromTheMinutesEnd();
        Calendar inTenMinutes = Calendar.getInstance();
        inTenMinutes.add(Calendar.MINUTE, 10);
        TimePickerDialog picker = openTimePicker();
        assertEquals("the picker opens ten minutes ahead", inTenMinutes.get(Calendar.MINUTE),
                shadowOf(picker).getMinute());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        int start = secondsLeft();
        // The picker keeps whole minutes, so the target is the start of the minute ten ahead. At
        // 12:00:30 the target is 12:10:00, giving 570 seconds. Because the clock is never at
        // second 58 or 59 here, the value stays within 542 to 600, inside these bounds.
        assertTrue(subtitle(), start > 8 * 60 && start <= 10 * 60);
        assertSleepMenu(true);

        passTime(Duration.ofMinutes(2));
        // Two minutes of looper time should remove 120 seconds, with one second of slack for
        // rounding in the subtitle.
        assertEquals("the subtitle counts down", start - 120, secondsLeft(), 1);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());

        // Eleven minutes in total passes the target, which was at most ten minutes ahead.
        passTime(Duration.ofMinutes(9));
        // Pending service starts are delivered before the state is read, so the pause can reach
        // the player.
        host.deliverServiceStarts();
        assertEquals("playback is paused when the time passes", PlaybackStateCompat.STATE_PAUSED, playbackState());
        assertEquals("Sleep timer finished", ShadowToast.getTextOfLatestToast());
        assertEquals("", subtitle());
        assertSleepMenu(false);
    }

    @Test
    public void sleepTimerPausesPlaybackWhileThePlayerScreenIsStopped() throws Exception {
        playing();
        setTimer(10);
        // The screen is stopped before time passes, so the pause must happen without a started
        // activity. For that reason the state is read from the host's media session rather than
        // through the activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        passTime(Duration.ofMinutes(11));
        host.deliverServiceStarts();
        assertEquals(PlaybackState.STATE_PAUSED, HostMediaSessions.sessions().get(0).playbackState.getState());
    }

    @Test
    public void stopSleepTimerCancelsTheCountdown() throws Exception {
        playing();
        setTimer(10);
        // performIdentifierAction returns true only if the menu handled the item.
        assertTrue(menu.performIdentifierAction(R.id.menu_stop_sleep_timer, 0));
        AppHost.idle();
        assertEquals("", subtitle());
        assertSleepMenu(false);
        // Time moves past the cancelled target to show that nothing fires later.
        passTime(Duration.ofMinutes(11));
        assertEquals("a cancelled timer pauses nothing", PlaybackStateCompat.STATE_PLAYING, playbackState());
    }

    @Test
    public void theCurrentTimeIsRefusedAndAnEarlierTimeMeansTomorrow() throws Exception {
        // Zero minutes picks the current minute, which is refused with a toast and leaves the
        // timer off.
        setTimer(0);
        assertEquals("Please choose a time in the future", ShadowToast.getTextOfLatestToast());
        assertFalse(SleepTimerHelper.isRunning());
        assertSleepMenu(false);

        setTimer(-2);
        // Two minutes earlier is read as tomorrow. At 12:00:30 the target is 11:58:00 the next
        // day, 23:57:30 away, which is above 23:57:00. Even at second 57 it is 23:57:03 away.
        assertTrue(subtitle(), secondsLeft() > 23 * 3600 + 57 * 60);
        assertSleepMenu(true);
        // Stopping here keeps the timer from running on after this test.
        assertTrue(menu.performIdentifierAction(R.id.menu_stop_sleep_timer, 0));
    }

    @Test
    public void exitingWithARunningTimerStopsIt() throws Exception {
        setTimer(10);
        // Exit is chosen while the timer set just above is still running.
        assertTrue(menu.performIdentifierAction(R.id.menu_exit, 0));
        AppHost.idle();
        assertFalse(SleepTimerHelper.isRunning());
    }

    @Test
    public void rotationLockHoldsAcrossARotationAndUnlocks() throws Exception {
        assertFalse(menu.findItem(R.id.menu_lock_rotation).isChecked());
        assertTrue(menu.performIdentifierAction(R.id.menu_lock_rotation, 0));
        // Checking the item locks the orientation to the current one.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, main.getRequestedOrientation());
        assertTrue(menu.findItem(R.id.menu_lock_rotation).isChecked());

        BaseActivity rotated = rotate(main);
        // Recreation must give a new instance, or the later checks would only re-read the old
        // activity.
        assertNotSame(main, rotated);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, rotated.getRequestedOrientation());
        Menu rotatedMenu = rotated.getToolbar().getMenu();
        assertTrue(rotatedMenu.findItem(R.id.menu_lock_rotation).isChecked());

        assertTrue(rotatedMenu.performIdentifierAction(R.id.menu_lock_rotation, 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, rotated.getRequestedOrientation());
        assertFalse(rotatedMenu.findItem(R.id.menu_lock_rotation).isChecked());
        // The default of true makes a missing key fail, so the test proves an explicit false was
        // written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ROTATION_LOCK", true));
    }

    /** Player menu "start sleep timer": the picker that opens. */
    private TimePickerDialog openTimePicker() {
        assertTrue(menu.performIdentifierAction(R.id.menu_start_sleep_timer, 0));
        // Idling lets the menu action show its dialog before it is looked up.
        AppHost.idle();
        // The latest dialog is assumed to be the time picker the menu just opened.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        return picker;
    }

    /** Sets the timer to the wall clock's time plus the given minutes, as the user turns the picker. */
    private void setTimer(int minutesFromNow) throws InterruptedException {
        awayFromTheMinutesEnd();
        TimePickerDialog picker = openTimePicker();
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutesFromNow);
        // Calendar.add rolls past midnight, so at 23:59 adding 2 minutes picks 00:01.
        picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /** The picker works in whole minutes of the wall clock: the test's minute must be the app's. */
    private static void awayFromTheMinutesEnd() throws InterruptedException {
        // At second 58 or later the 2.5 second sleep moves into the next minute. For example,
        // 12:00:58 becomes 12:01:00.5, leaving enough of the minute for the picker and the app to
        // agree.
        if (Calendar.getInstance().get(Calendar.SECOND) >= 58) {
            Thread.sleep(2500);
        }
    }

    private void assertSleepMenu(boolean running) {
        // The start item is shown exactly when no timer runs, and the stop item exactly when one
        // does.
        assertEquals(!running, menu.findItem(R.id.menu_start_sleep_timer).isVisible());
        assertEquals(running, menu.findItem(R.id.menu_stop_sleep_timer).isVisible());
    }

    private String subtitle() {
        CharSequence subtitle = main.getSupportActionBar().getSubtitle();
        // A missing subtitle reads as "", so tests can compare it with an empty string.
        return subtitle == null ? "" : subtitle.toString();
    }

    /** The seconds in the subtitle "Sleeping in [h:]mm:ss". */
    private int secondsLeft() {
        String text = subtitle();
        assertTrue(text, text.startsWith("Sleeping in "));
        int seconds = 0;
        // Each colon-separated part shifts the total by 60. "1:02:03" gives ((1×60)+2)×60+3 =
        // 3723, and "09:30" gives 570.
        for (String part : text.substring("Sleeping in ".length()).split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part);
        }
        return seconds;
    }

    private static void passTime(Duration duration) {
        // Advances Robolectric's clock and runs every main looper task that falls due within the
        // duration.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void playing() throws Exception {
        // Play goes through the activity's media controller, the same path the player's controls
        // use.
        MediaControllerCompat.getMediaController(main).getTransportControls().play();
        AppHost.idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());
    }

    private int playbackState() {
        return MediaControllerCompat.getMediaController(main).getPlaybackState().getState();
    }

    /** Turns the phone: the activity is made again in landscape, as the system does on a rotation. */
    private BaseActivity rotate(BaseActivity activity) {
        // A one-element array lets the anonymous callback hand the new activity back.
        BaseActivity[] made = new BaseActivity[1];
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) {
                // Records the BaseActivity created by recreate. This stays null if none is made,
                // and then the caller gets null.
                if (a instanceof BaseActivity) made[0] = (BaseActivity) a;
            }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        // Switches the resource qualifiers to landscape before recreating, as a real rotation
        // changes the configuration.
        RuntimeEnvironment.setQualifiers("+land");
        activity.recreate();
        AppHost.idle();
        return made[0];
    }
}
