/*
 * Tests the swipe-limited trial on the player screen. Each left swipe over the player fragment
 * takes one from a count kept in default shared preferences and shown in the toolbar subtitle.
 * Reaching zero writes a marker file in the shared Music directory, shows a toast and opens a
 * non-cancelable upgrade dialog. Tests preset the count through startWithSwipesLeft and simulate
 * swipes with raw touch events. The marker outlives cleared app data, and a rewarded advert handed
 * to the activity's advert listener restores swipes and removes it.
 */
package com.welretor.audioswipe.activities;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.reward.RewardItem;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.views.fragments.AudioControlFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import app.ads.VideoAdvert;
import host.AppHost;
import host.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trial: swipes on the player use it up, its end is recorded and asks for an upgrade, an advert extends it. */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(RuntimeEnvironment.getApplication());

    @Before
    public void phoneWithSharedStorage() throws Exception {
        // Shared storage is reported as mounted so that the app can write its marker under the
        // public Music directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host.installMusic(TestMusic.threeTracks(folder.newFolder()));
    }

    private AudioSwipeActivity startWithSwipesLeft(int swipes) {
        // commit rather than apply, so the count is stored before the screen starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("TRIAL_SWIPES", swipes).commit();
        return (AudioSwipeActivity) host.startMainScreen();
    }

    private static File trackerFile() {
        // The path at which the tests expect the ended-trial marker.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), ".as_tf");
    }

    private static View player(AudioSwipeActivity activity) {
        // The player fragment's view is the surface that swipes are sent to; the test fails at
        // once if no such fragment is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AudioControlFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no player");
    }

    private static void touch(View view, int action, long down, long at, float x) {
        // Arguments are downTime, eventTime, action, x, y and metaState; y is held at 400 so only
        // x moves.
        MotionEvent event = MotionEvent.obtain(down, at, action, x, 400, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Sends one leftward drag of 300 px in 60 ms: down at x 450, moves to 350 and 250, and up at
     * 150, 20 ms apart. All events share one down time so they form a single gesture, and the
     * looper is idled so the app reacts before any assert.
     */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, t, 450);
        touch(view, MotionEvent.ACTION_MOVE, t, t + 20, 350);
        touch(view, MotionEvent.ACTION_MOVE, t, t + 40, 250);
        touch(view, MotionEvent.ACTION_UP, t, t + 60, 150);
        AppHost.idle();
    }

    private static String subtitle(AudioSwipeActivity activity) {
        CharSequence subtitle = activity.getSupportActionBar().getSubtitle();
        // A missing subtitle reads as "", so it can be compared as a string.
        return subtitle == null ? "" : subtitle.toString();
    }

    /** The upgrade dialog on screen, or null. */
    static Dialog upgradeDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.btnUpgrade) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void eachGestureUsesASwipeAndTheLastEndsTheTrial() {
        AudioSwipeActivity main = startWithSwipesLeft(2);
        assertEquals("2 swipes left", subtitle(main));

        swipeLeft(player(main));
        assertEquals("1 swipes left", subtitle(main));
        // At one swipe left the trial has not ended, so no marker exists yet.
        assertFalse(trackerFile().exists());

        swipeLeft(player(main));
        assertTrue("the ended trial is recorded on shared storage", trackerFile().exists());
        assertEquals(app.getString(R.string.trial_expired), ShadowToast.getTextOfLatestToast());
        Dialog dialog = upgradeDialog();
        assertNotNull("the upgrade dialog shows", dialog);
        // The ended-trial dialog cannot be dismissed, and its close icon is gone.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.ivClose).getVisibility());

        // A swipe with none left keeps the count at 0 rather than going below it; the default of
        // -1 would show a missing key.
        swipeLeft(player(main));
        assertEquals("no swipe is left to use", 0,
                PreferenceManager.getDefaultSharedPreferences(app).getInt("TRIAL_SWIPES", -1));

        // The app's data is cleared, as by a reinstall: the record on shared storage still ends the trial.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // Clearing preferences leaves no count stored, yet the marker ends the trial: the subtitle
        // is empty and an upgrade dialog opens. The first dialog is no longer showing, so the one
        // found is new.
        AudioSwipeActivity again = (AudioSwipeActivity) host.startMainScreen();
        assertEquals("", subtitle(again));
        assertFalse(dialog.isShowing());
        assertNotNull(upgradeDialog());
    }

    @Test
    public void aRewardedAdvertExtendsTheEndedTrial() throws Exception {
        // A count of zero at start opens straight on the upgrade dialog, with the marker already
        // written.
        AudioSwipeActivity main = startWithSwipesLeft(0);
        Dialog dialog = upgradeDialog();
        assertNotNull("an ended trial opens on the upgrade dialog", dialog);
        assertTrue(trackerFile().exists());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real connection is saved so it can be restored after a spell with no network.
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // With no active network, extending only shows the check-network toast.
        dialog.findViewById(R.id.btnExtendTrial).performClick();
        assertEquals(app.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(connected);
        dialog.findViewById(R.id.btnExtendTrial).performClick();
        // Connected, but no advert loads under the test, so a failure toast shows and the dialog
        // stays open.
        AppHost.idle();
        assertEquals("no advert is loaded", "Failed to load. Please check your internet connection.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The ad network rewards a watched video through the listener it was given.
        Field field = BaseActivity.class.getDeclaredField("adManager");
        field.setAccessible(true);
        ((VideoAdvert) field.get(main)).onRewarded(new RewardItem() {
            @Override public String getType() {
                return "swipes";
            }

            @Override public int getAmount() {
                return 5;
            }
        });
        AppHost.idle();
        assertEquals("5 swipes left", subtitle(main));
        assertFalse(dialog.isShowing());
        assertFalse(trackerFile().exists());
    }
}
