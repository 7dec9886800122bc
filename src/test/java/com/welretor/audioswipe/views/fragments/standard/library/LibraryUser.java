/*
 * Drives the app the way a person would in Robolectric tests: start() resets the shared library
 * and the removed-track list, installs music and opens the main screen, and the returned object
 * then taps, long-presses, types and reads through the activity's windows. Every action finds its
 * target by visible text, searching the newest window first so a popup or dialog wins over the
 * screen beneath it, and ends with AppHost.idle() so the app has settled before the next read.
 * Static helpers read the queue, the current track and the media session state straight from the
 * app's singletons.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.app.Activity;
import android.media.session.MediaController;
import android.os.Process;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.AudioItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.audio.db.DatabaseHelper;
import host.AppHost;
import host.HostMediaSessions;

import static org.robolectric.Shadows.shadowOf;

/** A user of the library screens: taps what the windows show (lists, popup menus, dialogs) and reads them. */
final class LibraryUser {

    /** Two artists, three albums; durations 2 to 7 seconds. */
    static final String[] MUSIC = {"Alpha Band/First Light/01 Morning/3", "Alpha Band/First Light/02 Noon/4",
            "Alpha Band/Second Wind/01 Gale/6", "Alpha Band/Second Wind/02 Breeze/2",
            "Beta Duo/Night Songs/01 Evening/5", "Beta Duo/Night Songs/02 Midnight/7"};
    /**
     * Used only as a filter by only(), so its order does not matter; tracks() returns titles in
     * the screen's order.
     */
    static final String[] TITLES = {"Breeze", "Evening", "Gale", "Midnight", "Morning", "Noon"};

    /**
     * The launched activity; every window, fragment and menu lookup goes through it.
     */
    final Activity main;

    private LibraryUser(Activity main) {
        this.main = main;
    }

    /** Starts the app from its launcher on the music folder (no track removed) and closes the first-launch tutorial. */
    static LibraryUser start(AppHost host, File music) {
        // Makes AsyncTasks run inline on the calling thread, so library loads finish before the
        // screen is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The library and the database are singletons that outlive a test; clearing both keeps one
        // test's queue or removed tracks out of the next.
        AudioLibrary.getInstance().reset();
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).clearAudioBlacklist();
        host.installMusic(music);
        LibraryUser user = new LibraryUser(host.startMainScreen());
        ShadowDialog.getLatestDialog().dismiss();
        return user;
    }

    /** Every window of the activity, the newest (a dialog or popup menu) first. */
    private List<View> windows() {
        // The shadow lists views in the order they were added, so reversing puts the newest window
        // first.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews());
        Collections.reverse(views);
        return views;
    }

    /** The texts of the newest window that shows any. */
    List<String> texts() {
        // Returns the texts of the first window that has any, or an empty list when no window
        // shows text.
        for (View window : windows()) {
            if (!AppHost.visibleTexts(window).isEmpty()) return AppHost.visibleTexts(window);
        }
        return List.of();
    }

    /** The texts that the visible fragment of the type shows, top to bottom. */
    List<String> texts(Class<? extends Fragment> type) {
        return AppHost.visibleTexts(shown(type).getView());
    }

    /** The track titles that the visible fragment of the type lists, top to bottom. */
    List<String> tracks(Class<? extends Fragment> type) {
        // Duplicates survive the filter, so a title listed twice is returned twice.
        return only(texts(type), TITLES);
    }

    /**
     * Keeps the order and duplicates of texts; for example ["Night Songs", "Evening", "Gale"]
     * filtered by TITLES gives ["Evening", "Gale"].
     */
    static List<String> only(List<String> texts, String... wanted) {
        List<String> kept = new ArrayList<>(texts);
        kept.retainAll(List.of(wanted));
        return kept;
    }

    <T extends Fragment> T shown(Class<T> type) {
        // Only the activity's own fragment manager is searched, not child managers; the first
        // visible instance of the type wins.
        for (Fragment fragment : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " is not shown: " + fragments());
    }

    List<String> fragments() {
        // Names of the visible fragments, used in shown()'s failure message and by tests that
        // check which screens remain.
        return AppHost.visibleFragments(((AppCompatActivity) main).getSupportFragmentManager());
    }

    private View row(String text) {
        // Newest window first, so a popup entry is found before a row with the same text behind
        // it.
        for (View window : windows()) {
            if (AppHost.findText(window, text) != null) return AppHost.findText(window, text);
        }
        throw new AssertionError("\"" + text + "\" is not shown: " + texts());
    }

    /** Taps the list row, menu entry, grid cell or button that shows the text. */
    void tap(String text) {
        View view = row(text);
        // Walks up from the text view, one parent at a time, to the view that actually takes the
        // tap.
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            View parent = (View) row.getParent();
            // A RecyclerView row, or any ancestor with its own click listener, is clicked
            // directly.
            if (parent instanceof RecyclerView || row.hasOnClickListeners()) {
                view = row;
                break;
            }
            // AdapterView rows, as in popup menus and list dialogs, have no click listener of
            // their own, so the click goes through the list with the row's position and id
            // instead.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                AppHost.idle();
                return;
            }
        }
        // If no ancestor qualified, the text view itself is clicked.
        view.performClick();
        AppHost.idle();
    }

    /** Long-presses the list row that shows the text (it opens the row's popup menu). */
    void longPress(String text) {
        View row = row(text);
        // The text must sit inside a RecyclerView row; the loop climbs to the list's direct child,
        // which is the row that gets the long click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        AppHost.idle();
    }

    void menu(int itemId) {
        // Clicks the activity's options menu item by id, as the toolbar would.
        shadowOf(main).clickMenuItem(itemId);
        AppHost.idle();
    }

    void back() {
        main.onBackPressed();
        AppHost.idle();
    }

    /** Types into the latest dialog's text field and presses its positive button. */
    void type(String text) {
        // The first EditText found in the dialog's view tree receives the text.
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(text);
        confirm();
    }

    /** Presses the latest dialog's positive button ("Yes", "Add", "Create", "Rename"…). */
    void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's action and any screen change it starts complete before the next
        // step.
        AppHost.idle();
    }

    private static EditText editText(View view) {
        // Depth first: children are searched in order before the view itself is checked, so the
        // first EditText in layout order is returned, or null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (editText(((ViewGroup) view).getChildAt(i)) != null) return editText(((ViewGroup) view).getChildAt(i));
        }
        return view instanceof EditText ? (EditText) view : null;
    }

    static List<String> titles(List<AudioItem> items) {
        List<String> titles = new ArrayList<>();
        for (AudioItem item : items) titles.add(item.getTitle());
        return titles;
    }

    static List<String> queue() {
        // Titles in queue order, with duplicates when a track is queued twice.
        return titles(AudioLibrary.getInstance().getQueue());
    }

    static String current() {
        // Requires a current audio item.
        return AudioLibrary.getInstance().getCurrentAudioItem().getTitle();
    }

    /** The playback state of the app's media session. */
    static int state() {
        // Reads the first session the host recorded; these tests expect the app to have registered
        // one.
        return HostMediaSessions.sessions().get(0).playbackState.getState();
    }

    static Object field(Object owner, String name) throws Exception {
        // Walks from the object's class up through its superclasses, so private fields declared by
        // a parent are found too; NoSuchFieldException is thrown only after Object has been
        // checked.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
