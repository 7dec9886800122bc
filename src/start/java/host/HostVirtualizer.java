/*
 * Gives the Virtualizer shadow the same strength-parameter defaults as the bass boost. Each
 * default-parameter lookup goes to HostBassBoost.strengthEffectParameter, which holds the rules
 * shared by both effects.
 */
package host;

import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.util.Optional;

/**
 * The host device's virtualizer: it supports setting the strength, and the strength is 0 until set
 * (see HostBassBoost for why Robolectric's AudioEffect shadow alone does not do).
 */
@Implements(Virtualizer.class)
public class HostVirtualizer extends ShadowAudioEffect {

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        return HostBassBoost.strengthEffectParameter(parameter);
    }
}
