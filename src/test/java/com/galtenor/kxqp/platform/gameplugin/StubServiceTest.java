/*
 * Checks StubService, which looks up its own service token in the static
 * GamePluginApplication.tokenClassNames map. A recorded token gives the service that class name
 * and makes it stop itself on create, and onStartCommand removes only that token's entry. Because
 * the map is static, it is cleared before and after each test.
 */
package com.galtenor.kxqp.platform.gameplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.os.Binder;
import android.os.IBinder;

import com.galtenor.kxqp.platform.gameplugin.packageparser.ReflectUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StubServiceTest {
    private static final String RECORDED = "org.sample.plugin.RecordingService";

    @Before
    @After
    public void clearRecords() {
        GamePluginApplication.tokenClassNames.clear();
    }

    private static StubService create(IBinder token) {
        ServiceController<StubService> controller = Robolectric.buildService(StubService.class);
        // mToken is set by reflection before create because onCreate reads it to find the recorded
        // class name.
        ReflectUtils.setField(controller.get(), "mToken", token);
        return controller.create().get();
    }

    @Test
    public void recordedTokenTakesTheClassNameAndStopsItself() {
        IBinder token = new Binder();
        GamePluginApplication.tokenClassNames.put(token, RECORDED);
        StubService service = create(token);
        assertEquals(RECORDED, ReflectUtils.getField(service, "mClassName"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void startRemovesTheRecordAndAnUnrecordedTokenKeepsRunning() {
        IBinder token = new Binder();
        IBinder other = new Binder();
        GamePluginApplication.tokenClassNames.put(token, RECORDED);
        GamePluginApplication.tokenClassNames.put(other, RECORDED);
        StubService service = create(token);
        // Creating the service does not remove the record; only onStartCommand does, and only for
        // this service's own token.
        assertTrue(GamePluginApplication.tokenClassNames.containsKey(token));
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
        assertFalse(GamePluginApplication.tokenClassNames.containsKey(token));
        assertTrue(GamePluginApplication.tokenClassNames.containsKey(other));

        // A token that was never recorded, and a null token, both leave the service running under
        // its default class name.
        for (IBinder unrecorded : new IBinder[]{new Binder(), null}) {
            StubService running = create(unrecorded);
            assertEquals(Service.START_NOT_STICKY, running.onStartCommand(null, 0, 1));
            assertFalse(shadowOf(running).isStoppedBySelf());
            assertEquals("StubService", ReflectUtils.getField(running, "mClassName"));
        }
        // Only the other token's entry is left after all three services ran.
        assertEquals(1, GamePluginApplication.tokenClassNames.size());
    }
}
