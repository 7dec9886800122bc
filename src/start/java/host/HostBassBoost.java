/*
 * Answers BassBoost parameter reads that have never been set, by delegating them to
 * strengthEffectParameter.
 */
package host;

import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * The host device's bass boost: it supports setting the strength, and the strength is 0 until set.
 * Robolectric's AudioEffect shadow answers every unset read with a 4-byte 0, so the effect reports
 * no strength support and the 2-byte strength read breaks.
 */
@Implements(BassBoost.class)
public class HostBassBoost extends ShadowAudioEffect {

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        return strengthEffectParameter(parameter);
    }

    /** Bass boost and virtualizer share the keys: 0 is strength support (int), 1 the strength (short). */
    static Optional<ByteBuffer> strengthEffectParameter(ByteBuffer parameter) {
        // Reads the key's first int in native order on a duplicate, so the caller's buffer
        // position is untouched; key 0 gets int 1 (strength supported), key 1 gets short 0, and
        // any other key is left unanswered. Each value is rewound so it is read from the start.
        switch (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0)) {
            case 0:
                return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(1).rewind());
            case 1:
                return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) 0).rewind());
            default:
                return Optional.empty();
        }
    }
}
