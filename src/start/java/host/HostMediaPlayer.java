/*
 * Adds two things to Robolectric's MediaPlayer shadow: a chained next player and seek-aware
 * position reports. setNextMediaPlayer only stores the player. invokeCompletionListener starts
 * that player before the inherited completion handling runs.
 */
package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host device's media player, over Robolectric's MediaPlayer shadow: gapless chaining (the player
 * set by setNextMediaPlayer starts when this one completes, before this one's completion listener runs,
 * as the platform player does; Robolectric's shadow ignores setNextMediaPlayer), and while a seek is
 * under way it reports the position sought, as a device's player does (Robolectric's reports the old
 * position until the seek completes).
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
            // The next player is started before super runs the completion listener, so a listener
            // that looks at it already finds it playing.
            next.start();
        }
        super.invokeCompletionListener();
    }

    @Implementation
    @Override
    protected int getCurrentPosition() {
        int sought = getPendingSeek();
        // getPendingSeek is negative when no seek is pending. A pending seek past the end is
        // clamped: seeking to 90000 in a 60000 ms file reports 60000.
        return sought >= 0 ? Math.min(sought, getMediaInfo().duration) : super.getCurrentPosition();
    }
}
