/*
 * Checks the two activity stubs, ActivityProxy and ProxyActivity, which host a plugin activity
 * inside a host activity. Each test starts a stub through Robolectric with extras naming the
 * plugin class or carrying an original intent, and sometimes a calling activity. It then checks
 * which plugin class the stub creates through pluginClassLoader, what intent the stub starts and
 * whether it finishes. The test plugin's MainActivity.CREATED list records the class name of each
 * plugin activity created, and it is cleared around each test and each check.
 * GamePluginApplication.hooked switches the stubs between hosting and forwarding.
 */
package com.galtenor.kxqp.platform.gameplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.galtenor.kxqp.platform.gameplugin.packageparser.ReflectUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.sample.plugin.MainActivity;
import org.sample.plugin.ViewerActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyActivitiesTest {
    /**
     * Both stubs must behave alike, so the caller and forwarding tests loop over each.
     */
    private static final List<Class<? extends Activity>> PROXIES = Arrays.asList(ActivityProxy.class, ProxyActivity.class);
    /**
     * Flags expected on the intent a stub sends back to an outside caller.
     */
    private static final int BACK = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_NEW_TASK;
    private static final int ORIENTATION = ActivityInfo.CONFIG_ORIENTATION;

    @Before
    public void setUp() throws Exception {
        MainActivity.CREATED.clear();
        // Hosting mode; the forwarding test turns this on, and setUp turns it off again.
        GamePluginApplication.hooked = false;
        PlatformStart.startEngine(RuntimeEnvironment.getApplication(), System.getProperty("plugin.test.apk"));
    }

    @After
    public void tearDown() {
        MainActivity.CREATED.clear();
        PlatformStart.stopEngine();
    }

    private static Activity start(Class<? extends Activity> proxy, ComponentName caller, Intent intent) {
        // The calling activity is set on the shadow before create, so getCallingActivity already
        // returns it during onCreate.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(proxy, intent);
        if (caller != null) {
            shadowOf(controller.get()).setCallingActivity(caller);
        }
        return controller.create().get();
    }

    private static Intent intent(Class<?> proxy) {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), proxy.getName());
    }

    private static void assertHosts(Activity proxy, String field, Class<?> target, int configChanges) {
        // the proxy takes the plugin activity's configChanges
        int taken = ((ActivityInfo) ReflectUtils.getField(proxy, "mActivityInfo")).configChanges;
        assertEquals(GamePluginApplication.pluginConfig.getActivityInfo(target.getName(), 0).configChanges, taken);
        // Masking with ORIENTATION: ViewerActivity declares orientation changes, giving
        // ORIENTATION, and MainActivity does not, giving 0.
        assertEquals(configChanges, taken & ORIENTATION);
        // ActivityProxy keeps the hosted activity in proxiedActivity, and ProxyActivity keeps it
        // in delegate.
        Object hosted = ReflectUtils.getField(proxy, field);
        assertSame(target, hosted.getClass());
        // The hosted class must come from the plugin's class loader, not the host's.
        assertSame(GamePluginApplication.pluginClassLoader, hosted.getClass().getClassLoader());
        // Exactly one plugin activity was created, and it was the expected class.
        assertEquals(Collections.singletonList(target.getName()), MainActivity.CREATED);
        assertFalse(proxy.isFinishing());
        MainActivity.CREATED.clear();
    }

    @Test
    public void activityProxyHostsTheNamedClassElseThePluginsMainActivity() {
        // extra.class names the plugin activity to host; with no extra the stub falls back to the
        // plugin's main activity.
        Intent named = intent(ActivityProxy.class).putExtra("extra.class", ViewerActivity.class.getName())
                .putExtra("extra.launchMode", 0);
        assertHosts(start(ActivityProxy.class, null, named), "proxiedActivity", ViewerActivity.class, ORIENTATION);
        assertHosts(start(ActivityProxy.class, null, intent(ActivityProxy.class)), "proxiedActivity", MainActivity.class, 0);
    }

    @Test
    public void proxyActivityHostsTheNamedClassElseThePluginsMainActivity() {
        Intent named = intent(ProxyActivity.class).putExtra("extra.class", ViewerActivity.class.getName())
                .putExtra("extra.launchMode", 0);
        assertHosts(start(ProxyActivity.class, null, named), "delegate", ViewerActivity.class, ORIENTATION);
        assertHosts(start(ProxyActivity.class, null, intent(ProxyActivity.class)), "delegate", MainActivity.class, 0);
    }

    @Test
    public void outsideCallerGetsItsIntentBackAndAnInsideCallerDoesNot() {
        for (Class<? extends Activity> proxy : PROXIES) {
            // A caller from another package gets its own extras back with the BACK flags, and the
            // stub finishes without creating any plugin activity.
            ComponentName caller = new ComponentName("org.other", "org.other.Caller");
            Activity activity = start(proxy, caller, intent(proxy).putExtra("extra.class", ViewerActivity.class.getName()));
            Intent back = shadowOf(activity).getNextStartedActivity();
            assertEquals(proxy.getName(), caller, back.getComponent());
            assertEquals(proxy.getName(), BACK, back.getFlags());
            assertEquals(ViewerActivity.class.getName(), back.getStringExtra("extra.class"));
            assertTrue(activity.isFinishing());
            assertTrue(MainActivity.CREATED.isEmpty());

            // A caller in com.galtenor.kxqp is treated as coming from inside, so the stub hosts
            // the plugin's main activity and sends nothing back.
            ComponentName own = new ComponentName("com.galtenor.kxqp", "com.galtenor.kxqp.Launcher");
            activity = start(proxy, own, intent(proxy));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(Collections.singletonList(MainActivity.class.getName()), MainActivity.CREATED);
            MainActivity.CREATED.clear();
        }
    }

    @Test
    public void forwardingModeStartsTheOriginalIntentClearingTheTaskOnlyForHome() {
        // Forwarding mode: the stub starts the intent found under extra.org.intent and finishes
        // instead of hosting.
        GamePluginApplication.hooked = true;
        for (Class<? extends Activity> proxy : PROXIES) {
            // A HOME intent is forwarded with FLAG_ACTIVITY_CLEAR_TASK added.
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            Activity activity = start(proxy, null, intent(proxy).putExtra("extra.org.intent", home));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
            assertTrue(proxy.getName(), (started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertTrue(activity.isFinishing());

            // Any other intent is forwarded with its data and without CLEAR_TASK.
            Intent view = new Intent(Intent.ACTION_VIEW).setData(android.net.Uri.parse("sample://x"));
            activity = start(proxy, null, intent(proxy).putExtra("extra.org.intent", view));
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(view.getData(), started.getData());
            assertEquals(proxy.getName(), 0, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
            assertTrue(activity.isFinishing());

            // no original intent: nothing to forward, the proxy does not start itself again
            activity = start(proxy, null, intent(proxy));
            assertNull(proxy.getName(), shadowOf(activity).getNextStartedActivity());
            assertTrue(activity.isFinishing());
        }
        assertTrue(MainActivity.CREATED.isEmpty());
    }

    @Test
    public void withNoPluginLoadedItFinishesAndStartsNothing() {
        // With no dex path there is no plugin to load, so both stubs finish and start nothing,
        // even when they have extras to act on.
        GamePluginApplication.dexPath = null;
        for (Class<? extends Activity> proxy : PROXIES) {
            Intent org = new Intent(Intent.ACTION_VIEW);
            Activity activity = start(proxy, null, intent(proxy).putExtra("extra.org.intent", org)
                    .putExtra("extra.class", ViewerActivity.class.getName()));
            assertTrue(proxy.getName(), activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        assertTrue(MainActivity.CREATED.isEmpty());
    }
}
