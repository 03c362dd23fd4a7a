/*
 * Handler.Callback built around a GamePluginApplication, a Handler and a target object, all fixed
 * at construction. Each instance also creates its own lock object and an empty map. The callback
 * field starts null and is the only field that is not final, so it is the only one that can change
 * after construction. handleMessage's boolean result decides whether the Handler's own handling
 * still runs for each message.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.HashMap;

final class HookCallback implements Handler.Callback {

    final GamePluginApplication host;
    private final Handler handler;
    private Handler.Callback callback;
    private final Object target;
    private final Object lock;
    private final HashMap hookMap;

    public HookCallback(GamePluginApplication host, Handler handler, Object target) {
        this.host = host;
        this.callback = null;
        // Created per instance, so synchronizing on it excludes only threads that use this same
        // HookCallback.
        this.lock = new Object();
        this.hookMap = new HashMap();
        this.handler = handler;
        this.target = target;
    }

    private native ProxyHandler a(String name, boolean flag);

    private static native void a(Service from, Service to, ServiceInfo info);

    private static native void a(IBinder token, ActivityInfo info);

    private static native void a(ClassLoader classLoader);

    private static native boolean a();

    private native boolean a(IBinder token, Intent intent);

    private static native boolean a(IBinder token, Message msg);

    private native boolean a(Message msg, boolean flag);

    private static native boolean a(String className, ClassLoader classLoader);

    private static native ClassLoader b(String path, ClassLoader parent);

    private native boolean b(Message msg, boolean flag);

    private native boolean c(Message msg);

    private static native boolean c(Message msg, boolean flag);

    private native boolean d(Message msg);

    private native boolean d(Message msg, boolean flag);

    private static native boolean e(Message msg);

    private static native boolean e(Message msg, boolean flag);

    private native boolean f(Message msg);

    private static native boolean g(Message msg);

    private static native boolean h(Message msg);

    public final native void a(Handler.Callback callback);

    /**
     * Returning true stops the Handler from running its own handleMessage for this message;
     * returning false lets it run.
     */
    @Override
    public final native boolean handleMessage(Message msg);
}
