package com.welretor.audioswipe.views.fragments.dashboard;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.welretor.audioswipe.activities.AudioSwipeActivity;
import com.welretor.audioswipe.activities.DashboardActivity;

import app.settings.prefs.GeneralPreferences;
import app.settings.prefs.TrialPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.AppHost;
import host.TestMusic;

import static com.welretor.audioswipe.views.fragments.standard.settings.SettingsScreens.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard grid: each tile opens its screen; exit dashboard, exit app; locked for a standard user. */
@RunWith(RobolectricTestRunner.class)
public class DashboardMenuFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(RuntimeEnvironment.getApplication());

    private Activity startDashboard() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_start_in_dashboard", true).commit();
        host.installMusic(TestMusic.threeTracks(folder.newFolder()));
        return host.startMainScreen();
    }

    private static List<String> fragments(Activity activity) {
        return AppHost.visibleFragments(((AppCompatActivity) activity).getSupportFragmentManager());
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        Activity dashboard = startDashboard();
        assertTrue(dashboard instanceof DashboardActivity);
        String[][] tiles = {{"Control", "AudioControlFragment"}, {"Control media player", "MediaRoutesFragment"},
                {"Queue", "QueueFragment"}, {"All audio", "AllAudioFragment"}, {"Albums", "AlbumsFragment"},
                {"Artists", "ArtistsFragment"}, {"Playlists", "PlaylistsFragment"}, {"Folders", "FoldersFragment"},
                {"Settings", "SettingsMenuFragment"}};
        for (String[] tile : tiles) {
            tapTile(dashboard, tile[0]);
            assertTrue(tile[0] + " " + fragments(dashboard), fragments(dashboard).contains(tile[1]));
            dashboard.onBackPressed();
            AppHost.idle();
            assertEquals(tile[0], List.of("DashboardMenuFragment"), fragments(dashboard));
        }
    }

    @Test
    public void exitDashboardOpensThePlayerAndNoLongerStartsInTheDashboard() throws Exception {
        Activity dashboard = startDashboard();
        tapTile(dashboard, "Exit dashboard");
        assertFalse(GeneralPreferences.isStartInDashboard(app));
        assertTrue(host.followStartedActivity() instanceof AudioSwipeActivity);
    }

    @Test
    public void exitAppStopsThePlayerService() throws Exception {
        Activity dashboard = startDashboard();
        tapTile(dashboard, "Exit Audio Swipe");
        assertTrue(shadowOf(host.service()).isStoppedBySelf());
    }

    @Test
    public void aStandardUserIsSentToThePlayerToUpgrade() throws Exception {
        TrialPreferences.setAdAccess(app, true);
        Activity dashboard = startDashboard();
        assertTrue(dashboard instanceof DashboardActivity);
        assertEquals("Upgrade to use the dashboard", ShadowToast.getTextOfLatestToast());
        assertFalse(GeneralPreferences.isStartInDashboard(app));
        assertTrue(host.followStartedActivity() instanceof AudioSwipeActivity);
    }
}
