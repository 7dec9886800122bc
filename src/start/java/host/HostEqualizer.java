/*
 * Extends Robolectric's Equalizer shadow so parameter reads and writes behave like a five-band
 * device. native_setParameter stores each write through the base shadow and, when the preset
 * changes, also writes every band's level. getDefaultParameter answers reads that were never set,
 * in this order: preset count and preset names, then whatever the base shadow knows, then fixed
 * defaults. Keys are ints in native byte order: the first int is the parameter and the second the
 * band or preset index.
 */
package host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * The host device's equaliser: five bands with their centre frequencies, a level range of
 * -15..+15 dB, every band flat until set, and four stock presets whose band levels usePreset
 * applies, as a device's equaliser does. Robolectric's own Equalizer shadow knows only the band
 * count and no presets, and answers any other read with 4 bytes, which breaks the 2-byte reads.
 */
@Implements(Equalizer.class)
public class HostEqualizer extends ShadowEqualizer {

    private static final int PARAM_LEVEL_RANGE = 1, PARAM_BAND_LEVEL = 2, PARAM_CENTER_FREQ = 3, PARAM_CURRENT_PRESET = 6,
            PARAM_NUM_OF_PRESETS = 7, PARAM_GET_PRESET_NAME = 8;
    private static final int[] CENTER_FREQUENCIES_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};
    private static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Rock"};
    /**
     * Levels are in millibels, with one row per preset number and one column per band.
     */
    private static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {500, 300, -100, 300, 500}};

    /** Choosing a preset (usePreset) also sets each band to the preset's level. */
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        int status = super.native_setParameter(psize, param, vsize, value);
        ByteBuffer key = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        // Only a successful write of the current preset updates the bands; the preset number is
        // read as a short and used as a row index.
        if (status == 0 && key.getInt(0) == PARAM_CURRENT_PRESET) {
            short[] levels = PRESET_LEVELS[ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0)];
            for (int band = 0; band < levels.length; band++) {
                byte[] bandKey = value(8).putInt(PARAM_BAND_LEVEL).putInt(band).array();
                // Calling super writes straight to the base shadow, so these band writes do not
                // re-enter this override.
                super.native_setParameter(8, bandKey, 2, value(2).putShort(levels[band]).array());
            }
        }
        return status;
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        if (key.getInt(0) == PARAM_NUM_OF_PRESETS) {
            return Optional.of(value(2).putShort((short) PRESET_NAMES.length).rewind());
        }
        if (key.getInt(0) == PARAM_GET_PRESET_NAME) {
            // The key's second int selects the preset; its name is returned as Latin-1 bytes plus
            // a zero terminator, e.g. "Rock" becomes 5 bytes.
            byte[] name = PRESET_NAMES[key.getInt(4)].getBytes(StandardCharsets.ISO_8859_1);
            return Optional.of(value(name.length + 1).put(name).put((byte) 0).rewind());
        }
        // Asked after the preset keys so those two are always answered here, and before the
        // fallbacks so that whatever the base shadow already answers, such as the band count,
        // takes precedence.
        Optional<ByteBuffer> known = super.getDefaultParameter(parameter);
        if (known.isPresent()) {
            return known;
        }
        switch (key.getInt(0)) {
            case PARAM_LEVEL_RANGE:
                // Returns the minimum and then the maximum as shorts in millibels, so −1500..1500
                // means −15..+15 dB.
                return Optional.of(value(4).putShort((short) -1500).putShort((short) 1500).rewind());
            case PARAM_BAND_LEVEL:
            case PARAM_CURRENT_PRESET:
                // Band levels and the current preset read 0 until set, meaning flat bands and
                // preset 0.
                return Optional.of(value(2).putShort((short) 0).rewind());
            case PARAM_CENTER_FREQ:
                // The key's second int is the band index.
                return Optional.of(value(4).putInt(CENTER_FREQUENCIES_MILLIHERTZ[key.getInt(4)]).rewind());
            default:
                return Optional.empty();
        }
    }

    private static ByteBuffer value(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }
}
