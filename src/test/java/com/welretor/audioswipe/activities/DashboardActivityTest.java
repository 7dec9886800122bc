package com.welretor.audioswipe.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.views.custom_views.ClockView;
import com.welretor.audioswipe.views.fragments.standard.settings.SettingsScreens;
import com.welretor.audioswipe.views.fragments.standard.settings.VisualSettingsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import host.AppHost;
import host.TestMusic;

import static com.welretor.audioswipe.views.fragments.standard.settings.SettingsScreens.longPressPlayer;
import static com.welretor.audioswipe.views.fragments.standard.settings.SettingsScreens.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The dashboard's clock and full screen, and the visual settings that govern them (changed from the Settings tile). */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(RuntimeEnvironment.getApplication());

    private DashboardActivity startDashboard() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_start_in_dashboard", true).commit();
        host.installMusic(TestMusic.threeTracks(folder.newFolder()));
        return (DashboardActivity) host.startMainScreen();
    }

    /** The Settings tile, then "Visual"; back to the grid is two presses. */
    private static VisualSettingsFragment visualSettings(Activity dashboard) {
        tapTile(dashboard, "Settings");
        assertTrue(AppHost.tapText(dashboard, "Visual"));
        return SettingsScreens.fragment(dashboard, VisualSettingsFragment.class);
    }

    private static void back(Activity dashboard, int times) {
        for (int i = 0; i < times; i++) {
            dashboard.onBackPressed();
            AppHost.idle();
        }
    }

    /** The Control tile, then the player's full-screen gesture. */
    private static void enterFullScreen(DashboardActivity dashboard) {
        tapTile(dashboard, "Control");
        longPressPlayer(dashboard);
        assertTrue(dashboard.isFullScreen());
    }

    /** Where and how the clock draws its text: x, y, text size. */
    private static float[] drawClock(Activity dashboard) {
        float[] drawn = new float[3];
        ((ClockView) dashboard.findViewById(R.id.clockDashboard)).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = x;
                drawn[1] = y;
                drawn[2] = paint.getTextSize();
            }
        });
        return drawn;
    }

    private static String now() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    @Test
    public void statusBarClockFollowsTheTimeTicks() throws Exception {
        DashboardActivity dashboard = startDashboard();
        TextView status = dashboard.findViewById(R.id.status_bar);
        assertEquals(now(), status.getText().toString());
        status.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppHost.idle();
        assertEquals(now(), status.getText().toString());
    }

    @Test
    public void fullScreenShowsAStillClockAndBackLeavesIt() throws Exception {
        DashboardActivity dashboard = startDashboard();
        enterFullScreen(dashboard);
        assertTrue(dashboard.findViewById(R.id.clockDashboard).isShown());
        assertFalse(dashboard.findViewById(R.id.appBar).isShown());
        assertEquals(drawClock(dashboard)[0], drawClock(dashboard)[0], 0f);

        dashboard.onBackPressed();
        AppHost.idle();
        assertFalse(dashboard.isFullScreen());
        assertFalse(dashboard.findViewById(R.id.clockDashboard).isShown());
    }

    @Test
    public void clockSizeSetsTheSizeOfTheClock() throws Exception {
        DashboardActivity dashboard = startDashboard();
        ((ListPreference) visualSettings(dashboard).findPreference("dashboard_clock_size")).setValue("3");
        back(dashboard, 2);
        enterFullScreen(dashboard);
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                app.getResources().getDimension(R.dimen.dashboard_clock_large), app.getResources().getDisplayMetrics());
        assertEquals(large, drawClock(dashboard)[2], 0f);
    }

    @Test
    public void antiScreenBurnMovesTheClock() throws Exception {
        DashboardActivity dashboard = startDashboard();
        visualSettings(dashboard).findPreference("checkbox_anti_screen_burn").performClick();
        back(dashboard, 2);
        enterFullScreen(dashboard);
        float[] first = drawClock(dashboard);
        assertNotEquals(first[0], drawClock(dashboard)[0], 0f);
    }

    @Test
    public void withoutTheClockDarkFullScreenDimsTheDashboard() throws Exception {
        DashboardActivity dashboard = startDashboard();
        visualSettings(dashboard).findPreference("checkbox_show_clock_on_dashboard").performClick();
        back(dashboard, 2);
        enterFullScreen(dashboard);
        assertFalse(dashboard.findViewById(R.id.clockDashboard).isShown());
        assertEquals(0f, dashboard.getWindow().getAttributes().screenBrightness, 0f);
    }
}
