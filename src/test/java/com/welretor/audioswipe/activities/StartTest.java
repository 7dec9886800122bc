/*
 * Starts the app the two ways a user can reach it and checks the screen it lands on. The launcher
 * path goes from the splash, which binds the audio service, to the player screen, whose visible
 * texts must include the current track's title and artist. The dashboard path sets the
 * start-in-dashboard preference and expects the dashboard grid instead.
 */
package com.welretor.audioswipe.activities;

import android.app.Activity;

import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.AudioItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.preference.PreferenceManager;

import java.util.List;

import host.AppHost;
import host.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost(RuntimeEnvironment.getApplication());

    @Test
    public void launcherGoesThroughSplashToThePlayerShowingTheCurrentTrack() throws Exception {
        // installMusic returns how many tracks it installed; three matches threeTracks.
        assertEquals(3, host.installMusic(TestMusic.threeTracks(folder.newFolder())));
        Activity splash = host.startFromLauncher();
        assertTrue("the splash closes once the service is bound", splash.isFinishing());
        assertNotNull("the app bound its AudioService", host.service());

        // Builds the activity the splash started, which must be the player screen.
        Activity main = host.followStartedActivity();
        assertTrue(main instanceof AudioSwipeActivity);
        AudioItem current = AudioLibrary.getInstance().getCurrentAudioItem();
        List<String> texts = AppHost.visibleTexts(main);
        // The list is used as the failure message so a miss shows every visible text.
        assertTrue(texts.toString(), texts.contains(current.getTitle()));
        assertTrue(texts.toString(), texts.contains(current.getArtist()));
        assertTrue("under the host the licence check closes the screen", main.isFinishing());
    }

    @Test
    public void startInDashboardOpensTheDashboardGrid() throws Exception {
        host.installMusic(TestMusic.threeTracks(folder.newFolder()));
        // The key must match the preference the app reads at start; commit writes it
        // synchronously, so the start that follows sees it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("checkbox_start_in_dashboard", true).commit();
        Activity main = host.startMainScreen();
        assertTrue(main instanceof DashboardActivity);
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Albums"));
    }
}
