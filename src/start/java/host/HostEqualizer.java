package host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * The host device's equaliser: five bands with their centre frequencies, a level range of
 * -15..+15 dB and every band flat until set. Robolectric's own Equalizer shadow knows only the band
 * and preset counts and answers any other read with 4 bytes, which breaks the 2-byte reads.
 */
@Implements(Equalizer.class)
public class HostEqualizer extends ShadowEqualizer {

    private static final int PARAM_LEVEL_RANGE = 1, PARAM_BAND_LEVEL = 2, PARAM_CENTER_FREQ = 3, PARAM_CURRENT_PRESET = 6;
    private static final int[] CENTER_FREQUENCIES_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        Optional<ByteBuffer> known = super.getDefaultParameter(parameter);
        if (known.isPresent()) {
            return known;
        }
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case PARAM_LEVEL_RANGE:
                return Optional.of(value(4).putShort((short) -1500).putShort((short) 1500).rewind());
            case PARAM_BAND_LEVEL:
            case PARAM_CURRENT_PRESET:
                return Optional.of(value(2).putShort((short) 0).rewind());
            case PARAM_CENTER_FREQ:
                return Optional.of(value(4).putInt(CENTER_FREQUENCIES_MILLIHERTZ[key.getInt(4)]).rewind());
            default:
                return Optional.empty();
        }
    }

    private static ByteBuffer value(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }
}
