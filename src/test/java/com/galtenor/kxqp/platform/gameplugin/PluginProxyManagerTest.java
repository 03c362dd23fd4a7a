/*
 * Checks PluginProxyManager, which hands plugin activities and services host stub component names,
 * maps stubs back to plugin classes, and aims implicit intents at plugin components through intent
 * filters. It also checks that the same calls give the same answers through the binder proxy. Each
 * test starts the engine in setUp on the Robolectric application, using the test plugin APK whose
 * path comes from the plugin.test.apk system property, and stops it in tearDown. Static
 * GamePluginApplication state such as pluginConfig, processName and packageName is therefore set
 * fresh for each test. Helpers build info bundles from the plugin's parsed config or from the
 * host's own stub declarations.
 */
package com.galtenor.kxqp.platform.gameplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.AndroidRuntimeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginProxyManagerTest {
    /**
     * Class-name prefix shared by every component in the test plugin APK.
     */
    private static final String P = "org.sample.plugin.";
    /**
     * The numbered activity stub the manager hands out first; while a plugin activity holds it,
     * the next request falls back to DEFAULT.
     */
    private static final String SLOT = ActivityProxy1.class.getName();
    private static final String DEFAULT = ActivityProxy.class.getName();
    private Application app;
    private PluginProxyManager manager;

    @Before
    public void setUp() throws Exception {
        // The flag is static and one test turns it off, so it is set again before startEngine,
        // which builds the intent resolver only when it is on.
        GamePluginApplication.enabled = true;
        app = RuntimeEnvironment.getApplication();
        manager = PlatformStart.startEngine(app, System.getProperty("plugin.test.apk"));
    }

    @After
    public void tearDown() {
        PlatformStart.stopEngine();
    }

    private static Bundle activity(String name) {
        // infoBundle stores the info's fields under keys prefixed by the given type, such as
        // ServiceInfo_name and ServiceInfo_process, which is what the manager's lookups read.
        return PlatformStart.infoBundle("ActivityInfo", GamePluginApplication.pluginConfig.getActivityInfo(P + name, 0));
    }

    private static Bundle service(String name) {
        return PlatformStart.infoBundle("ServiceInfo", GamePluginApplication.pluginConfig.getServiceInfo(P + name, 0));
    }

    /**
     * Reads the host's manifest entry for a stub service, so the bundle carries the stub's own
     * name and process, the form findServiceProxy maps back to a plugin class.
     */
    private Bundle stub(String stubName) throws Exception {
        ServiceInfo info = app.getPackageManager().getServiceInfo(new ComponentName(app, stubName), 0);
        return PlatformStart.infoBundle("ServiceInfo", info);
    }

    private static Intent view() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("sample://x")).addCategory(Intent.CATEGORY_DEFAULT);
    }

    @Test
    public void proxyMapHandsOutAndFreesStubs() throws Exception {
        // startEngine leaves ActivityProxy as the launcher stub; initProxyMap needs it as the
        // default proxy.
        assertSame(ActivityProxy.class, ActivityPool.launcherClass);
        // Trace: MainActivity takes SLOT, ViewerActivity then gets DEFAULT because SLOT is held,
        // and after MainActivity is released ViewerActivity gets SLOT.
        assertEquals(SLOT, manager.getActivityProxy(activity("MainActivity"), new Intent()));
        assertEquals(DEFAULT, manager.getActivityProxy(activity("ViewerActivity"), new Intent()));
        manager.releaseActivityProxy(activity("MainActivity"));
        assertEquals(SLOT, manager.getActivityProxy(activity("ViewerActivity"), new Intent()));

        // Passing true lets this call claim a free stub; with false the manager only returns a
        // stub already bound to the plugin service.
        String rec = manager.getServiceProxy(service("RecordingService"), true);
        String idle = manager.getServiceProxy(service("IdleService"), true);
        assertTrue(rec, rec.matches(".*\\.ServiceProxy\\d+"));
        assertNotEquals(rec, idle);
        assertEquals(rec, manager.resolveProxyName(P + "RecordingService"));
        assertEquals(P + "RecordingService", manager.findServiceProxy(stub(rec)));
        // A hand-built bundle holding just the process and stub name is enough for
        // findServiceProxy to find the plugin service.
        Bundle keys = new Bundle();
        keys.putString("ServiceInfo_process", GamePluginApplication.processName);
        keys.putString("ServiceInfo_name", idle);
        assertEquals(P + "IdleService", manager.findServiceProxy(keys));
        // Releasing drops both directions of the mapping, so neither the stub-to-plugin nor the
        // plugin-to-stub lookup finds it afterwards.
        manager.releaseServiceProxy(service("RecordingService"));
        assertNull(manager.findServiceProxy(stub(rec)));
        assertNull(manager.resolveProxyName(P + "RecordingService"));
    }

    @Test
    public void serviceStubsAreClaimedOnlyByHostCallsAndRunOut() throws Exception {
        // Without a host claim and with no existing binding, nothing is handed out.
        assertNull(manager.getServiceProxy(service("RecordingService"), false));
        assertNull(manager.findServiceProxy(new Bundle()));
        String first = manager.getServiceProxy(service("RecordingService"), true);
        assertEquals(first, manager.getServiceProxy(service("RecordingService"), false));
        // The first claim plus nine more make ten, all of which succeed; the eleventh claim, for
        // IdleService, gets null.
        for (int i = 1; i < 10; i++) {
            ServiceInfo info = new ServiceInfo();
            info.name = "svc" + i;
            assertTrue(manager.getServiceProxy(PlatformStart.infoBundle("ServiceInfo", info), true) != null);
        }
        assertNull(manager.getServiceProxy(service("IdleService"), true));
        manager.releaseServiceProxy(service("RecordingService"));
        // The stub freed by the release is the one handed out next.
        assertEquals(first, manager.getServiceProxy(service("IdleService"), true));
    }

    @Test
    public void initProxyMapFailsWithoutPackageInfoOrDefaultProxy() {
        // A manager built directly has no proxy map until initProxyMap runs, so each bad argument
        // below reaches initProxyMap's checks.
        PluginProxyManager fresh = new PluginProxyManager((GamePluginApplication) app);
        String process = GamePluginApplication.processName;
        // An unknown package makes the package info lookup fail, which surfaces as
        // AndroidRuntimeException; the real name is put back before the next case.
        GamePluginApplication.packageName = "no.such.package";
        assertThrows(AndroidRuntimeException.class, () -> fresh.initProxyMap(app, process));
        GamePluginApplication.packageName = app.getPackageName();
        assertThrows(AndroidRuntimeException.class, () -> fresh.initProxyMap(app, null));
        // With no launcher class there is no default activity proxy, so setup for another process
        // fails as well.
        ActivityPool.launcherClass = null;
        assertThrows(AndroidRuntimeException.class, () -> fresh.initProxyMap(app, "other.process"));
    }

    @Test
    public void remoteProxyGivesTheDirectAnswersAcrossParcels() throws Exception {
        // On the local manager asInterface returns the object itself, so in-process callers skip
        // parceling.
        assertSame(manager, ProxyManagerStub.asInterface(manager));
        Intent query = view();
        // Forwards every transaction to the manager's own transact, so the client below marshals
        // real parcels in both directions.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code == 4) {
                    // the caller's object changes after sending; the written-back copy restores it
                    query.setAction("changed.in.transit");
                }
                return manager.transact(code, data, reply, flags);
            }
        };
        ProxyManager client = ProxyManagerStub.asInterface(remote);
        assertTrue(client instanceof ProxyManagerProxy);
        assertEquals(manager.getActivePackageName(), client.getActivePackageName());
        assertEquals(manager.getPluginName(), client.getPluginName());

        Intent routed = client.resolveIntent(query);
        assertEquals(Intent.ACTION_VIEW, query.getAction());
        // The intent routed through the binder matches the one resolved directly, with its data
        // kept.
        assertEquals(manager.resolveIntent(query).getComponent(), routed.getComponent());
        assertEquals(query.getData(), routed.getData());

        assertEquals(SLOT, client.getActivityProxy(activity("MainActivity"), new Intent()));
        // The slot claimed through the client is the one the manager reports for MainActivity, so
        // both paths share one map.
        assertEquals(SLOT, manager.getActivityProxyName(GamePluginApplication.pluginConfig.getActivityInfo(P + "MainActivity", 0)));
        // Updating with the stub's own ActivityInfo leaves SLOT held, so ViewerActivity still gets
        // DEFAULT until MainActivity is released.
        client.updateActivityProxy(PlatformStart.infoBundle("ActivityInfo",
                app.getPackageManager().getActivityInfo(new ComponentName(app, SLOT), 0)));
        assertEquals(DEFAULT, manager.getActivityProxy(activity("ViewerActivity"), null));
        client.releaseActivityProxy(activity("MainActivity"));
        assertEquals(SLOT, manager.getActivityProxy(activity("ViewerActivity"), null));

        String rec = client.getServiceProxy(service("RecordingService"), true);
        // Asking without claiming returns the stub the client claimed, proving the claim reached
        // the manager.
        assertEquals(rec, manager.getServiceProxy(service("RecordingService"), false));
        assertEquals(rec, client.resolveProxyName(P + "RecordingService"));
        assertEquals(P + "RecordingService", client.findServiceProxy(stub(rec)));
        client.releaseServiceProxy(service("RecordingService"));
        assertNull(manager.findServiceProxy(stub(rec)));
        assertNull(client.findServiceProxy(stub(rec)));
    }

    @Test
    public void resolveIntentAimsImplicitIntentsAtPluginComponents() {
        Intent query = view();
        // resolveIntent returns a new intent: the query keeps no component, while the result names
        // the matching plugin activity and carries the query's data.
        Intent routed = manager.resolveIntent(query);
        assertEquals(new ComponentName("org.sample.plugin", P + "ViewerActivity"), routed.getComponent());
        assertEquals(query.getData(), routed.getData());
        assertNull(query.getComponent());
        // An action-only intent matches the plugin service that declares that action in its
        // filter.
        assertEquals(P + "RecordingService",
                manager.resolveIntent(new Intent("org.sample.plugin.SYNC")).getComponent().getClassName());
    }

    @Test
    public void resolveIntentGivesNullWhenNothingMatchesOrRoutingIsOff() {
        // An action no filter declares, and a null intent, both resolve to null.
        assertNull(manager.resolveIntent(new Intent("org.sample.plugin.NONE")));
        assertNull(manager.resolveIntent(null));
        // releasing the routes clears them, also on a manager whose proxy map is not set up
        new PluginProxyManager((GamePluginApplication) app).releaseResolver();
        manager.releaseResolver();
        assertNull(manager.resolveIntent(view()));
        // With routing disabled, setupResolver registers no routes, so even a matching intent
        // gives null.
        GamePluginApplication.enabled = false;
        PluginProxyManager off = new PluginProxyManager((GamePluginApplication) app);
        off.setupResolver(app);
        assertNull(off.resolveIntent(view()));
    }
}
