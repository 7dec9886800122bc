/*
 * Builds on SettingsScreenTest and uses its app field and its startDashboard, open, close, choose
 * and gesture helpers to drive the dashboard. Each full-screen test may change one visual setting
 * first, then enters full screen from the Control tile. The clock is checked by drawing it into a
 * canvas that records where and how large its text is drawn.
 */
package com.welretor.audioswipe.activities;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.views.custom_views.ClockView;
import com.welretor.audioswipe.views.fragments.standard.settings.SettingsScreenTest;
import com.welretor.audioswipe.views.fragments.standard.settings.VisualSettingsFragment;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The dashboard's clocks and full screen, with the visual settings that govern them changed from its Settings tile. */
public class DashboardActivityTest extends SettingsScreenTest {

    /** The Settings tile, "Visual", the given change, and back to the grid; then the Control tile and the full-screen gesture. */
    private DashboardActivity fullScreenAfter(java.util.function.Consumer<VisualSettingsFragment> change) throws Exception {
        DashboardActivity dashboard = (DashboardActivity) startDashboard();
        // A null change skips the settings screen entirely, so the dashboard keeps its default
        // visual settings.
        if (change != null) {
            change.accept(open(dashboard, "Visual", VisualSettingsFragment.class));
            close(dashboard);
        }
        tapTile(dashboard, "Control");
        // A long press on the player is the full-screen gesture. The assertion stops the test
        // right there if full screen was not entered.
        longPressPlayer(dashboard);
        assertTrue(dashboard.isFullScreen());
        return dashboard;
    }

    /** Where and how big the clock draws its text: x, text size. */
    private static float[] drawClock(DashboardActivity dashboard) {
        float[] drawn = new float[2];
        ((ClockView) dashboard.findViewById(R.id.clockDashboard)).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = x;
                drawn[1] = paint.getTextSize();
            }
        });
        return drawn;
    }

    @Test
    public void statusBarClockShowsTheTimeAtEachTick() throws Exception {
        TextView status = startDashboard().findViewById(R.id.status_bar);
        // The text is cleared first, so a match proves the tick broadcast rewrote it.
        status.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppHost.idle();
        // The expected text is the current time formatted as HH:mm in the default locale.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()), status.getText().toString());
    }

    @Test
    public void fullScreenShowsAStillClockAndBackLeavesIt() throws Exception {
        DashboardActivity dashboard = fullScreenAfter(null);
        assertTrue(dashboard.findViewById(R.id.clockDashboard).isShown());
        assertFalse(dashboard.findViewById(R.id.appBar).isShown());
        // Two successive draws at the same x show that the clock stays in place when
        // anti-screen-burn is left at its default.
        assertEquals(drawClock(dashboard)[0], drawClock(dashboard)[0], 0f);
        dashboard.onBackPressed();
        AppHost.idle();
        assertFalse(dashboard.isFullScreen() || dashboard.findViewById(R.id.clockDashboard).isShown());
    }

    @Test
    public void clockSizeSetsTheSizeOfTheClock() throws Exception {
        DashboardActivity dashboard = fullScreenAfter(visual -> choose(visual, "dashboard_clock_size", "Large"));
        // The expected size applies the sp conversion to the value getDimension returns, and the
        // drawn text size must equal it exactly.
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                app.getResources().getDimension(R.dimen.dashboard_clock_large), app.getResources().getDisplayMetrics());
        assertEquals(large, drawClock(dashboard)[1], 0f);
    }

    @Test
    public void antiScreenBurnMovesTheClock() throws Exception {
        DashboardActivity dashboard = fullScreenAfter(visual ->
                visual.findPreference("checkbox_anti_screen_burn").performClick());
        // With anti-screen-burn toggled on, two successive draws must land at different x
        // positions.
        assertNotEquals(drawClock(dashboard)[0], drawClock(dashboard)[0], 0f);
    }

    @Test
    public void withoutTheClockDarkFullScreenDimsTheDashboard() throws Exception {
        DashboardActivity dashboard = fullScreenAfter(visual ->
                visual.findPreference("checkbox_show_clock_on_dashboard").performClick());
        // Once the show-clock checkbox is toggled, the clock is not shown in full screen.
        assertFalse(dashboard.findViewById(R.id.clockDashboard).isShown());
        // A window screenBrightness of 0 is the dimmest value the window attributes allow.
        assertEquals(0f, dashboard.getWindow().getAttributes().screenBrightness, 0f);
    }
}
