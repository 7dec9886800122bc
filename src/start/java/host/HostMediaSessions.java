package host;

import android.media.session.ISession;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The host device's media session service: a controller's commands (play, pause, seekTo, sendCommand,
 * sendCustomAction…) reach the session's callback in this process, as the system's session service
 * passes them on. Robolectric's own service drops them. Getters answer empty (null, 0, false).
 */
@Implements(MediaSessionManager.class)
public class HostMediaSessions extends ShadowMediaSessionManager {

    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle sessionInfo) {
        Binder binder = new Binder(); ISessionController controller = proxy(ISessionController.class, binder, (method, args) -> {
            // A controller call x(packageName, rest…) or sendX(…) is the callback's onX(packageName, pid, uid, rest…).
            String action = method.getName().replaceFirst("^send", "");
            String name = "on" + Character.toUpperCase(action.charAt(0)) + action.substring(1);
            for (Method target : callback.getClass().getMethods()) {
                if (target.getName().equals(name) && target.getParameterCount() == args.length + 2) {
                    Object[] forwarded = new Object[args.length + 2];
                    forwarded[0] = args[0];
                    forwarded[1] = Process.myPid();
                    forwarded[2] = Process.myUid();
                    System.arraycopy(args, 1, forwarded, 3, args.length - 1);
                    return target.invoke(callback, forwarded);
                }
            }
            return null;
        });
        // A token that travels in a parcel (the media browser's connection) finds this controller again.
        binder.attachInterface(controller, ISessionController.Stub.DESCRIPTOR);
        return proxy(ISession.class, new Binder(), (method, args) ->
                method.getName().equals("getController") ? controller : null);
    }

    private interface Call {
        Object run(Method method, Object[] args) throws Exception;
    }

    private static <T> T proxy(Class<T> type, Binder binder, Call call) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getName().equals("asBinder")) {
                return binder;
            }
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? self == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(self) : type.getSimpleName();
            }
            Object result = call.run(method, args == null ? new Object[0] : args);
            Class<?> returns = method.getReturnType();
            if (result == null && returns.isPrimitive() && returns != void.class) {
                return returns == boolean.class ? false : returns == long.class ? 0L : returns == float.class ? 0f : 0;
            }
            return result;
        }));
    }
}
