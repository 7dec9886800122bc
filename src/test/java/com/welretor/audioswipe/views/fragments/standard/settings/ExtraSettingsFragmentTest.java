package com.welretor.audioswipe.views.fragments.standard.settings;

import android.app.Activity;
import android.content.Context;

import app.settings.prefs.MediaRoutePreferences;
import com.welretor.audioswipe.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import host.AppHost;
import host.TestMusic;

import static com.welretor.audioswipe.views.fragments.standard.settings.SettingsScreens.close;
import static com.welretor.audioswipe.views.fragments.standard.settings.SettingsScreens.open;
import static com.welretor.audioswipe.views.fragments.standard.settings.SettingsScreens.openLibrary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The extra settings: analytics through the analytics stand-in, media routing through the route and the library. */
@RunWith(RobolectricTestRunner.class)
public class ExtraSettingsFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(RuntimeEnvironment.getApplication());

    private Activity startPlayer() throws Exception {
        host.installMusic(TestMusic.threeTracks(folder.newFolder()));
        return host.startMainScreen();
    }

    private static ExtraSettingsFragment openExtra(Activity main) {
        return open(main, "Extra", ExtraSettingsFragment.class);
    }

    @Test
    public void opensFromThePlayerMenuWithItsPreferences() throws Exception {
        Activity main = startPlayer();
        openExtra(main);
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Control other media players"));
        assertTrue(texts.toString(), texts.contains("Send anonymous usage data"));
    }

    @Test
    public void analyticsOffStopsTheCollection() throws Exception {
        Activity main = startPlayer();
        openExtra(main).findPreference("checkbox_enable_analytics").performClick();
        close(main);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics(stand-in)");
        assertEquals("setAnalyticsCollectionEnabled: false", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void mediaRoutingOffGoesBackToThisPlayerAndLeavesTheRoutesOutOfTheLibrary() throws Exception {
        Activity main = startPlayer();
        openLibrary(main, "Control media player");
        close(main);
        MediaRoutePreferences.setMediaRoute(app, "com.other.player");

        openExtra(main).findPreference("checkbox_enable_media_routing").performClick();
        close(main);
        assertEquals(app.getPackageName(), MediaRoutePreferences.getMediaButtonReceiver(app));
        shadowOf(main).clickMenuItem(R.id.menu_music_library);
        AppHost.idle();
        assertTrue(AppHost.visibleTexts(main).contains("Albums"));
        assertFalse(AppHost.visibleTexts(main).contains("Control media player"));
    }
}
