/*
 * Parses the test plugin APK, whose path comes from the plugin.test.apk system property, with
 * ParsedPackage. It checks the main activity, the per-type activity and service lookups, and the
 * componentData map from each declared component to its intent filters.
 */
package com.galtenor.kxqp.platform.gameplugin.packageparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParsedPackageTest {
    private static final String P = "org.sample.plugin.";

    @Test
    public void readsTheTestPluginsComponentsAndFilters() throws Exception {
        ParsedPackage pkg = new ParsedPackage(System.getProperty("plugin.test.apk"));
        assertEquals(P + "MainActivity", pkg.getMainActivityInfo().name);
        ActivityInfo viewer = pkg.getActivityInfo(P + "ViewerActivity", 0);
        // ViewerActivity declares landscape orientation and handles orientation changes itself,
        // which the activity proxies later copy.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.screenOrientation);
        assertTrue((viewer.configChanges & ActivityInfo.CONFIG_ORIENTATION) != 0);
        assertEquals(P + "RecordingService", pkg.getServiceInfo(P + "RecordingService", 0).name);
        // Lookups are per type: an unknown name and an activity name passed to the service lookup
        // both give null.
        assertNull(pkg.getActivityInfo(P + "Missing", 0));
        assertNull(pkg.getServiceInfo(P + "ViewerActivity", 0));

        Map<String, List<IntentFilter>> filters = new HashMap<>();
        // componentData is a raw map keyed by ComponentInfo; it is rebuilt keyed by class name so
        // each filter can be checked by component.
        for (Object e : pkg.componentData.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            filters.put(((ComponentInfo) entry.getKey()).name, (List<IntentFilter>) entry.getValue());
        }
        // no synthetic details activity, just the four declared components
        assertEquals(4, filters.size());
        IntentFilter view = filters.get(P + "ViewerActivity").get(0);
        assertTrue(view.hasAction(Intent.ACTION_VIEW));
        assertTrue(view.hasDataScheme("sample"));
        assertTrue(filters.get(P + "RecordingService").get(0).hasAction(P + "SYNC"));
        // A component with no filters still has an entry, holding an empty list.
        assertTrue(filters.get(P + "IdleService").isEmpty());
    }
}
