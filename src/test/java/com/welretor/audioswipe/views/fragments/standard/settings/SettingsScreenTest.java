/*
 * Base for the settings screen tests, driving the app through Robolectric as a user would. Its
 * helpers start the player on test music, open a settings category from the menu or the dashboard,
 * go back, read what a library category lists, pick a preference value in its dialog and send
 * touches to views. Both open and listed leave the app where a test can go on: close presses back
 * twice, so helpers can be chained within one test. After each action the helpers idle the main
 * looper through AppHost, so fragments, dialogs and delayed gesture callbacks have run before the
 * next check.
 */
package com.welretor.audioswipe.views.fragments.standard.settings;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.fragments.AudioControlFragment;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.AppHost;
import host.TestMusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the settings and dashboard tests do as the user: start the app on three tracks (3, 4 and 5 s:
 * Alpha Band's "First Light" has two, Beta Duo's "Night Songs" one), open a settings screen, go back,
 * touch the player, tap a dashboard tile.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SettingsScreenTest {

    /**
     * Gives each test a fresh folder for its music files, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final AppHost host = new AppHost(app);

    /**
     * Subclasses override this to install other music; it returns the main screen once it has
     * started.
     */
    protected Activity startPlayer() throws Exception {
        host.installMusic(TestMusic.threeTracks(folder.newFolder()));
        return host.startMainScreen();
    }

    protected Activity startDashboard() throws Exception {
        // commit writes at once, so the flag is saved before the app starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_start_in_dashboard", true).commit();
        return startPlayer();
    }

    /** Player menu "Settings" (or, when given, the dashboard's Settings tile), then the category; returns its screen. */
    protected static <T extends Fragment> T open(Activity main, String category, Class<T> screen) {
        // A grid on screen means the dashboard is showing, and it has no menu, so the Settings
        // tile is used instead.
        if (main.findViewById(R.id.gridview) != null) {
            tapTile(main, "Settings");
        } else {
            shadowOf(main).clickMenuItem(R.id.menu_settings);
            AppHost.idle();
        }
        // The category is tapped by its visible text. The assert carries the category name, so a
        // missing category is named in the failure.
        assertTrue(category, AppHost.tapText(main, category));
        return fragment(main, screen);
    }

    /** Back from the settings screen and from the category list. */
    protected static void close(Activity main) {
        // The first back leaves the chosen screen and the second leaves the category list. Each is
        // idled so the fragment change has run before the next.
        main.onBackPressed();
        AppHost.idle();
        main.onBackPressed();
        AppHost.idle();
    }

    protected static <T extends Fragment> T fragment(Activity main, Class<T> type) {
        // Returns the first fragment of the type among those the manager holds, or fails the test
        // naming the type.
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static List<String> fragments(Activity main) {
        return AppHost.visibleFragments(((AppCompatActivity) main).getSupportFragmentManager());
    }

    /** Player menu "Music library", then the category; the texts once its list shows this one; back. */
    protected static List<String> listed(Activity main, String category, String shown) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_music_library);
        AppHost.idle();
        assertTrue(category, AppHost.tapText(main, category));
        // Polls up to 250 times at 20 ms, about 5 s, because the list fills from background work.
        // Idling between sleeps lets the results reach the views.
        for (int i = 0; i < 250 && !AppHost.visibleTexts(main).contains(shown); i++) {
            Thread.sleep(20);
            AppHost.idle();
        }
        List<String> texts = AppHost.visibleTexts(main);
        // On failure, reports the wanted text along with everything that did show.
        assertTrue(shown + " " + texts, texts.contains(shown));
        close(main);
        return texts;
    }

    /** Taps the dashboard tile with this title, scrolling the grid to it first. */
    protected static void tapTile(Activity dashboard, String title) {
        GridView grid = dashboard.findViewById(R.id.gridview);
        // Scrolls to each item with this title so its view exists to be tapped. If none matches,
        // the tap below fails.
        for (int i = 0; i < grid.getCount(); i++) {
            if (title.equals(((ListItem) grid.getItemAtPosition(i)).getTitle())) {
                grid.setSelection(i);
                AppHost.idle();
            }
        }
        assertTrue(title, AppHost.tapText(dashboard, title));
    }

    /** Taps the entry or button with this text in the dialog on top. */
    protected static void tapInDialog(String text) {
        // Idles first, so a dialog opened by the last tap is showing before the latest dialog is
        // taken.
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text, dialog != null && dialog.isShowing() && AppHost.tapText(dialog.getWindow().getDecorView(), text));
    }

    /** Scrolls the screen's list to the row, taps it and in its dialog taps the entry, or types the text and taps OK. */
    protected static void choose(PreferenceFragmentCompat screen, String key, String value) {
        screen.scrollToPreference(key);
        AppHost.idle();
        // The row is tapped by the preference's title within the screen's own list, after
        // scrolling so the row's view exists.
        assertTrue(key, AppHost.tapText(screen.getListView(), screen.findPreference(key).getTitle().toString()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(android.R.id.edit);
        // An edit field means a text preference: the value is typed and OK confirms it. Otherwise
        // the value is an entry of a list preference.
        if (edit != null) {
            edit.setText(value);
        } else {
            ListView list = ((AlertDialog) dialog).getListView();
            // The list is scrolled to the entry's index, for example 10 seconds in the skip amount
            // list, so its row can be tapped by text.
            list.setSelection(Arrays.asList(((ListPreference) screen.findPreference(key)).getEntries()).indexOf(value));
        }
        tapInDialog(edit != null ? "OK" : value);
    }

    /** A finger from fromX to toX across the middle of the view (a tap when they are equal), or held there. */
    protected static void touch(View view, float fromX, float toX, long heldMillis) {
        // All three events share one down time, and the move and up are stamped 50 and 100 ms
        // later.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Holding runs the looper for heldMillis between down and move, so delayed callbacks such
        // as a long press fire.
        ShadowLooper.idleMainLooper(heldMillis, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        // Running past the double-tap timeout lets a lone tap count as a single tap rather than
        // the start of a double tap.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
    }

    protected static void tapPlayer(Activity main) {
        View player = fragment(main, AudioControlFragment.class).getView();
        // Taps at the centre of the player fragment's view.
        touch(player, player.getWidth() / 2f, player.getWidth() / 2f, 0);
    }

    /** A finger held on the player (the default full-screen gesture). */
    protected static void longPressPlayer(Activity main) {
        // A 1000 ms hold at one point is long enough for the player's long-press gesture.
        touch(fragment(main, AudioControlFragment.class).getView(), 10, 10, 1000);
    }
}
