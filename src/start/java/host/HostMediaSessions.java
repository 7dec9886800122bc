/*
 * Puts a proxy over the manager's ISessionManager that answers only createSession. That call
 * builds a Session record whose ISession and ISessionController are proxies too. Calls the app
 * makes on its MediaSession go to onSession and update the record. Calls made through a
 * MediaController go to onController and are passed on to the app's ISessionCallback, with this
 * process's pid and uid added. All records sit in one static list, newest or latest activated
 * first. Every manager instance shares that list, and the resetter empties it between tests. A
 * call that is not handled falls through to a fallback.
 */
package host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media session service. Robolectric's own one answers every call with a default, so
 * a MediaController's transport controls and commands never reach the session. Here, as in the
 * system's service, each session created through MediaSessionManager keeps its flags, media button
 * receiver, metadata and playback state, and its controller hands each call on to the session's
 * callback. A hardware media key ({@link #pressMediaKey}) goes to the newest active session that
 * handles media buttons.
 */
@Implements(MediaSessionManager.class)
public class HostMediaSessions extends ShadowMediaSessionManager {

    /** Sessions, newest first. */
    private static final List<Session> sessions = new ArrayList<>();

    @RealObject
    private MediaSessionManager manager;

    @Override
    @Implementation
    protected void __constructor__(Context context) {
        super.__constructor__(context);
        // The service object already in mService after normal construction becomes the fallback,
        // so every call except createSession still gets its usual answer.
        ISessionManager system = ReflectionHelpers.getField(manager, "mService");
        // The first three createSession arguments are taken by position as package name, callback
        // and tag. The returned ISession proxy is what the app's MediaSession talks to from then
        // on.
        ReflectionHelpers.setField(manager, "mService", proxy(ISessionManager.class, system, (method, args) ->
                method.getName().equals("createSession")
                        ? new Session((String) args[0], (ISessionCallback) args[1], (String) args[2]).session
                        : NOT_HANDLED));
    }

    @Resetter
    public static void reset() {
        // Emptying the static list stops one test's sessions from taking media keys or controller
        // lookups in the next.
        sessions.clear();
        ShadowMediaSessionManager.reset();
    }

    public static List<Session> sessions() {
        // This returns a copy, so callers can iterate over it while setActive or destroySession
        // reorders the live list.
        return new ArrayList<>(sessions);
    }

    /** The session whose controller binder this is, or null. */
    static Session sessionOf(Object controller) {
        for (Session s : sessions) {
            // The comparison is by identity: the argument must be the very proxy object a Session
            // built.
            if (s.controller == controller) {
                return s;
            }
        }
        return null;
    }

    /** Presses and releases a media key, as a headset or keyboard does. Returns false when no session takes it. */
    public static boolean pressMediaKey(int keyCode) {
        // The list is walked newest first, so the most recently created or activated session that
        // is both active and flagged for media buttons gets the key. Sessions that are inactive or
        // unflagged are passed over.
        for (Session s : sessions) {
            if (s.active && (s.flags & MediaSession.FLAG_HANDLES_MEDIA_BUTTONS) != 0) {
                s.mediaKey(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                s.mediaKey(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                AppHost.idle();
                return true;
            }
        }
        return false;
    }

    /** One session as the service keeps it. */
    public static final class Session {
        public final String packageName;
        public final String tag;
        /**
         * These fields hold the last value the app's MediaSession sent through the matching
         * ISession call. Until then they are 0, false or null.
         */
        public int flags;
        public boolean active;
        public PendingIntent mediaButtonReceiver;
        public MediaMetadata metadata;
        public PlaybackState playbackState;
        /**
         * This is the app's callback: every relayed controller call and every media key is
         * delivered to it.
         */
        private final ISessionCallback callback;
        private final ISession session;
        private final ISessionController controller;

        Session(String packageName, ISessionCallback callback, String tag) {
            this.packageName = packageName;
            this.callback = callback;
            this.tag = tag;
            // The deep proxy supplies a default answer for any controller call that onController
            // leaves unhandled.
            controller = proxy(ISessionController.class, ReflectionHelpers.createDeepProxy(ISessionController.class),
                    this::onController);
            session = proxy(ISession.class, ReflectionHelpers.createDeepProxy(ISession.class), this::onSession);
            // A new session goes to the head of the list at construction, ahead of older ones,
            // even before it is made active.
            sessions.add(0, this);
        }

        private Object onSession(Method method, Object[] args) {
            switch (method.getName()) {
                case "getController": return controller;
                // Reflection passes primitive arguments boxed, so they arrive as Integer and
                // Boolean.
                case "setFlags": flags = (Integer) args[0]; return null;
                case "setActive":
                    active = (Boolean) args[0];
                    if (active) {
                        // Activating moves the session to the front, making it the first candidate
                        // for media keys. Deactivating leaves its place unchanged.
                        sessions.remove(this);
                        sessions.add(0, this);
                    }
                    return null;
                case "setMediaButtonReceiver": mediaButtonReceiver = (PendingIntent) args[0]; return null;
                case "setMetadata": metadata = (MediaMetadata) args[0]; return null;
                case "setPlaybackState": playbackState = (PlaybackState) args[0]; return null;
                // The session is marked inactive as well as removed, so a reference held elsewhere
                // no longer reads as active.
                case "destroySession": active = false; sessions.remove(this); return null;
                // NOT_HANDLED hands the call on to the deep-proxy fallback.
                default: return NOT_HANDLED;
            }
        }

        /** A controller call such as play(pkg) goes to the callback's onPlay(pkg, pid, uid). */
        private Object onController(Method method, Object[] args) throws Exception {
            String name = method.getName();
            switch (name) {
                case "getMetadata": return metadata;
                case "getPlaybackState": return playbackState;
                // The int stored by setFlags is widened to long, because a reflective proxy must
                // return the method's declared result type.
                case "getFlags": return (long) flags;
                case "getPackageName": return packageName;
                case "getTag": return tag;
                case "sendMediaButton":
                    callback.onMediaButtonFromController((String) args[0], Process.myPid(), Process.myUid(),
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                    return true;
                // Only these two controller names differ from their callback names: sendCommand
                // goes to onCommand and sendCustomAction to onCustomAction. Every other name maps
                // directly, for example play to onPlay.
                case "sendCommand": name = "command"; break;
                case "sendCustomAction": name = "customAction"; break;
                default: break;
            }
            String target = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (Method m : ISessionCallback.class.getMethods()) {
                // A callback matches when its name fits and it takes two more parameters, the pid
                // and uid placed after the first argument. For example, seekTo(pkg, 5000) has 2
                // arguments, so it matches an onSeekTo with 4 and is called as onSeekTo(pkg, pid,
                // uid, 5000).
                if (m.getName().equals(target) && m.getParameterCount() == args.length + 2) {
                    Object[] call = new Object[args.length + 2];
                    call[0] = args[0];
                    call[1] = Process.myPid();
                    call[2] = Process.myUid();
                    System.arraycopy(args, 1, call, 3, args.length - 1);
                    m.invoke(callback, call);
                    return null;
                }
            }
            // A name with no callback method of that name and arity falls through to the deep
            // proxy's default.
            return NOT_HANDLED;
        }

        private void mediaKey(KeyEvent event) {
            try {
                // The event is wrapped in an ACTION_MEDIA_BUTTON intent under EXTRA_KEY_EVENT, as
                // sendMediaButton also does for presses from a controller.
                callback.onMediaButton(packageName, Process.myPid(), Process.myUid(),
                        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event), 0, null);
            } catch (Exception e) {
                // Any failure from the callback is rethrown unchecked, so pressMediaKey needs no
                // throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * This is a unique sentinel, kept apart from null because a handled call may legitimately
     * return null.
     */
    private static final Object NOT_HANDLED = new Object();

    private interface Handler {
        Object handle(Method method, Object[] args) throws Exception;
    }

    /** An interface whose calls go to the handler, and to the fallback where it has none; asBinder() gives a binder that finds it again. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, T fallback, Handler handler) {
        Binder binder = new Binder();
        Object[] self = new Object[1];
        self[0] = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            if (method.getName().equals("asBinder")) {
                return binder;
            }
            // Object methods such as equals, hashCode and toString are invoked on the handler
            // object itself and never reach the fallback.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(handler, args);
            }
            // Reflection passes null for a method without arguments. The handler always gets an
            // array, while the fallback still receives the original null.
            Object[] given = args == null ? new Object[0] : args;
            Object result = handler.handle(method, given);
            if (result != NOT_HANDLED) {
                return result;
            }
            try {
                return method.invoke(fallback, args);
            } catch (InvocationTargetException e) {
                // The fallback's own exception is unwrapped, so the caller sees it as thrown by
                // the interface call rather than wrapped by reflection.
                throw e.getCause();
            }
        });
        // This registers the proxy as the binder's local interface under the interface's name, so
        // turning the binder back into an interface yields the same proxy.
        binder.attachInterface((android.os.IInterface) self[0], type.getName());
        return (T) self[0];
    }
}
