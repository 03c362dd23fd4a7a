/*
 * Checks ProxyService stubs running a plugin service. A stub name is claimed from the manager for
 * the plugin service, and the stub is built with the original intent under extra.org.intent. Its
 * lifecycle is then driven, and the calls logged in RecordingService.CALLS are compared. setUp
 * wraps pluginClassLoader in a loader that logs each class name it is asked for, so the tests can
 * see exactly what the stub loads through the plugin loader.
 */
package com.galtenor.kxqp.platform.gameplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.sample.plugin.RecordingService;

@RunWith(RobolectricTestRunner.class)
public class ProxyServiceTest {
    private static final String REC = RecordingService.class.getName();
    /**
     * Class names requested from the plugin loader, in order.
     */
    private final List<String> loaded = new ArrayList<>();
    private Application app;
    private PluginProxyManager manager;

    @Before
    public void setUp() throws Exception {
        RecordingService.CALLS.clear();
        GamePluginApplication.enabled = true;
        app = RuntimeEnvironment.getApplication();
        manager = PlatformStart.startEngine(app, System.getProperty("plugin.test.apk"));
        // Set after startEngine so it wraps the loader the engine created; the old loader is the
        // parent, so loading itself is unchanged.
        GamePluginApplication.pluginClassLoader = new ClassLoader(GamePluginApplication.pluginClassLoader) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                loaded.add(name);
                return super.loadClass(name);
            }
        };
    }

    @After
    public void tearDown() {
        PlatformStart.stopEngine();
    }

    private ServiceController<? extends Service> stubFor(String pluginService, Intent original) throws Exception {
        // Claims the stub as a host call, so the manager binds it to the plugin service.
        String stub = manager.getServiceProxy(PlatformStart.infoBundle("ServiceInfo",
                GamePluginApplication.pluginConfig.getServiceInfo(pluginService, 0)), true);
        Intent intent = new Intent().setClassName(app, stub).putExtra("extra.org.intent", original);
        // The stub name is a host service class on the test classpath, so it can be loaded
        // directly and built by Robolectric.
        return Robolectric.buildService(Class.forName(stub).asSubclass(Service.class), intent);
    }

    @Test
    public void stubRunsThePluginServiceWithTheOriginalIntent() throws Exception {
        String action = "org.sample.plugin.SYNC";
        ServiceController<? extends Service> controller = stubFor(REC, new Intent(action).setClassName(app, REC));
        // Drives create, start, bind, unbind, rebind and destroy in order, so each plugin callback
        // is checked.
        controller.create().startCommand(0, 1).bind().unbind().rebind().destroy();
        // The stub loads exactly one class through the plugin loader, the plugin service.
        assertEquals(Arrays.asList(REC), loaded);
        assertEquals(RecordingService.class, ((ProxyService) controller.get()).delegate.getClass());
        // Each callback that takes an intent receives the original intent's action, not the stub's
        // own intent.
        assertEquals(Arrays.asList("onCreate:true", "onStartCommand:" + action, "onBind:" + action,
                "onUnbind:" + action, "onRebind:" + action, "onDestroy"), RecordingService.CALLS);
    }

    @Test
    public void stubStopsItselfWithoutAPluginServiceOrDexPath() throws Exception {
        Intent intent = new Intent().setClassName(app, ServiceProxy1.class.getName());
        // A stub started without a claimed plugin service stops itself on create; later calls
        // return START_NOT_STICKY and a null binder.
        ServiceProxy1 empty = Robolectric.buildService(ServiceProxy1.class, intent).create().get();
        assertTrue(shadowOf(empty).isStoppedBySelf());
        assertEquals(Service.START_NOT_STICKY, empty.onStartCommand(intent, 0, 1));
        assertNull(empty.onBind(intent));

        // Even with a bound stub, a missing dex path makes it stop itself before loading or
        // calling the plugin service.
        GamePluginApplication.dexPath = null;
        Service service = stubFor(REC, new Intent()).create().get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(loaded.isEmpty());
        assertTrue(RecordingService.CALLS.isEmpty());
    }
}
