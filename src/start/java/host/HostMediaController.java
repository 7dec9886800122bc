/*
 * Sends a MediaController's metadata and playback-state reads to the session record that
 * HostMediaSessions keeps, when one owns the controller's binder, and otherwise to Robolectric's
 * shadow. Both getters look the session up again on every call, so a value the app sets on its
 * session later is seen by the next read.
 */
package host;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.ReflectionHelpers;

/**
 * A media controller reads the metadata and playback state from its session, as the platform one
 * does, when the session lives in the host's media session service ({@link HostMediaSessions});
 * otherwise it answers what Robolectric's own shadow was given.
 */
@Implements(MediaController.class)
public class HostMediaController extends ShadowMediaController {

    @RealObject
    private MediaController controller;

    private HostMediaSessions.Session session() {
        // sessionOf compares by identity against each kept session's controller proxy, so a
        // controller built outside HostMediaSessions matches nothing and gets null.
        return HostMediaSessions.sessionOf(ReflectionHelpers.getField(controller, "mSessionBinder"));
    }

    @Override
    @Implementation
    protected MediaMetadata getMetadata() {
        HostMediaSessions.Session session = session();
        return session == null ? super.getMetadata() : session.metadata;
    }

    @Override
    @Implementation
    protected PlaybackState getPlaybackState() {
        HostMediaSessions.Session session = session();
        return session == null ? super.getPlaybackState() : session.playbackState;
    }
}
