package com.galtenor.kxqp.platform.gameplugin;

import android.app.Notification;
import android.widget.RemoteViews;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Hook handler whose dispatch is implemented natively.
 */
final class NotificationHook extends HookHandler {

    private int count;
    private final HashMap handlers = new HashMap();

    // ------------------------------------------------------------------ //
    //  Constructor
    // ------------------------------------------------------------------ //

    public NotificationHook(Object rawTarget) {
        super(rawTarget);
        a();
    }

    // ------------------------------------------------------------------ //
    //  InvocationHandler
    // ------------------------------------------------------------------ //

    @Override
    public final native Object invoke(Object proxy, Method method, Object[] args);

    // ------------------------------------------------------------------ //
    //  Handler implementations
    // ------------------------------------------------------------------ //

    public static native boolean a(String pkg, Notification n);

    private native Object a(Object proxy, Method method, Object[] args);

    private native Object b(Object proxy, Method method, Object[] args);

    private native Object c(Object proxy, Method method, Object[] args);

    private native Object d(Object proxy, Method method, Object[] args);

    private native Object e(Object proxy, Method method, Object[] args);

    private static native boolean a(RemoteViews remoteViews, String blockedPattern);

    private static native boolean a(Object notification, String blockedPattern,
            int pid, String pkg);

    private native void a();
}
