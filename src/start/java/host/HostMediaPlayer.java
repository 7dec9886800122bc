package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host device's media player with gapless chaining: the player set by setNextMediaPlayer
 * starts when this one completes, before this one's completion listener runs, as the platform
 * player does. Robolectric's own MediaPlayer shadow ignores setNextMediaPlayer.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    private MediaPlayer next;

    @Implementation
    protected void setNextMediaPlayer(MediaPlayer next) {
        this.next = next;
    }

    @Override
    public void invokeCompletionListener() {
        if (next != null) {
            next.start();
        }
        super.invokeCompletionListener();
    }
}
