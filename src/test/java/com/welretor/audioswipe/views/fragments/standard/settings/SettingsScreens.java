package com.welretor.audioswipe.views.fragments.standard.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.fragments.AudioControlFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import host.AppHost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the settings and dashboard tests do as the user: open a settings screen, go back, touch the player. */
public final class SettingsScreens {

    private SettingsScreens() {
    }

    /** Player menu "Settings", then the category with this title; returns its screen. */
    public static <T extends Fragment> T open(Activity main, String category, Class<T> screen) {
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        AppHost.idle();
        assertTrue(category, AppHost.tapText(main, category));
        return fragment(main, screen);
    }

    /** Back from the settings screen and from the category list, to the player. */
    public static void close(Activity main) {
        main.onBackPressed();
        AppHost.idle();
        main.onBackPressed();
        AppHost.idle();
    }

    public static <T extends Fragment> T fragment(Activity main, Class<T> type) {
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A finger from fromX to toX across the middle of the view (a tap when they are equal). */
    public static void touch(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
    }

    /** Taps the dashboard tile with this title, scrolling the grid to it first. */
    public static void tapTile(Activity dashboard, String title) {
        GridView grid = dashboard.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            if (title.equals(((ListItem) grid.getItemAtPosition(i)).getTitle())) {
                grid.setSelection(i);
                AppHost.idle();
            }
        }
        assertTrue(title, AppHost.tapText(dashboard, title));
    }

    /** Lets background loads finish until the screen shows this text; false after five seconds. */
    public static boolean waitForText(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            AppHost.idle();
            if (AppHost.visibleTexts(activity).contains(text)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Player menu "Music library", then the category with this title. */
    public static void openLibrary(Activity main, String category) {
        shadowOf(main).clickMenuItem(R.id.menu_music_library);
        AppHost.idle();
        assertTrue(category, AppHost.tapText(main, category));
    }

    /** Taps the entry or button with this text in the dialog on top. */
    public static void tapInDialog(String text) {
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text, dialog != null && dialog.isShowing()
                && AppHost.tapText(dialog.getWindow().getDecorView(), text));
    }

    /** A finger held on the player (the default full-screen gesture). */
    public static void longPressPlayer(Activity main) {
        View player = fragment(main, AudioControlFragment.class).getView();
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    public static void tapPlayer(Activity main) {
        View player = fragment(main, AudioControlFragment.class).getView();
        touch(player, player.getWidth() / 2f, player.getWidth() / 2f);
    }
}
