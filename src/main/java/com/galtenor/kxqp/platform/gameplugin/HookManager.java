/*
 * A singleton obtained through the native static a(), with nearly all of its behavior in native
 * methods. The Java constructor only reads the static sCache map of android.os.ServiceManager by
 * reflection, creates a ServiceHelper, and keeps its own class loader for the native code. Callers
 * use the public native a(Context) and b() after getting the instance.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

import com.galtenor.kxqp.platform.gameplugin.packageparser.ReflectUtils;

public final class HookManager {
    private static Object cachedValue;
    /**
     * Static, so each construction reassigns it with whatever ServiceManager's sCache field holds
     * at that moment.
     */
    private static HashMap serviceCache;
    private static HookManager instance;
    private final ServiceHelper registry;
    /**
     * The loader that defined HookManager.
     */
    private final ClassLoader classLoader;

    private HookManager() {
        serviceCache = (HashMap) ReflectUtils.getStaticField("android.os.ServiceManager", "sCache");
        this.registry = new ServiceHelper();
        this.classLoader = getClass().getClassLoader();
    }

    public static native HookManager a();

    private static native File a(File file, String str);

    private static native Object a(String str);

    private native void a(Object obj);

    private static native void a(String str, Object obj);

    private static native Object b(String str);

    private native void b(Context context);

    private static native Object c();

    private native void c(Context context);

    private native void c(String str);

    private native void d();

    private native void d(Context context);

    private native void d(String str);

    private native void e();

    private native void e(Context context);

    private native void f();

    private native void f(Context context);

    private native void g();

    private native void g(Context context);

    private native void h();

    private static native void h(Context context);

    private native void i();

    private native void j();

    private native void k();

    private native void l();

    private native void m();

    private native void n();

    public final native void a(Context context);

    public final native void b();
}
