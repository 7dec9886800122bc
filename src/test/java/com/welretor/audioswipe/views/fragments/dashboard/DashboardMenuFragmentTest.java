/*
 * Robolectric tests of the dashboard grid, using the screen-starting, tile-tapping and
 * fragment-listing helpers inherited from SettingsScreenTest. They check that each tile opens its
 * fragment and that back returns to the grid alone. They also check that the exit tiles either
 * switch off start-in-dashboard and open the player, or stop the player service. A user with ad
 * access is turned away from the dashboard to the player.
 */
package com.welretor.audioswipe.views.fragments.dashboard;

import android.app.Activity;

import com.welretor.audioswipe.activities.AudioSwipeActivity;
import com.welretor.audioswipe.activities.DashboardActivity;
import com.welretor.audioswipe.views.fragments.standard.settings.SettingsScreenTest;

import app.settings.prefs.GeneralPreferences;
import app.settings.prefs.TrialPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard grid: each tile opens its screen; exit dashboard, exit app; locked for a standard user. */
public class DashboardMenuFragmentTest extends SettingsScreenTest {

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        Activity dashboard = startDashboard();
        assertTrue(dashboard instanceof DashboardActivity);
        // Each pair is a tile's text and the simple class name of the fragment it must show.
        String[][] tiles = {{"Control", "AudioControlFragment"}, {"Control media player", "MediaRoutesFragment"},
                {"Queue", "QueueFragment"}, {"All audio", "AllAudioFragment"}, {"Albums", "AlbumsFragment"},
                {"Artists", "ArtistsFragment"}, {"Playlists", "PlaylistsFragment"}, {"Folders", "FoldersFragment"},
                {"Settings", "SettingsMenuFragment"}};
        for (String[] tile : tiles) {
            tapTile(dashboard, tile[0]);
            // The message carries the current fragment list, so a failure shows what opened
            // instead.
            assertTrue(tile[0] + " " + fragments(dashboard), fragments(dashboard).contains(tile[1]));
            dashboard.onBackPressed();
            AppHost.idle();
            // After back, only the grid fragment may remain, so each tile starts from the same
            // state.
            assertEquals(tile[0], List.of("DashboardMenuFragment"), fragments(dashboard));
        }
    }

    @Test
    public void exitDashboardOpensThePlayerAndNoLongerStartsInTheDashboard() throws Exception {
        tapTile(startDashboard(), "Exit dashboard");
        assertFalse(GeneralPreferences.isStartInDashboard(app));
        // The next started activity must be the player screen.
        assertTrue(host.followStartedActivity() instanceof AudioSwipeActivity);
    }

    @Test
    public void exitAppStopsThePlayerService() throws Exception {
        tapTile(startDashboard(), "Exit Audio Swipe");
        // The exit tile stops the player service from inside the service.
        assertTrue(shadowOf(host.service()).isStoppedBySelf());
    }

    @Test
    public void aStandardUserIsSentToThePlayerToUpgrade() throws Exception {
        // With ad access set, the dashboard still starts, but it shows an upgrade toast, clears
        // start-in-dashboard and hands over to the player.
        TrialPreferences.setAdAccess(app, true);
        assertTrue(startDashboard() instanceof DashboardActivity);
        assertEquals("Upgrade to use the dashboard", ShadowToast.getTextOfLatestToast());
        assertFalse(GeneralPreferences.isStartInDashboard(app));
        assertTrue(host.followStartedActivity() instanceof AudioSwipeActivity);
    }
}
