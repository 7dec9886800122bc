/*
 * Checks how the preference helpers store and read settings in the default shared preferences:
 * sort orders, number settings kept as strings, and the trial swipe counter. Values are written
 * through the helpers or straight into the shared preferences, the way a settings screen would
 * store them.
 */
package app.settings.prefs;

import android.content.Context;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void put(String key, String value) {
        // commit writes synchronously, so the next read sees the value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    @Test
    public void sortOrdersRoundTripAndOthersReadAsTitle() {
        for (SortPreferences.SortOrder order : SortPreferences.SortOrder.values()) {
            SortPreferences.setSortOrder(context, order);
            // Orders declared up to RANDOM survive a round trip, and any declared after it read
            // back as TITLE. This makes the enum's declaration order part of what is checked.
            boolean stored = order.ordinal() <= SortPreferences.SortOrder.RANDOM.ordinal();
            assertEquals(stored ? order : SortPreferences.SortOrder.TITLE, SortPreferences.getSortOrder(context));
        }
        // A stored name that matches no order also reads back as TITLE.
        BasePreferences.putString(context, "MUSIC_SORT", "Shuffle");
        assertEquals(SortPreferences.SortOrder.TITLE, SortPreferences.getSortOrder(context));
    }

    @Test
    public void numberSettingsFallBackToTheirDefaultsWhenUnparseable() {
        put("audio_skip_amount", "10000");
        assertEquals(10000, GeneralPreferences.getAudioSkipAmount(context));
        put("audio_skip_amount", " 5");
        // A leading space makes the value unparseable, so the skip amount falls back to its
        // default of 30000.
        assertEquals(30000, GeneralPreferences.getAudioSkipAmount(context));
        put("edittext_hide_audio_less_than_x", "abc");
        assertEquals(0, GeneralPreferences.getHideAudioLessThanX(context));
        put("control_single_tap", "");
        // An empty string falls back to the single-tap default of 1.
        assertEquals(1, ControlPreferences.getSingleTapAction(context));
        put("control_two_swipe_right", "x");
        assertEquals("as written, an unparseable two-finger right swipe does nothing", 0,
                ControlPreferences.getTwoSwipeRightAction(context));
    }

    @Test
    public void trialSwipesCountDownFromTwoHundred() {
        assertTrue(TrialPreferences.isTrialUnused(context));
        // One swipe is taken from the starting 200, giving 199. Adding one back makes the trial
        // count as unused again.
        TrialPreferences.decrementTrialSwipes(context);
        assertEquals(199, TrialPreferences.getTrialSwipes(context));
        assertFalse(TrialPreferences.isTrialUnused(context));
        TrialPreferences.addTrialSwipes(context, 1);
        assertTrue(TrialPreferences.isTrialUnused(context));
    }
}
