/*
 * Persists equalizer state: an on/off flag, the chosen preset, bass boost and virtualizer levels,
 * and one level per band. All numeric values are shorts written through putInt and read back
 * through getShort, so any short round-trips unchanged. Every numeric read defaults to 0, and the
 * flag defaults to off.
 */
package app.settings.prefs;

import android.content.Context;

public class EqualizerPreferences extends BasePreferences {
    private static final String EQUALIZER_ENABLED = "EQUALIZER_ENABLED";
    private static final String EQUALIZER_PRESET = "EQUALIZER_PRESET";
    private static final String BASS_BOOST_LEVEL = "BASS_BOOST_LEVEL";
    private static final String VIRTUALIZER_LEVEL = "VIRTUALIZER_LEVEL";
    /**
     * Prefix completed by the band number: band 3 maps to key "EQUALISER_BAND_X_3", so distinct
     * bands use distinct entries.
     */
    private static final String EQUALISER_BAND_X = "EQUALISER_BAND_X_";

    public static short getEqualizerBandLevel(Context context, short band) {
        return getShort(context, EQUALISER_BAND_X + band, (short) 0);
    }

    public static short getEqualizerPreset(Context context) {
        return getShort(context, EQUALIZER_PRESET, (short) 0);
    }

    public static short getBassBoostLevel(Context context) {
        return getShort(context, BASS_BOOST_LEVEL, (short) 0);
    }

    public static short getVirtualizerLevel(Context context) {
        return getShort(context, VIRTUALIZER_LEVEL, (short) 0);
    }

    public static boolean isEqualizerEnabled(Context context) {
        return getBoolean(context, EQUALIZER_ENABLED, false);
    }

    public static void setBassBoostLevel(Context context, short level) {
        putInt(context, BASS_BOOST_LEVEL, level);
    }

    public static void setEqualizerBandLevel(Context context, short band, short level) {
        putInt(context, EQUALISER_BAND_X + band, level);
    }

    public static void setEqualizerEnabled(Context context, boolean enabled) {
        putBoolean(context, EQUALIZER_ENABLED, enabled);
    }

    public static void setEqualizerPreset(Context context, short presetId) {
        putInt(context, EQUALIZER_PRESET, presetId);
    }

    public static void setVirtualizerLevel(Context context, short level) {
        putInt(context, VIRTUALIZER_LEVEL, level);
    }
}
