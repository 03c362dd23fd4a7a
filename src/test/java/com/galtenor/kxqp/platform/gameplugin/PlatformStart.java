/*
 * Stands in for the program's start under Robolectric, in one test. startEngine fills
 * GamePluginApplication's static plugin fields from a parsed APK and builds the
 * PluginProxyManager. It maps this process's stubs and loads the intent routes, then publishes the
 * manager as the binder. The test then works only through the ProxyManager client: it routes the
 * launcher intent, gets an activity stub and creates it, and does the same for the first plugin
 * service. stopEngine resets the static state that these steps leave behind.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.galtenor.kxqp.platform.gameplugin.packageparser.ParsedPackage;
import com.galtenor.kxqp.platform.gameplugin.packageparser.ReflectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start, under Robolectric as the Android host. It does the native engine's part
 * in as few lines as it can: loads a plugin APK into GamePluginApplication's fields, sets up the
 * proxy manager, and starts the plugin's launcher activity and one of its services through their
 * proxies. Run: mvn test -Dtest=PlatformStart [-Dplugin.apk=PATH] (the plugin's classes on the
 * test class path).
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformStart {

    /**
     * Fills GamePluginApplication's plugin fields from the APK, as the engine would, then creates
     * the proxy manager, maps this process's stubs, loads the intent routes and publishes it.
     */
    static PluginProxyManager startEngine(Application app, String apkPath) throws Exception {
        // All plugin fields are set before the manager is constructed, because the manager is
        // built from them.
        GamePluginApplication.packageName = app.getPackageName();
        GamePluginApplication.processName = app.getApplicationInfo().processName;
        GamePluginApplication.hostResources = app.getResources();
        GamePluginApplication.hostApplication = app;
        GamePluginApplication.apkPath = apkPath;
        // Here the APK itself serves as the dex path.
        GamePluginApplication.dexPath = apkPath;
        // Parsing throws for an APK the parser cannot read, so nothing below runs.
        GamePluginApplication.pluginConfig = new ParsedPackage(apkPath);
        ActivityInfo main = GamePluginApplication.pluginConfig.getMainActivityInfo();
        // The plugin name comes from the package of the first MAIN/LAUNCHER activity, and is null
        // when the APK has none.
        GamePluginApplication.pluginName = main != null ? main.packageName : null;
        // Plugin classes are expected on the test class path, so this test's loader also serves as
        // the plugin loader.
        GamePluginApplication.pluginClassLoader = PlatformStart.class.getClassLoader();
        // The cast needs Robolectric to create the application as a GamePluginApplication.
        PluginProxyManager manager = new PluginProxyManager((GamePluginApplication) app);
        manager.initProxyMap(app, GamePluginApplication.processName);
        manager.setupResolver(app);
        // The manager is published only after its stubs and routes are set up.
        GamePluginApplication.binder = manager;
        return manager;
    }

    /**
     * Clears what startEngine and the modes set: static fields outlive each test in one sandbox.
     */
    static void stopEngine() {
        GamePluginApplication.packageName = null;
        GamePluginApplication.processName = null;
        GamePluginApplication.hostResources = null;
        GamePluginApplication.hostApplication = null;
        GamePluginApplication.apkPath = null;
        GamePluginApplication.dexPath = null;
        GamePluginApplication.pluginConfig = null;
        GamePluginApplication.pluginName = null;
        GamePluginApplication.pluginClassLoader = null;
        GamePluginApplication.binder = null;
        GamePluginApplication.hooked = false;
        // enabled goes back to true rather than false.
        GamePluginApplication.enabled = true;
        ActivityPool.launcherClass = null;
    }

    /**
     * The manager side looks up each info under the key "ActivityInfo" or "ServiceInfo".
     */
    static Bundle infoBundle(String key, android.os.Parcelable info) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, info);
        return bundle;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + ", core loaded: " + ApplicationProxy.initState()
                + " from " + GamePluginApplication.className);
        // plugin.apk takes precedence over plugin.test.apk. With neither set, the path is null and
        // new File inside ParsedPackage throws NullPointerException.
        String apk = System.getProperty("plugin.apk", System.getProperty("plugin.test.apk"));
        PluginProxyManager manager = startEngine(app, apk);
        // All later calls go through the ProxyManager interface, as a caller in another process
        // would.
        ProxyManager client = ProxyManagerStub.asInterface(GamePluginApplication.binder);
        System.out.println("plugin: " + client.getPluginName() + " from " + apk);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The implicit launcher intent is matched against the plugin's filters in manifest order.
        // Null means that no component declares one.
        Intent routed = client.resolveIntent(launch);
        System.out.println("launcher intent routed to: " + (routed != null ? routed.getComponent().getClassName() : null));
        if (routed != null) {
            // Flags 0 give a copy of the info without meta-data.
            ActivityInfo info = GamePluginApplication.pluginConfig.getActivityInfo(routed.getComponent().getClassName(), 0);
            // Besides returning the stub class name, this call writes the intent argument back
            // from the reply.
            String proxy = client.getActivityProxy(infoBundle("ActivityInfo", info), routed);
            System.out.println("activity proxy: " + proxy);
            // The stub learns which plugin activity to host from "extra.class", and gets the
            // routed intent from "extra.org.intent".
            Intent proxyIntent = new Intent().setClassName(app, proxy).putExtra("extra.class", info.name)
                    .putExtra("extra.org.intent", routed);
            android.app.Activity activity = Robolectric.buildActivity(
                    Class.forName(proxy).asSubclass(android.app.Activity.class), proxyIntent).create().get();
            Object hosted = ReflectUtils.getField(activity, "proxiedActivity");
            System.out.println("proxy hosts: " + (hosted != null ? hosted.getClass().getName() : null));
        }

        // componentData keeps manifest order, with activities first and then services and
        // receivers, so the first ServiceInfo found is the first declared service.
        for (Object key : GamePluginApplication.pluginConfig.componentData.keySet()) {
            if (key instanceof ServiceInfo) {
                ServiceInfo info = (ServiceInfo) key;
                // isHost is true.
                String stub = client.getServiceProxy(infoBundle("ServiceInfo", info), true);
                System.out.println("service " + info.name + " assigned to: " + stub);
                Intent original = new Intent().setClassName(info.packageName, info.name);
                Intent stubIntent = new Intent().setClassName(app, stub).putExtra("extra.org.intent", original);
                Service service = Robolectric.buildService(Class.forName(stub).asSubclass(Service.class), stubIntent)
                        .create().startCommand(0, 1).get();
                Object hosted = ReflectUtils.getField(service, "delegate");
                System.out.println("stub hosts: " + (hosted != null ? hosted.getClass().getName() : null));
                // Only the first service is started.
                break;
            }
        }
    }
}
