/*
 * Checks that class initialization of ApplicationProxy loads the native core from
 * kxqpplatform.jar. The library and classes.dex are extracted into the lib_kxqpplatform directory
 * beside the jar, and a saved FileSnapshot of the jar is kept. The test then shows that the
 * snapshot matches the current jar and stops matching once the jar's content changes.
 */
package com.galtenor.kxqp.platform.gameplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galtenor.kxqp.platform.gameplugin.packageparser.FileSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NativeCoreTest {
    @Test
    public void classInitLoadsTheCoreFromTheJarAndReusesItWhileTheJarIsUnchanged() throws Exception {
        assertTrue(ApplicationProxy.initState());
        // GamePluginApplication.className holds the path of the jar that the core came from.
        File jar = new File(GamePluginApplication.className);
        assertTrue(jar.getName().endsWith("kxqpplatform.jar"));
        File dir = new File(jar.getParentFile(), "lib_kxqpplatform");
        assertTrue(new File(dir, "libkxqpplatform.so").isFile());
        assertTrue(new File(dir, "classes.dex").isFile());
        // the natives answer once the library is loaded
        ApplicationProxy proxy = ApplicationProxy.getInstance();
        // c can only answer once the native library is loaded; it returns the same instance.
        assertSame(proxy, proxy.c());

        FileSnapshot saved = FileSnapshot.load(new File(dir, "libkxqpplatform.sinfo").getPath());
        assertTrue(saved.matches(new FileSnapshot(jar.getPath())));
        File changed = File.createTempFile("changed", "kxqpplatform.jar");
        Files.copy(jar.toPath(), changed.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Appending one byte changes the copy's content and size.
        try (FileOutputStream out = new FileOutputStream(changed, true)) {
            out.write(1);
        }
        FileSnapshot other = new FileSnapshot(changed.getPath());
        // The path is copied over, so the only difference left is the content; matches still
        // rejects it.
        other.path = saved.path;
        assertFalse(saved.matches(other));
        // The saved path is the jar's absolute path.
        assertEquals(saved.path, jar.getAbsolutePath());
        changed.delete();
    }
}
