/*
 * Tests how the app hands its player controls to another installed player app: before each test
 * the music and two fake player apps are installed, then each test starts the main screen, drives
 * it with taps, swipes and menu items, and checks the saved choice in preferences, the hidden-app
 * list in the database, the visible texts and the media-button broadcasts the app sends.
 * AsyncTasks go to a paused executor that only idle() drains, in turns with the main looper, so a
 * test decides exactly when the player list loads and when the chosen app's answer arrives.
 * Broadcasts are cleared before key checks so that startup traffic is not counted.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.audioswipe.util.MediaReceiversUtils;
import com.welretor.audioswipe.models.media_route.MediaRouteRecord;
import com.welretor.audioswipe.views.fragments.AudioControlFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.audio.db.DatabaseHelper;
import host.AppHost;
import host.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Media routes: another installed player app takes the player's transport as media keys. Two player
 * apps are installed on the host phone: org.example.one ("Player One") and org.example.two ("Player Two").
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRoutesFragmentTest {

    /**
     * CHOSEN is the preference key under which the chosen player's package name is stored; it
     * holds the app's own package name when the built-in player is chosen.
     */
    private static final String ONE = "org.example.one", TWO = "org.example.two", CHOSEN = "CHOSEN_MEDIA_BUTTON_RECEIVER";
    /**
     * The icon colour Player One is installed with, later compared with the player's artwork.
     */
    private static final int ONE_ICON = Color.RED;

    /**
     * Gives each test a fresh folder for the generated music.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(app);
    /**
     * The folder made in installPhone, read again by tests that open a file from it.
     */
    private File music;
    /** The app's background tasks (the player list's load) run when the test lets the phone run. */
    private static final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void installPhone() throws Exception {
        // Each test is a fresh start of the app: its cached player apps and its database go.
        ReflectionHelpers.setStaticField(MediaReceiversUtils.class, "routes", null);
        // Clearing these static fields makes the app rebuild them on first use, so a route cache
        // or database from an earlier test cannot leak in.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        // Background tasks now wait in the paused executor until idle() runs them.
        ShadowPausedAsyncTask.overrideExecutor(background);
        music = TestMusic.threeTracks(folder.newFolder());
        host.installMusic(music);
        // Player One is red and Player Two blue, so the artwork check in assertPlayerShowsRoute
        // can only pass for Player One.
        host.installPlayerApp(ONE, "Player One", ONE_ICON);
        host.installPlayerApp(TWO, "Player Two", Color.BLUE);
    }

    @Test
    public void dashboardListsThePlayerAppsLessHiddenOnesWithThisAppAsDefault() {
        // Hiding Player Two through the database before launch means it must be left out from the
        // very first load.
        hide(TWO);
        // Starts in the dashboard instead of the player.
        setPref("checkbox_start_in_dashboard", true);
        Activity dashboard = host.startMainScreen();
        tap(dashboard, "Control media player");
        // Player Two is absent because it was hidden; the built-in player appears as a row
        // labelled as the default.
        assertEquals(Arrays.asList("Audio Swipe (default)", "Player One"), routeRows(dashboard));
    }

    @Test
    public void choosingAPlayerKeepsItAndShowsItOnThePlayerAndInTheLibrary() {
        Activity main = host.startMainScreen();
        menu(main, R.id.menu_music_library);
        tap(main, "Control media player");
        tap(main, "Player One");

        // The choice is saved as the package name under CHOSEN as soon as the row is tapped.
        assertEquals(ONE, prefs().getString(CHOSEN, null));
        // The library screen now offers to open the chosen app.
        assertTrue(texts(main).toString(), texts(main).contains("Open Player One"));
        // Back returns from the library to the player, where the route is shown.
        main.onBackPressed();
        idle();
        assertPlayerShowsRoute(main, "Player One");
    }

    @Test
    public void theChosenPlayerIsRestoredAtTheNextStart() {
        // Saving the choice before the activity starts checks that it is read back at startup.
        prefs().edit().putString(CHOSEN, ONE).commit();
        assertPlayerShowsRoute(host.startMainScreen(), "Player One");
    }

    @Test
    public void gesturesGoToTheChosenPlayerAsMediaKeysWaitingForItsAnswer() {
        // Also sets preferences for the up and down swipes, whose effect is checked by the last
        // two keys expected below.
        prefs().edit().putString(CHOSEN, ONE).putString("control_swipe_up", "9").putString("control_swipe_down", "10").commit();
        Activity main = host.startMainScreen();
        // Forgets broadcasts sent during startup so only the gestures below are counted.
        shadowOf(app).clearBroadcastIntents();

        // A single tap through press() alone, without idling, so the app can be caught while it
        // waits for the player app.
        press(main, 0, 0);
        // Runs main-thread tasks one by one and stops as soon as the key appears, so the waiting
        // message can still be seen.
        runUntilKeySent();
        assertTrue(texts(main).toString(), texts(main).contains("Waiting for the media player…"));
        // Once idle() lets everything run, the waiting message must be gone.
        idle();
        assertFalse(texts(main).toString(), texts(main).contains("Waiting for the media player…"));

        // Each touch idles past the double-tap timeout, so the gestures stay separate; with the
        // press above they yield six keys in gesture order: tap, tap, left swipe, right swipe, up
        // swipe, down swipe.
        touch(main, 0, 0);
        touch(main, -300, 0);
        touch(main, 300, 0);
        touch(main, 0, -300);
        touch(main, 0, 300);
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_REWIND), keysSentTo(ONE));
        // No key reaches the app that was not chosen.
        assertEquals(0, keysSentTo(TWO).size());
    }

    @Test
    public void openPlayerFromTheDashboardLaunchesIt() {
        // Both the choice and the dashboard start are set before launch.
        prefs().edit().putString(CHOSEN, ONE).putBoolean("checkbox_start_in_dashboard", true).commit();
        Activity dashboard = host.startMainScreen();
        tap(dashboard, "Open Player One");
        // The started activity is expected to be the chosen package's MainActivity.
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(ONE, ONE + ".MainActivity"), launched.getComponent());
    }

    @Test
    public void hideAPlayerAndShowItAgain() {
        Activity main = host.startMainScreen();
        menu(main, R.id.menu_music_library);
        tap(main, "Control media player");

        // The long press goes through the list's long-click listener, which opens the row's popup.
        longPress(main, "Player Two");
        tapPopup("Hide");
        assertEquals(Arrays.asList("Audio Swipe (default)", "Player One"), routeRows(main));
        // Hiding stores one record in the database's media-route blacklist.
        assertEquals(1, DatabaseHelper.getInstance(app).getMediaRouteBlacklist().size());

        // Shows hidden apps again so that one can be unhidden.
        menu(main, R.id.menu_show_hidden);
        assertEquals(Arrays.asList("Audio Swipe (default)", "Player One", "Player Two"), routeRows(main));
        longPress(main, "Player Two");
        tapPopup("Unhide");
        // Unhiding removes the record.
        assertEquals(0, DatabaseHelper.getInstance(app).getMediaRouteBlacklist().size());

        // Player Two stays listed after hidden apps are hidden again, since it is no longer
        // hidden.
        menu(main, R.id.menu_hide_hidden);
        assertEquals(Arrays.asList("Audio Swipe (default)", "Player One", "Player Two"), routeRows(main));
    }

    @Test
    public void choosingTheDefaultGoesBackToTheBuiltInPlayer() {
        prefs().edit().putString(CHOSEN, ONE).commit();
        Activity main = host.startMainScreen();
        menu(main, R.id.menu_music_library);
        tap(main, "Control media player");
        // Choosing the default row stores the app's own package, which assertBuiltInPlayer checks.
        tap(main, "Audio Swipe (default)");
        main.onBackPressed();
        idle();
        assertBuiltInPlayer(main);
    }

    @Test
    public void openingAnAudioFileGoesBackToTheBuiltInPlayer() {
        prefs().edit().putString(CHOSEN, ONE).commit();
        Activity main = host.startMainScreen();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(music, "Alpha Band/First Light/02 Noon.wav")));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, new intent, resume is the order Android uses to deliver an intent to an activity
        // that is already running.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnNewIntent(main, view);
        instrumentation.callActivityOnResume(main);
        idle();
        // Opening a file switches back to the built-in player even though Player One was saved.
        assertBuiltInPlayer(main);
    }

    // --- rules the jobs rest on

    @Test
    public void aSavedPlayerThatIsNoLongerInstalledFallsBackToTheBuiltInPlayer() {
        // A package name that no installed app has.
        prefs().edit().putString(CHOSEN, "org.example.gone").commit();
        Activity main = host.startMainScreen();
        // The player shows the built-in track details, which assertPlayerShowsRoute expects to be
        // absent while an app is chosen.
        assertTrue(texts(main).toString(), texts(main).contains("Beta Duo"));
        assertBuiltInPlayer(main);
    }

    @Test
    public void switchingPlayersStopsTheFirstAndSendsTheNextKeysToTheSecond() {
        prefs().edit().putString(CHOSEN, ONE).commit();
        Activity main = host.startMainScreen();
        // This first tap goes to Player One.
        touch(main, 0, 0);
        menu(main, R.id.menu_music_library);
        tap(main, "Control media player");
        tap(main, "Player Two");
        main.onBackPressed();
        idle();
        touch(main, 0, 0);
        // Switching sends Player One a stop after its play, and the next tap goes only to Player
        // Two.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_STOP), keysSentTo(ONE));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY), keysSentTo(TWO));
    }

    @Test
    public void theDefaultCannotBeHiddenAndHidingTheChosenPlayerGoesBackToTheDefault() {
        prefs().edit().putString(CHOSEN, ONE).commit();
        Activity main = host.startMainScreen();
        menu(main, R.id.menu_music_library);
        tap(main, "Control media player");
        // Counts the windows so a popup, which would add one, can be detected.
        int windows = windows().size();
        longPress(main, "Audio Swipe (default)");
        assertEquals("no menu for the default", windows, windows().size());

        // Hiding the chosen app must also drop the choice, as the check at the end shows.
        longPress(main, "Player One");
        tapPopup("Hide");
        assertEquals(Arrays.asList("Audio Swipe (default)", "Player Two"), routeRows(main));
        // Two backs leave the route list and then the library.
        main.onBackPressed();
        main.onBackPressed();
        idle();
        assertBuiltInPlayer(main);
    }

    @Test
    public void eachAppIsListedOnceByLabelIgnoringCaseAndKeysGoToItsReceiver() {
        // Its label starts in lower case, so the order below shows that sorting ignores case.
        host.installPlayerApp("org.example.alpha", "alpha player", Color.GREEN);
        // The extra app also declares a media-button service; the expected rows show it is still
        // listed once.
        ComponentName service = new ComponentName("org.example.alpha", "org.example.alpha.MediaService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        Activity main = host.startMainScreen();
        menu(main, R.id.menu_music_library);
        tap(main, "Control media player");
        // Rows are ordered by label ignoring case, so "alpha player" sorts before "Audio Swipe".
        assertEquals(Arrays.asList("alpha player", "Audio Swipe (default)", "Player One", "Player Two"), routeRows(main));

        tap(main, "alpha player");
        main.onBackPressed();
        idle();
        touch(main, 0, 0);
        // Keys still go to the app's MediaButtonReceiver, the only component keysSentTo counts.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY), keysSentTo("org.example.alpha"));
    }

    @Test
    public void commandsThatTheCurrentPlayerCannotTakeAreRefused() {
        // Assigns commands to the long press and the up swipe; the test expects the first to be
        // refused by the built-in player and the second by Player One.
        prefs().edit().putString("control_long_press", "14").putString("control_swipe_up", "11").commit();
        Activity main = host.startMainScreen();
        longTouch(main);
        // With the built-in player current, the long-press command is refused with a toast.
        assertEquals("The built-in player is already open", ShadowToast.getTextOfLatestToast());

        menu(main, R.id.menu_music_library);
        tap(main, "Control media player");
        tap(main, "Player One");
        main.onBackPressed();
        idle();
        touch(main, 0, -300);
        assertEquals("Not supported by the current media player", ShadowToast.getTextOfLatestToast());
        // The refused command sends no key at all.
        assertEquals(0, keysSentTo(ONE).size());
    }

    // --- the phone and the user

    /** Lets the phone run until the app's main thread and background tasks have nothing left to do. */
    private static void idle() {
        // Main-thread work can start background tasks whose results post back to the main thread,
        // so both are run in turns until the executor reports it ran nothing.
        do {
            AppHost.idle();
        } while (background.runAll() > 0);
    }

    private android.content.SharedPreferences prefs() {
        // The app's default preferences, where CHOSEN and the gesture settings live.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void setPref(String key, boolean value) {
        // commit() writes synchronously, so the value is in place before the app reads it.
        prefs().edit().putBoolean(key, value).commit();
    }

    private void hide(String packageName) {
        // The record's name holds the package name.
        MediaRouteRecord record = new MediaRouteRecord();
        record.setName(packageName);
        DatabaseHelper.getInstance(app).addMediaRouteToBlacklist(record);
    }

    private void assertPlayerShowsRoute(Activity main, String label) {
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains(label));
        // The route view hides the built-in player's track details.
        assertFalse(texts.toString(), texts.contains("Beta Duo"));
        Drawable artwork = ((ImageView) main.findViewById(R.id.ivAlbumArtwork)).getDrawable();
        // Player One was installed with ONE_ICON as its icon colour, so the artwork must be a
        // ColorDrawable of that colour.
        assertTrue("the app's icon: " + artwork, artwork instanceof ColorDrawable && ((ColorDrawable) artwork).getColor() == ONE_ICON);
        // The equaliser item is hidden while an app is chosen.
        assertFalse("equaliser hidden", equaliserItem(main).isVisible());
    }

    private void assertBuiltInPlayer(Activity main) {
        assertEquals(app.getPackageName(), prefs().getString(CHOSEN, null));
        List<String> texts = texts(main);
        assertFalse(texts.toString(), texts.contains("Player One"));
        assertTrue("equaliser shown", equaliserItem(main).isVisible());
        // Clears earlier broadcasts so the tap below shows whether any key still goes to Player
        // One; callers should note that this check leaves a tap behind on the player.
        shadowOf(app).clearBroadcastIntents();
        touch(main, 0, 0);
        assertEquals(0, keysSentTo(ONE).size());
    }

    private static android.view.MenuItem equaliserItem(Activity main) {
        // Looked up in the toolbar's menu.
        return ((BaseActivity) main).getToolbar().getMenu().findItem(R.id.menu_equalizer);
    }

    private static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity);
    }

    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private static List<String> routeRows(Activity activity) {
        // The route list may sit inside another fragment, so the search descends into child
        // managers.
        MediaRoutesFragment fragment = find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), MediaRoutesFragment.class);
        List<String> rows = new ArrayList<>();
        // Only rows laid out as children of the list are read, in screen order.
        for (int i = 0; i < fragment.lvReceivers.getChildCount(); i++) {
            rows.add(((TextView) fragment.lvReceivers.getChildAt(i).findViewById(R.id.receiverAppName)).getText().toString());
        }
        return rows;
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            // Depth first: a fragment is checked before its children and the first visible match
            // wins; null when nothing matches.
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** A touch on the player: a tap when dx and dy are 0, else a swipe by (dx, dy) pixels. */
    private static void touch(Activity main, int dx, int dy) {
        press(main, dx, dy);
        // Waits past the double-tap timeout so this tap settles on its own and the next touch is
        // not read as its second half.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
    }

    private static void longTouch(Activity main) {
        View player = find(((FragmentActivity) main).getSupportFragmentManager().getFragments(), AudioControlFragment.class).getView();
        long t = SystemClock.uptimeMillis();
        // Down at the centre, then time advances past the long-press timeout before the up.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, player.getWidth() / 2f, player.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        player.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, player.getWidth() / 2f, player.getHeight() / 2f, 0));
        idle();
    }

    private static void press(Activity main, int dx, int dy) {
        View player = find(((FragmentActivity) main).getSupportFragmentManager().getFragments(), AudioControlFragment.class).getView();
        // Every gesture starts at the centre of the player view.
        float x = player.getWidth() / 2f, y = player.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            // A swipe gets one move at half the distance at 20 ms and the up at the full distance
            // at 40 ms; with dx = 300 the move is at x + 150 and the up at x + 300.
            player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f, 0));
        }
        // press() itself does not idle, so callers decide how far the app runs afterwards.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** A long press on a row of the player list, as the list reports it. */
    private static void longPress(Activity activity, String text) {
        // The list of the visible route fragment.
        ListView list = find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), MediaRoutesFragment.class).lvReceivers;
        View row = AppHost.findText(list, text);
        // Climbs from the text view to the list's direct child, the row whose position the list
        // can report.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        // Calls the listener directly with the row's position and id instead of simulating a
        // touch.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        idle();
    }

    private static List<View> windows() {
        // Every window in the process, read by reflection; the most recently added window is last.
        return ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
    }

    /** Taps an item of the popup menu that is showing (the newest window). */
    private static void tapPopup(String text) {
        List<View> windows = windows();
        // The last window is the newest one, the popup.
        assertTrue("nothing shows " + text, AppHost.tapText(windows.get(windows.size() - 1), text));
        idle();
    }

    private static void tap(Activity activity, String text) {
        // tapText returns false when nothing shows the text, and the failure lists what the screen
        // does show.
        assertTrue("nothing shows " + text + " in " + texts(activity), AppHost.tapText(activity, text));
        idle();
    }

    /** Runs the app until it has sent a media key, before the player app answers. */
    private void runUntilKeySent() {
        // At most 1000 tasks, so a key that never comes ends the loop instead of hanging the test.
        for (int i = 0; i < 1000 && keysSentTo(ONE).isEmpty(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
    }

    /** The key presses sent to a player app's media button receiver (each press is a down and an up). */
    private List<Integer> keysSentTo(String packageName) {
        List<Integer> keys = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only explicit media-button broadcasts to the package's MediaButtonReceiver count;
            // for ONE that is org.example.one/org.example.one.MediaButtonReceiver.
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && intent.getComponent() != null
                    && intent.getComponent().equals(new ComponentName(packageName, packageName + ".MediaButtonReceiver"))) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Each press arrives as a down and an up; only downs are kept, so one press gives
                // one entry.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    keys.add(event.getKeyCode());
                }
            }
        }
        return keys;
    }
}
