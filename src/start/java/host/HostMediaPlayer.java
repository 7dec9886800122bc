package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host device's media player: while a seek is under way it reports the position sought, as a
 * device's player does. Robolectric's own player reports the old position until the seek completes.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected int getCurrentPosition() {
        int sought = getPendingSeek();
        return sought >= 0 ? Math.min(sought, getMediaInfo().duration) : super.getCurrentPosition();
    }
}
