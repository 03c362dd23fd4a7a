/*
 * Application subclass that keeps the process-wide state for running a plugin package inside this
 * app. Static fields hold paths, class loaders, resources, the parsed package and hook objects,
 * and each instance owns two empty HashMaps, activityRecords and serviceRecords. Nearly every
 * method is declared native. The one Java body, getProcessName, scans the running processes,
 * caches this process's name and sets isMainProcess from it. StubService reads and removes
 * tokenClassNames entries keyed by its own token.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.IBinder;

import com.galtenor.kxqp.platform.gameplugin.packageparser.ParsedPackage;

import java.util.HashMap;
import java.util.HashSet;

public class GamePluginApplication extends Application {

    private static HookManager hookManager;
    public static boolean loaded = false;
    public static boolean hooked = false;
    public static Object activityThread = null;
    public static Intent pendingIntent = null;
    public static String packageName = null;
    public static String className = null;
    public static String pluginName = null;
    public static String apkPath = null;
    public static String libPath = null;
    public static Application hostApplication = null;
    public static Object instrumentationObj = null;
    public static Resources hostResources = null;
    public static ClassLoader hostClassLoader = null;
    public static int mode = 0;
    public static String dexPath = null;
    public static String optDir = null;
    public static String libDir = null;
    public static String nativeDir = null;
    public static Object packageInfo = null;
    public static Resources pluginResources = null;
    public static ParsedPackage pluginConfig = null;
    public static ClassLoader pluginClassLoader = null;
    public static ClassLoader parentClassLoader = null;
    public static Object proxyObject = null;
    /**
     * Evaluated during class initialization, so it holds the loader that defined this class, apart
     * from any loaders later stored in the other fields.
     */
    public static ClassLoader selfClassLoader = GamePluginApplication.class.getClassLoader();
    /**
     * Starts true; getProcessName sets it false when this process's name contains "_SP_".
     */
    public static boolean isMainProcess = true;
    /**
     * Cache for getProcessName; null means no lookup has matched this process yet.
     */
    public static String processName = null;
    public static String cachedName = null;
    public static boolean enabled = true;
    /**
     * Raw HashMaps created once with the class and never reassigned, since they are final.
     */
    private static final HashMap activityMap = new HashMap();
    private static final HashMap receiverMap = new HashMap();
    /**
     * Created during class initialization; MainHandler binds to the main Looper, so this works
     * whichever thread first loads the class.
     */
    private static final MainHandler mainHandler = new MainHandler();
    static IBinder binder = null;
    static HookCallback callbackHook = null;
    private static HashSet proxyServices = new HashSet();
    private static HashSet payServices = new HashSet();
    static {
        // Runs after proxyServices is assigned at its declaration, because static initializers
        // execute in textual order; moving this block above that line would make add throw a
        // NullPointerException.
        proxyServices.add("com.nearme.game.sdk.component.proxy.ProxyApiService");
    }

    static {
        // Same ordering rule as above: payServices must already be assigned when this block runs.
        payServices.add("com.bignox.sdk.payment.service.PayResultService");
    }
    private static HashMap serviceClassNames = new HashMap();

    /**
     * Per instance, unlike the static maps, so every new instance starts with its own empty maps.
     */
    final HashMap activityRecords = new HashMap();
    final HashMap serviceRecords = new HashMap();
    protected Application baseApplication;
    ProxyManager proxyManager = null;
    private ProviderInfo providerInfo = null;
    /**
     * StubService.onCreate looks up its mToken here to take a class name, and onStartCommand
     * removes that entry, so an entry lasts only until the stub's first start command.
     */
    static final HashMap tokenClassNames = new HashMap();

    public static native Intent a(Intent intent);

    private native Intent a(Intent intent, boolean flag);

    public static native IBinder a(Intent intent, String key);

    protected static native ParsedPackage a(String path, Context context, boolean flag, boolean otherFlag);

    public static native LooperThread a(String name, boolean flag);

    protected static native void a(Application application, Context context);

    protected static native void a(Context context);

    protected static native void a(Context context, ClassLoader classLoader);

    public static native void a(Context context, String name);

    public static native void a(Intent intent, String key, IBinder binder);

    public static native void a(IBinder token, Service service);

    public static native boolean a(Intent first, Intent second);

    public static native boolean a(Resources resources, ActivityInfo info);

    public static native Intent b(Intent intent);

    public static native TaskHandler b(String name, boolean flag);

    public static native Object b(Object object);

    private native void b();

    private static native void b(Application application, Context context);

    protected static native void b(Context context);

    protected static native void b(ContextWrapper wrapper);

    public static native boolean c(ActivityInfo info);

    public static native Activity d();

    public static native Service d(IBinder token);

    /**
     * Looks up and caches the name of the current process; a name containing "_SP_"
     * marks a secondary process.
     */
    private static String getProcessName(Context context) {
        // The name is cached only once a matching pid is found; if nothing matches, the method
        // returns null and the next call scans again.
        if (processName == null) {
            int myPid = android.os.Process.myPid();
            // Compares each running process's pid with Process.myPid() to find the entry for this
            // process.
            for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningAppProcesses()) {
                if (info.pid == myPid) {
                    // For example "pkg:game_SP_2" makes isMainProcess false, while "pkg" or
                    // "pkg:remote" leaves it true.
                    isMainProcess = !info.processName.contains("_SP_");
                    processName = info.processName;
                    return processName;
                }
            }
        }
        // Reached on a cache hit, or with null when the scan found no matching pid.
        return processName;
    }

    public static native boolean d(String name);

    public static native void e(Intent intent);

    static native void f();

    public static native Object g();

    static native HookManager h();

    public static native Boolean l();

    public static native Resources m();

    public static native Resources n();

    private native void q();

    private native void r();

    private static native void s();

    public final native ActivityRecord2 a(IBinder token);

    public final native String a(String name);

    public final native String a(String name, String value);

    public native void a();

    protected final native void a(Context context, ApplicationInfo info);

    protected final native void a(Context context, ClassLoader classLoader, ApplicationInfo info);

    public final native void a(ContextWrapper wrapper);

    public final native void a(ActivityInfo info);

    public final native void a(ServiceInfo info);

    public final native void a(IBinder token, ActivityRecord2 record);

    public final native void a(IBinder token, ServiceRecord record);

    protected final native void a(Object object);

    public final native ServiceRecord b(IBinder token);

    public final native String b(ServiceInfo info);

    public final native String b(String name);

    public final native void b(ActivityInfo info);

    public final native Application c();

    public final native Intent c(Intent intent);

    public final native ServiceRecord c(IBinder token);

    public final native String c(String name);

    protected final native void c(Context context);

    public final native Intent d(Intent intent);

    public final native int e();

    public final native Intent f(Intent intent);

    public final native Intent g(Intent intent);

    protected final native void i();

    public final native ProviderInfo j();

    protected final native void k();


}
