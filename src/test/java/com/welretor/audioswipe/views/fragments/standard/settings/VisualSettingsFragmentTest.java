/*
 * Checks the visual settings through the player: which dashboard rows a trial or a standard user
 * sees, the tint and brightness of full screen, and starting in full screen or in the dashboard.
 * Full screen is entered and left by holding a finger on the player. The helpers read the
 * activity's full-screen flag and the window's brightness attribute.
 */
package com.welretor.audioswipe.views.fragments.standard.settings;

import android.app.Activity;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.AudioSwipeActivity;
import com.welretor.audioswipe.activities.DashboardActivity;

import app.settings.prefs.TrialPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The visual settings through the player's full screen and start (the dashboard's own in DashboardActivityTest). */
public class VisualSettingsFragmentTest extends SettingsScreenTest {

    private static VisualSettingsFragment openVisual(Activity main) {
        return open(main, "Visual", VisualSettingsFragment.class);
    }

    private static boolean fullScreen(Activity main) {
        return ((AudioSwipeActivity) main).isFullScreen();
    }

    /**
     * The window's brightness attribute, read before and after full screen to compare them.
     */
    private static float brightness(Activity main) {
        return main.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void opensFromThePlayerMenuWithTheDashboardItemsForATrialUser() throws Exception {
        VisualSettingsFragment visual = openVisual(startPlayer());
        // Without ad access set, the user gets the dashboard rows and no upgrade row.
        assertTrue(visual.findPreference("checkbox_dark_full_screen").isVisible());
        assertFalse(visual.findPreference("UPGRADE_TO_USE_DASHBOARD").isVisible());
        assertTrue(visual.findPreference("dashboard_clock_size").isVisible());
        visual.findPreference("checkbox_show_clock_on_dashboard").performClick();
        // Clicking unchecks the clock, and the size row must hide at once, without reopening the
        // screen.
        assertFalse("no clock, no clock size", visual.findPreference("dashboard_clock_size").isVisible());
    }

    @Test
    public void standardUserIsAskedToUpgradeToUseTheDashboard() throws Exception {
        // Ad access marks a standard user, who sees the upgrade row in place of the dashboard
        // options.
        TrialPreferences.setAdAccess(app, true);
        VisualSettingsFragment visual = openVisual(startPlayer());
        assertTrue(visual.findPreference("UPGRADE_TO_USE_DASHBOARD").isVisible());
        assertFalse(visual.findPreference("checkbox_show_clock_on_dashboard").isVisible());
        assertFalse(visual.findPreference("checkbox_anti_screen_burn").isVisible());
    }

    @Test
    public void darkFullScreenCoversThePlayer() throws Exception {
        Activity main = startPlayer();
        // The first hold enters full screen with the tint shown and the second leaves it, which
        // checks the default before the setting changes.
        longPressPlayer(main);
        assertTrue(fullScreen(main) && main.findViewById(R.id.screenTint).isShown());
        longPressPlayer(main);
        assertFalse(main.findViewById(R.id.screenTint).isShown());

        // Unchecking dark full screen keeps full screen but drops the tint.
        openVisual(main).findPreference("checkbox_dark_full_screen").performClick();
        close(main);
        longPressPlayer(main);
        assertTrue(fullScreen(main) && !main.findViewById(R.id.screenTint).isShown());
    }

    @Test
    public void dimFullScreenLowersTheBrightness() throws Exception {
        Activity main = startPlayer();
        float normal = brightness(main);
        longPressPlayer(main);
        // Dimmed full screen sets the brightness to 0, and leaving full screen restores the value
        // read before.
        assertEquals(0f, brightness(main), 0f);
        longPressPlayer(main);
        assertEquals(normal, brightness(main), 0f);

        // With dimming off, full screen keeps the brightness read at the start.
        openVisual(main).findPreference("checkbox_dim_full_screen").performClick();
        close(main);
        longPressPlayer(main);
        assertTrue(fullScreen(main));
        assertEquals(normal, brightness(main), 0f);
    }

    @Test
    public void startInFullScreenStartsThePlayerInFullScreen() throws Exception {
        Activity main = startPlayer();
        assertFalse(fullScreen(main));
        openVisual(main).findPreference("checkbox_start_in_fullscreen").performClick();
        close(main);
        // A second start reads the saved setting and must open in full screen.
        assertTrue(fullScreen(host.startMainScreen()));
    }

    @Test
    public void startInDashboardStartsTheDashboard() throws Exception {
        // No close is needed: the click saves the setting, and the next start must open the
        // dashboard activity.
        openVisual(startPlayer()).findPreference("checkbox_start_in_dashboard").performClick();
        assertTrue(host.startMainScreen() instanceof DashboardActivity);
    }
}
