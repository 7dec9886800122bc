/*
 * Checks the extra settings screen through its effects. Turning analytics off must leave the
 * collection-disabled call as the newest entry under the analytics log tag. Turning media routing
 * off must hand media buttons back to this app and drop the route row from the library. Each test
 * starts the player, opens the screen through the shared helpers, clicks a checkbox and closes
 * back to the player before checking.
 */
package com.welretor.audioswipe.views.fragments.standard.settings;

import android.app.Activity;

import app.settings.prefs.MediaRoutePreferences;
import com.welretor.audioswipe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The extra settings: analytics through the analytics stand-in, media routing through the route and the library. */
public class ExtraSettingsFragmentTest extends SettingsScreenTest {

    private static ExtraSettingsFragment openExtra(Activity main) {
        return open(main, "Extra", ExtraSettingsFragment.class);
    }

    @Test
    public void opensFromThePlayerMenuWithItsPreferences() throws Exception {
        Activity main = startPlayer();
        openExtra(main);
        assertTrue(AppHost.visibleTexts(main).containsAll(List.of("Control other media players", "Send anonymous usage data")));
    }

    @Test
    public void analyticsOffStopsTheCollection() throws Exception {
        Activity main = startPlayer();
        // The click unchecks a box that starts on, so the newest call must carry false. Only the
        // newest log item is checked, so earlier calls under the same tag do not matter.
        openExtra(main).findPreference("checkbox_enable_analytics").performClick();
        close(main);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics(stand-in)");
        assertEquals("setAnalyticsCollectionEnabled: false", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void mediaRoutingOffGoesBackToThisPlayerAndLeavesTheRoutesOutOfTheLibrary() throws Exception {
        Activity main = startPlayer();
        assertTrue(listed(main, "Albums", "First Light").contains("Control media player"));
        // A route to another package is set before the switch so the test can see it undone: once
        // routing is off, the receiver must be this app's own package.
        MediaRoutePreferences.setMediaRoute(app, "com.other.player");

        openExtra(main).findPreference("checkbox_enable_media_routing").performClick();
        close(main);
        assertEquals(app.getPackageName(), MediaRoutePreferences.getMediaButtonReceiver(app));
        // The library is opened directly rather than through listed, which would wait for a shown
        // text and close again; here the Albums list stays open for the check.
        shadowOf(main).clickMenuItem(R.id.menu_music_library);
        AppHost.idle();
        assertTrue(AppHost.visibleTexts(main).contains("Albums"));
        assertFalse(AppHost.visibleTexts(main).contains("Control media player"));
    }
}
