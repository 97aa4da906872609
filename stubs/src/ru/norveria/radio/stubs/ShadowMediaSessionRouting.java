package ru.norveria.radio.stubs;

import android.media.session.ISession;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the system's media-session routing, which Robolectric leaves out: the session that
 * MediaSessionManager creates hands its controller's play() and stop() on to the session's own
 * callback, as the system service does on a device. Everything else is accepted and ignored.
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(MediaSessionManager.class)
public class ShadowMediaSessionRouting extends ShadowMediaSessionManager {

    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle sessionInfo) {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        ISessionController controller = proxy(ISessionController.class, method -> {
            switch (method) {
                case "play":
                    callback.onPlay(packageName, Process.myPid(), Process.myUid());
                    break;
                case "stop":
                    callback.onStop(packageName, Process.myPid(), Process.myUid());
                    break;
                case "getPackageName":
                    return packageName;
                case "getTag":
                    return tag;
            }
            return null;
        });
        return proxy(ISession.class, method -> method.equals("getController") ? controller : null);
    }

    private interface Answer {
        Object answer(String method) throws Exception;
    }

    /** An implementation of an AIDL interface whose calls go to answer; a primitive that it leaves null is zero. */
    private static <T> T proxy(Class<T> type, Answer answer) {
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (self, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "equals":
                            return self == args[0];
                        case "hashCode":
                            return System.identityHashCode(self);
                        case "toString":
                            return type.getSimpleName();
                    }
                    Object result = answer.answer(method.getName());
                    Class<?> returns = method.getReturnType();
                    if (result != null || !returns.isPrimitive() || returns == void.class) {
                        return result;
                    }
                    return Array.get(Array.newInstance(returns, 1), 0);
                }));
    }
}
