/*
 * Unit tests for the packageparser helpers: WildcardMatcher glob matching, FileSnapshot digest
 * save, load and compare, and the ReflectUtils helpers for fields, launch extras, data paths, APK
 * paths, zip extraction, resource ids and intent flags. Files are written under a JUnit temporary
 * folder that is removed after each test.
 */
package com.galtenor.kxqp.platform.gameplugin.packageparser;

import static com.galtenor.kxqp.platform.gameplugin.packageparser.ReflectUtils.*;
import static com.galtenor.kxqp.platform.gameplugin.packageparser.WildcardMatcher.matches;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The private field sits in the superclass, so getIntField must search up the class hierarchy
     * to read 7 from a Child.
     */
    static class Base {
        private int count = 7;
    }

    static class Child extends Base {
        String label;
    }

    @Test
    public void wildcardMatcherMatchesWholeTexts() {
        // The pattern must cover the whole text: * may match nothing, ? matches one character,
        // [..] takes ranges and single characters, an unclosed bracket never matches, a backslash
        // makes * literal, and a null pattern gives false.
        assertTrue(matches("*.apk", "game.apk"));
        assertTrue(matches("a*", "a"));
        // The first c in abcbc cannot end the match, so * has to extend past it to the final c.
        assertTrue(matches("a*c", "abcbc"));
        assertTrue(matches("?x", "ax"));
        assertTrue(matches("f[a-c2].so", "fb.so"));
        assertTrue(matches("f[a-c2].so", "f2.so"));
        assertFalse(matches("f[a-c2].so", "fd.so"));
        assertFalse(matches("f[ab", "fa"));
        assertTrue(matches("a\\*b", "a*b"));
        assertFalse(matches("a\\*b", "axb"));
        assertFalse(matches("bc", "abc"));
        assertFalse(matches("ab", "abc"));
        assertFalse(matches(null, "abc"));
    }

    @Test
    public void fileSnapshotSavesLoadsAndComparesDigests() throws Exception {
        File data = tmp.newFile("plugin.apk");
        Files.write(data.toPath(), new byte[] {1, 2, 3});
        File saved = new File(tmp.getRoot(), "plugin.sinfo");
        FileSnapshot.save(saved.getPath(), new FileSnapshot(data.getPath()));
        FileSnapshot loaded = FileSnapshot.load(saved.getPath());
        // Snapshots match while the file's bytes are unchanged; changing one byte breaks the
        // match.
        assertTrue(loaded.matches(new FileSnapshot(data.getPath())));
        Files.write(data.toPath(), new byte[] {1, 2, 4});
        assertFalse(loaded.matches(new FileSnapshot(data.getPath())));
        FileSnapshot missing = new FileSnapshot(new File(tmp.getRoot(), "none").getPath());
        // A snapshot of a missing file does not match even itself.
        assertFalse(missing.matches(missing));

        // Overwriting the saved snapshot with other bytes makes load return null and delete the
        // file.
        Files.write(saved.toPath(), "not a snapshot".getBytes());
        assertNull(FileSnapshot.load(saved.getPath()));
        assertFalse(saved.exists());
    }

    @Test
    public void reflectUtilsHelpers() throws Exception {
        Child child = new Child();
        assertEquals(7, getIntField(child, "count"));
        assertTrue(setField(child, "label", "x"));
        assertEquals("x", getField(child, "label"));
        assertNull(getField(child, "missing"));
        // Asking twice shows that a repeated miss still returns null.
        assertNull(getField(child, "missing"));
        assertFalse(setField(child, "missing", 1, true));

        Bundle extras = new Bundle();
        // The four launch extras that stripLaunchExtras removes.
        for (String key : new String[] {"extra.class", "extra.org.intent", "extra.start.intent", "extra.launchMode"}) {
            extras.putString(key, "v");
        }
        Bundle copy = new Bundle(extras);
        extras.putInt("keep", 1);
        // When other keys remain, the same bundle is returned with only those keys; a bundle that
        // held nothing but launch extras gives null.
        assertSame(extras, stripLaunchExtras(extras));
        assertArrayEquals(new Object[] {"keep"}, extras.keySet().toArray());
        assertNull(stripLaunchExtras(copy));

        // A path under /data/data/<package>/ is moved under the given base, with or without a
        // trailing slash; the bare package directory and paths elsewhere come back unchanged.
        assertEquals("/data/user/x/files/f", redirectDataPath("/data/user/x", "/data/data/com.a/files/f"));
        assertEquals("/data/user/x/files/f", redirectDataPath("/data/user/x/", "/data/data/com.a/files/f"));
        assertEquals("/data/data/com.a", redirectDataPath("/data/user/x", "/data/data/com.a"));
        assertEquals("/sdcard/f", redirectDataPath("/data/user/x", "/sdcard/f"));

        assertEquals("/data/app/com.g/game.apk", buildInstalledApkPath("/sdcard/dl/game.apk", "com.g"));
        assertEquals("/data/app/com.g/game.apk", buildInstalledApkPath("/sdcard/dl/game.play", "com.g"));

        File zip = tmp.newFile("p.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lib/x.so"));
            out.write(new byte[] {9, 8, 7});
        }
        String outDir = new File(tmp.getRoot(), "lib").getPath();
        // The entry is written under a new name into an output directory that did not exist
        // beforehand; a missing entry gives false.
        assertTrue(extractZipEntry(zip.getPath(), outDir, "lib/x.so", "y.so"));
        assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(new File(outDir, "y.so").toPath()));
        assertFalse(extractZipEntry(zip.getPath(), outDir, "lib/z.so", "z.so"));

        // Ids from 1 through 2130706431 are accepted, while 0 and 2130706432 are rejected.
        assertFalse(isValidResId(0));
        assertTrue(isValidResId(1));
        assertTrue(isValidResId(2130706431));
        assertFalse(isValidResId(2130706432));

        assertFalse(isLbsHostIntent(null));
        assertTrue(isLbsHostIntent(new Intent().putExtra("extra.lbsdk.hostintent", true)));
    }
}
