/*
 * Robolectric tests for the equaliser screen, driven the way a user would drive it. Each test
 * installs three tracks, starts the main screen through AppHost, opens the screen from the toolbar
 * menu, and then uses its bars, spinner, switch and buttons. Results are read from three places:
 * the views, the default shared preferences, and the Equalizer, BassBoost and Virtualizer held by
 * the running service's player, which sessionEffect reaches by reflection. Every interaction ends
 * with AppHost.idle() so that posted work finishes before the asserts. Setup also registers a
 * second media-button receiver, which the routing test selects to hide the menu entry.
 */
package com.welretor.audioswipe.views.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.audioswipe.audio_player.AudioController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;
import host.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualiserFragmentTest {

    /**
     * Gives each test a fresh directory for its music files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost(RuntimeEnvironment.getApplication());
    /**
     * These are the same default preferences the app uses, so tests can seed values before start
     * and read back what Apply and the switch stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private BaseActivity main;
    private EqualiserFragment screen;

    /** The phone has music and another player app that takes media buttons. */
    @Before
    public void installMusicAndAnotherPlayer() throws Exception {
        // The tracks go into the rule's folder, so every test starts with the same three-track
        // library.
        host.installMusic(TestMusic.threeTracks(folder.newFolder()));
        // A bare ResolveInfo is enough for the package manager shadow to report this receiver for
        // ACTION_MEDIA_BUTTON queries. The nonLocalizedLabel is the name the player screen later
        // shows for it.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.example.player";
        other.activityInfo.name = "org.example.player.MediaButtonReceiver";
        other.activityInfo.applicationInfo = new ApplicationInfo();
        other.activityInfo.applicationInfo.packageName = "org.example.player";
        other.activityInfo.applicationInfo.nonLocalizedLabel = "Other Player";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON), other);
    }

    /** Starts the app, then picks "Equaliser" in the player screen's menu. */
    private void openEqualiser() {
        main = (BaseActivity) host.startMainScreen();
        // Checking visibility first makes a hidden entry fail here, rather than later as a null
        // screen.
        assertTrue(main.getToolbar().getMenu().findItem(R.id.menu_equalizer).isVisible());
        main.getToolbar().getMenu().performIdentifierAction(R.id.menu_equalizer, 0);
        AppHost.idle();
        // This is null if the menu action did not add a fragment under this tag, as in the MusicFX
        // test.
        screen = (EqualiserFragment) main.getSupportFragmentManager().findFragmentByTag("EqualiserFragment");
    }

    /**
     * Reads a private field by name. getDeclaredField only sees fields declared on the runtime
     * class itself, so a field inherited from a superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The effect the service's player holds for its audio session ("equaliser", "bassBoost", "virtualizer"). */
    @SuppressWarnings("unchecked")
    private <T> T sessionEffect(String name) throws Exception {
        // Goes from the service's mPlayer to its effects manager, then makes two field hops: first
        // the manager's field named by name, then a field of the same name inside it. The one
        // exception is "equaliser", whose effect sits in "equalizer". Renaming a field in either
        // class breaks every test that uses this.
        Object manager = ((AudioController) field(host.service(), "mPlayer")).getAudioEffectsManager();
        return (T) field(field(manager, name), name.equals("equaliser") ? "equalizer" : name);
    }

    private SeekBar bandBar(int band) {
        // Each child of the bands layout is one band's row. Its bar has max 3000, with progress =
        // level + 1500; for example, level 600 shows as 2100.
        return screen.bandsLinearLayout.getChildAt(band).findViewById(R.id.vsbLayout);
    }

    /** A finger put down, moved to (x, y) and lifted. */
    private static void drag(View bar, float x, float y) {
        // All three events share one down time and the same point, 10 ms apart. On the vertical
        // band bars, y = 0 is the top and gives the maximum, and y = height gives the minimum.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    private static void dragToMiddle(SeekBar bar) {
        // Aims at the middle of the track, leaving out padding. With width 200 and 10 px padding
        // on each side, x = 10 + 180 / 2 = 100, and y is half the height. The tests expect this to
        // give strength 500.
        drag(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f, bar.getHeight() / 2f);
    }

    /** The user's tap on an entry of the preset dropdown selects it. */
    private void choosePreset(int position) {
        // After the idle, setSelection runs the spinner's item-selected listener as a tap would.
        // Position 0 is Custom, and stock preset n sits at position n + 1.
        screen.presetsSpinner.setSelection(position);
        AppHost.idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        AppHost.idle();
    }

    /** The on/off switch in the toolbar; off covers the bars. */
    private void pressTheSwitch() {
        ((SwitchCompat) main.getToolbar().findViewById(R.id.switch_compat)).performClick();
        AppHost.idle();
    }

    /**
     * Lists the spinner's entries by adapter position. Each entry must be a String, or the cast
     * throws.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add((String) spinner.getItemAtPosition(i));
        }
        return items;
    }

    @Test
    public void playerMenuOpensTheScreenWithTheHostBandsLevelRangeAndPresets() {
        openEqualiser();
        List<String> texts = AppHost.visibleTexts(main);
        // The labels come from the host Equalizer's band frequencies and level range. The full
        // list is printed on failure to show what was visible.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("60 Hz", "230 Hz", "910 Hz", "3.6 kHz", "14 kHz", "-15 dB", "15 dB")));
        assertEquals(5, screen.bandsLinearLayout.getChildCount());
        // The level range -1500..1500 maps onto 0..3000, so a flat band sits at 1500.
        assertEquals(3000, bandBar(0).getMax());
        assertEquals(1500, bandBar(0).getProgress());
        assertEquals(Arrays.asList("Custom", "Normal", "Classical", "Dance", "Rock"), items(screen.presetsSpinner));
    }

    @Test
    public void switchTurnsTheSessionEffectsOnAndOff() throws Exception {
        openEqualiser();
        Equalizer equalizer = sessionEffect("equaliser");
        SwitchCompat onOff = main.getToolbar().findViewById(R.id.switch_compat);
        // With no saved value, the switch starts off and the overlay covers the bars.
        assertFalse(onOff.isChecked());
        assertEquals(View.VISIBLE, screen.disableUIOverlay.getVisibility());

        // Each click flips the session effect, the EQUALIZER_ENABLED preference and the overlay
        // together. The opposite getBoolean defaults make a missing key fail both checks.
        onOff.performClick();
        AppHost.idle();
        assertTrue(equalizer.getEnabled());
        assertTrue(prefs.getBoolean("EQUALIZER_ENABLED", false));
        assertEquals(View.GONE, screen.disableUIOverlay.getVisibility());

        onOff.performClick();
        AppHost.idle();
        assertFalse(equalizer.getEnabled());
        assertFalse(prefs.getBoolean("EQUALIZER_ENABLED", true));
        assertEquals(View.VISIBLE, screen.disableUIOverlay.getVisibility());
    }

    @Test
    public void draggingABandSetsItsLevelOnTheSession() throws Exception {
        openEqualiser();
        // A stock preset is chosen first, so the return to position 0 proves that the drag
        // switched it to Custom.
        choosePreset(2);
        // The switch stays off here. The touch goes straight to the bar, past the overlay, and the
        // level still reaches the session. y = 0 gives progress 3000, which is level 3000 - 1500 =
        // 1500.
        drag(bandBar(1), 5, 0);
        Equalizer equalizer = sessionEffect("equaliser");
        assertEquals(1500, equalizer.getBandLevel((short) 1));
        assertEquals(3000, bandBar(1).getProgress());
        assertEquals("a moved band makes the preset custom", 0, screen.presetsSpinner.getSelectedItemPosition());
    }

    @Test
    public void bassBoostBarSetsTheSessionStrengthAndZeroSwitchesItOff() throws Exception {
        openEqualiser();
        // The switch is turned on because these checks also assert that the effect is enabled.
        pressTheSwitch();
        BassBoost bassBoost = sessionEffect("bassBoost");
        dragToMiddle(screen.bassBoostSeekBar);
        assertEquals(500, bassBoost.getRoundedStrength());
        assertTrue(bassBoost.getEnabled());

        // x = 0 puts the thumb at the start, giving strength 0, which turns bass boost off even
        // though the main switch is still on.
        drag(screen.bassBoostSeekBar, 0, 0);
        assertEquals(0, bassBoost.getRoundedStrength());
        assertFalse(bassBoost.getEnabled());
    }

    @Test
    public void virtualizerBarSetsTheSessionStrength() throws Exception {
        openEqualiser();
        pressTheSwitch();
        Virtualizer virtualizer = sessionEffect("virtualizer");
        dragToMiddle(screen.virtualiserSeekBar);
        assertEquals(500, virtualizer.getRoundedStrength());
        assertTrue(virtualizer.getEnabled());
    }

    @Test
    public void choosingAPresetAppliesItsLevelsAndTheBarsShowThem() throws Exception {
        openEqualiser();
        // Position 3 minus the Custom slot is session preset 2. That preset's band 0 level of 600
        // shows as 600 + 1500 = 2100.
        choosePreset(3);
        Equalizer equalizer = sessionEffect("equaliser");
        assertEquals("stock presets follow Custom in the list", 2, equalizer.getCurrentPreset());
        assertEquals(600, equalizer.getBandLevel((short) 0));
        assertEquals(600 + 1500, bandBar(0).getProgress());
        assertEquals(200 + 1500, bandBar(2).getProgress());
    }

    @Test
    public void applyKeepsTheValuesInThePreferences() {
        openEqualiser();
        // The switch is never turned on, yet Apply still stores the bar values.
        drag(bandBar(1), 5, 0);
        dragToMiddle(screen.bassBoostSeekBar);
        dragToMiddle(screen.virtualiserSeekBar);
        click(R.id.btnApply);
        assertEquals(0, prefs.getInt("EQUALIZER_PRESET", -1));
        assertEquals(1500, prefs.getInt("EQUALISER_BAND_X_1", 0));
        // An untouched band is stored as its level 0, not its progress 1500. The -1 default proves
        // the key was written.
        assertEquals(0, prefs.getInt("EQUALISER_BAND_X_0", -1));
        assertEquals(500, prefs.getInt("BASS_BOOST_LEVEL", 0));
        assertEquals(500, prefs.getInt("VIRTUALIZER_LEVEL", 0));
        assertEquals("Applied", ShadowToast.getTextOfLatestToast());

        // The preference keeps the spinner position, so Rock is stored as 4, while its session
        // preset would be 3.
        choosePreset(4);
        click(R.id.btnApply);
        assertEquals("a stock preset is kept by its number", 4, prefs.getInt("EQUALIZER_PRESET", -1));
        assertEquals("its levels are not kept as custom levels", 1500, prefs.getInt("EQUALISER_BAND_X_1", 0));
    }

    @Test
    public void resetReloadsTheKeptValuesOnTheSessionAndTheScreen() throws Exception {
        openEqualiser();
        // Band 1 at the top (level 1500) is applied and kept. It is then dragged to the bottom (y
        // = height, level -1500), and bass boost is moved without Apply.
        drag(bandBar(1), 5, 0);
        click(R.id.btnApply);
        drag(bandBar(1), 5, bandBar(1).getHeight());
        dragToMiddle(screen.bassBoostSeekBar);
        Equalizer equalizer = sessionEffect("equaliser");
        assertEquals(-1500, equalizer.getBandLevel((short) 1));

        // Reset reloads from preferences. Band 1 goes back to its kept 1500 (progress 3000), and
        // bass boost goes to 0 because no bass level was ever applied.
        click(R.id.btnReset);
        assertEquals("the kept custom levels come back though Custom stayed chosen", 1500, equalizer.getBandLevel((short) 1));
        assertEquals(3000, bandBar(1).getProgress());
        assertEquals(0, ((BassBoost) sessionEffect("bassBoost")).getRoundedStrength());
        assertEquals(0, screen.bassBoostSeekBar.getProgress());
    }

    @Test
    public void switchedOffBassBoostAndVirtualizerStayOffOnReset() throws Exception {
        openEqualiser();
        pressTheSwitch();
        dragToMiddle(screen.bassBoostSeekBar);
        dragToMiddle(screen.virtualiserSeekBar);
        click(R.id.btnApply);
        // The kept strengths are 500 each, but because the switch was turned off before Reset, the
        // reloaded effects must stay disabled.
        pressTheSwitch();
        click(R.id.btnReset);
        assertFalse(((BassBoost) sessionEffect("bassBoost")).getEnabled());
        assertFalse(((Virtualizer) sessionEffect("virtualizer")).getEnabled());
    }

    @Test
    public void keptSettingsAreOnTheSessionAndTheScreenAtStart() throws Exception {
        // commit() returns after the write, so these values are in place before the app reads
        // them. Stored position 3 should select spinner entry 3 and session preset 2, and bass
        // boost 300 should show on its bar as 300.
        prefs.edit().putBoolean("EQUALIZER_ENABLED", true).putInt("EQUALIZER_PRESET", 3)
                .putInt("BASS_BOOST_LEVEL", 300).commit();
        openEqualiser();
        Equalizer equalizer = sessionEffect("equaliser");
        assertTrue(equalizer.getEnabled());
        assertEquals(2, equalizer.getCurrentPreset());
        assertEquals(3, screen.presetsSpinner.getSelectedItemPosition());
        assertEquals(600 + 1500, bandBar(0).getProgress());
        assertEquals(300, screen.bassBoostSeekBar.getProgress());
        assertTrue(((SwitchCompat) main.getToolbar().findViewById(R.id.switch_compat)).isChecked());
        assertEquals(View.GONE, screen.disableUIOverlay.getVisibility());
    }

    @Test
    public void closingTheAppReleasesTheSessionEffects() throws Exception {
        // The screen is never opened, so this shows the effects already exist once the service's
        // player is up.
        host.startMainScreen();
        // The references are taken before the service is destroyed, so the same objects can be
        // probed after release.
        List<AudioEffect> effects = Arrays.asList(sessionEffect("equaliser"), sessionEffect("bassBoost"), sessionEffect("virtualizer"));
        host.destroyService();
        for (AudioEffect effect : effects) {
            assertThrows("a released effect is no longer set up", IllegalStateException.class, effect::hasControl);
        }
    }

    @Test
    public void menuHasNoEqualiserWhileAnotherPlayerAppIsTheRoute() {
        // Chooses the receiver registered in setup as the media-button route.
        prefs.edit().putString("CHOSEN_MEDIA_BUTTON_RECEIVER", "org.example.player").commit();

        main = (BaseActivity) host.startMainScreen();
        assertTrue(AppHost.visibleTexts(main).contains("Other Player"));
        assertFalse(main.getToolbar().getMenu().findItem(R.id.menu_equalizer).isVisible());
    }

    @Test
    public void anEnabledSystemEqualiserIsReportedInsteadOfOpeningTheScreen() {
        // An installed, enabled package named com.android.musicfx makes the menu action warn
        // instead of opening the screen.
        PackageInfo musicFx = new PackageInfo();
        musicFx.packageName = "com.android.musicfx";
        musicFx.applicationInfo = new ApplicationInfo();
        musicFx.applicationInfo.packageName = musicFx.packageName;
        musicFx.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(musicFx);

        main = (BaseActivity) host.startMainScreen();
        main.getToolbar().getMenu().performIdentifierAction(R.id.menu_equalizer, 0);
        AppHost.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("EqualiserFragment"));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // The positive button should open that package's app details settings, addressed by a
        // package: URI.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.android.musicfx", details.getDataString());
    }
}
