/*
 * Checks each general setting through the player feature it changes: skip and volume steps, the
 * tap gesture, dragging and pressing the progress bar, play on launch, and the tablet two-pane
 * settings layout. Most tests first set the single-tap gesture with choose, so that tapPlayer
 * performs the action whose amount is under test, and then close back to the player. Tracks here
 * last a minute, so positions such as 00:10 and 00:30 can show on the player.
 */
package com.welretor.audioswipe.views.fragments.standard.settings;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welretor.audioswipe.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import host.AppHost;
import host.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The general settings, each through the player feature it governs. */
public class GeneralSettingsFragmentTest extends SettingsScreenTest {

    /** Minute-long tracks, so that a seek shows. */
    @Override
    protected Activity startPlayer() throws Exception {
        // The last part of each path is the track length in seconds. At 60 here, half the bar is
        // 00:30.
        host.installMusic(TestMusic.library(folder.newFolder(), "Alpha Band/First Light/01 Morning/60",
                "Alpha Band/First Light/02 Noon/60", "Beta Duo/Night Songs/01 Evening/60"));
        return host.startMainScreen();
    }

    private static GeneralSettingsFragment openGeneral(Activity main) {
        return open(main, "General", GeneralSettingsFragment.class);
    }

    @Test
    public void opensFromThePlayerMenuWithItsPreferences() throws Exception {
        Activity main = startPlayer();
        openGeneral(main);
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("Skip amount", "Volume step", "Seek by dragging")));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onATabletTheChosenScreenShowsBesideTheCategories() throws Exception {
        Activity main = startPlayer();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        AppHost.idle();
        // On this wide landscape screen the category list and the first category show together
        // without a tap. Tapping another category replaces only the second screen.
        assertEquals("the first category", List.of("SettingsMenuFragment", "GeneralSettingsFragment"), fragments(main));
        assertTrue(AppHost.tapText(main, "Visual"));
        assertEquals(List.of("SettingsMenuFragment", "VisualSettingsFragment"), fragments(main));
        assertTrue(AppHost.visibleTexts(main).containsAll(List.of("General", "Visual", "Start in full screen")));
    }

    @Test
    public void skipAmountIsTheFastForwardStep() throws Exception {
        Activity main = startPlayer();
        GeneralSettingsFragment general = openGeneral(main);
        choose(general, "control_single_tap", "Fast-forward");
        choose(general, "audio_skip_amount", "10 seconds");
        close(main);
        // The tap fast-forwards from the start by the chosen step, so 00:00 plus 10 seconds shows
        // as 00:10.
        tapPlayer(main);
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains("00:10"));
    }

    @Test
    public void volumeStepIsTheVolumeUpStep() throws Exception {
        Activity main = startPlayer();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting at volume 2 makes the step measurable: one tap with a 5-step amount gives 2 + 5
        // = 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        GeneralSettingsFragment general = openGeneral(main);
        choose(general, "control_single_tap", "Volume up");
        choose(general, "audio_adjustment_amount", "5 steps");
        close(main);
        tapPlayer(main);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void gestureMapChoosesWhatATapDoes() throws Exception {
        Activity main = startPlayer();
        // The title is read before the change, because a single tap set to Next track must replace
        // it.
        String before = ((TextView) main.findViewById(R.id.tvTitleInformation)).getText().toString();
        choose(openGeneral(main), "control_single_tap", "Next track");
        close(main);
        tapPlayer(main);
        assertNotEquals("the tap skips to the next track",
                before, ((TextView) main.findViewById(R.id.tvTitleInformation)).getText().toString());
    }

    @Test
    public void progressBarCanBeDraggedOnlyWhenSelectable() throws Exception {
        Activity main = startPlayer();
        // The box starts checked, so this first click makes the bar unselectable and a drag from 0
        // to the middle must leave the time at 00:00. The second click below turns dragging back
        // on.
        openGeneral(main).findPreference("checkbox_audio_progress_selectable").performClick();
        close(main);
        SeekBar bar = main.findViewById(R.id.sbAudioProgress);
        touch(bar, 0, bar.getWidth() / 2f, 0);
        assertTrue(AppHost.visibleTexts(main).contains("00:00"));

        openGeneral(main).findPreference("checkbox_audio_progress_selectable").performClick();
        close(main);
        bar = main.findViewById(R.id.sbAudioProgress);
        touch(bar, 0, bar.getWidth() / 2f, 0);
        // With dragging back on, the same drag to half the bar must move the time off 00:00.
        assertTrue(AppHost.visibleTexts(main).toString(), !AppHost.visibleTexts(main).contains("00:00"));
    }

    @Test
    public void pressingTheThumbWithoutMovingItSeeksToWhereItIs() throws Exception {
        Activity main = startPlayer();
        // The single tap is set to Next track so that tapPlayer below changes track between the
        // two presses.
        choose(openGeneral(main), "control_single_tap", "Next track");
        close(main);
        MediaControllerCompat.getMediaController(main).getTransportControls().play();
        // Playback runs for 1.5 s so the position has moved before the press.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        SeekBar bar = main.findViewById(R.id.sbAudioProgress);
        // This is a press at the middle with no movement, and half of 60 s is 00:30.
        touch(bar, bar.getWidth() / 2f, bar.getWidth() / 2f, 0);
        assertTrue(AppHost.visibleTexts(main).contains("00:30"));
        tapPlayer(main);
        // A press at the very start must seek to 00:00, not return to the 00:30 of the earlier
        // press.
        touch(bar, 0, 0, 0);
        assertTrue("not back to the last drag's place", AppHost.visibleTexts(main).contains("00:00"));
    }

    @Test
    public void playOnLaunchStartsPlaybackWhenTheAppOpens() throws Exception {
        Activity main = startPlayer();
        PlaybackStateCompat state = MediaControllerCompat.getMediaController(main).getPlaybackState();
        // The state may be null before anything has played, which counts as not playing.
        assertTrue("not playing yet", state == null || state.getState() != PlaybackStateCompat.STATE_PLAYING);
        openGeneral(main).findPreference("checkbox_play_on_launch").performClick();
        close(main);
        // A second start of the main screen reads the saved setting and must already be playing.
        Activity again = host.startMainScreen();
        assertEquals(PlaybackStateCompat.STATE_PLAYING,
                MediaControllerCompat.getMediaController(again).getPlaybackState().getState());
    }
}
