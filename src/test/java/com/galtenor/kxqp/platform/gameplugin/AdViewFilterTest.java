/*
 * Robolectric tests for AdViewFilter. The tests write rule files in its XOR-masked XML format,
 * either as plain files or as a zip entry, and load them. They then enable the filter, attach it
 * to a view tree and check which views end up GONE. Another test covers the order in which
 * LruCache evicts entries.
 */
package com.galtenor.kxqp.platform.gameplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AdViewFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Public and static with a Context constructor, so its class name can appear in a rule and
     * stand for a real view class.
     */
    public static class Banner extends View {
        public Banner(Context context) {
            super(context);
        }
    }

    /**
     * A rule fragment naming Banner, reused by both tests inside different root elements.
     */
    private static final String BANNER = "<adviewcls><name value=\"" + Banner.class.getName() + "\"/></adviewcls>";

    /** The rule format: XML with each byte XORed with 0x8C. */
    private File ruleFile(String xml) throws Exception {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= (byte) 0x8C;
        }
        // Each call makes a new temporary file, so several rule files can exist side by side in
        // one test.
        File file = tmp.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private ZipFile zipWith(String entry, File content) throws Exception {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(Files.readAllBytes(content.toPath()));
        }
        // The caller owns the returned ZipFile and closes it with try-with-resources.
        return new ZipFile(zip);
    }

    private WebView web(String url) {
        WebView view = new WebView(ctx);
        // The URL is loaded so that the filter has a URL to test against its URL patterns.
        view.loadUrl(url);
        return view;
    }

    @Test
    public void hidesViewsMatchingRulesLoadedFromZipAndFile() throws Exception {
        AdViewFilter filter = new AdViewFilter();
        File zipRules = ruleFile("<rules>" + BANNER + "<adactivity><name value=\"com.ads.AdActivity\"/></adactivity></rules>");
        try (ZipFile zip = zipWith("assets/adrule.xml", zipRules)) {
            AdRules rules = filter.loadRulesFromZip(zip);
            assertEquals(Arrays.asList(Banner.class.getName()), rules.getViewClasses());
        }
        // The pattern has an uppercase host. adWeb still matches, so matching ignores case.
        // otherWeb has "ads.test" after a slash rather than after "*.", so it does not match.
        String url = "http://*.ADS.test/*";
        File urlRules = ruleFile("<r><adurl><url value=\"" + url + "\"/></adurl></r>");
        assertEquals(Arrays.asList(url), filter.loadRulesFromFile(urlRules.getPath()).getUrlPatterns());
        // Rules are only applied after enable; the second test shows that loading alone hides
        // nothing.
        filter.enable();

        FrameLayout root = new FrameLayout(ctx);
        View banner = new Banner(ctx);
        View plain = new View(ctx);
        FrameLayout nested = new FrameLayout(ctx);
        View nestedBanner = new Banner(ctx);
        nested.addView(nestedBanner);
        WebView adWeb = web("http://cdn.ads.test/x.html");
        WebView otherWeb = web("http://example.com/ads.test/");
        for (View v : new View[] {banner, plain, nested, adWeb, otherWeb}) {
            root.addView(v);
        }
        filter.attachLayout(root);
        assertEquals(View.GONE, banner.getVisibility());
        // The banner inside the nested FrameLayout is also hidden, so the scan goes down into
        // child groups.
        assertEquals(View.GONE, nestedBanner.getVisibility());
        assertEquals(View.GONE, adWeb.getVisibility());
        assertEquals(View.VISIBLE, plain.getVisibility());
        assertEquals(View.VISIBLE, otherWeb.getVisibility());

        // the attached layout is rescanned on each global layout pass
        View late = new Banner(ctx);
        root.addView(late);
        // The global layout pass is fired by hand here, because the test drives no real layout.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, late.getVisibility());

        assertTrue(filter.isAdActivity("com.ads.AdActivity"));
        assertFalse(filter.isAdActivity("com.ads.Other"));
    }

    @Test
    public void nothingHappensBeforeEnableAndBrokenRulesAddNothing() throws Exception {
        AdViewFilter filter = new AdViewFilter();
        String good = "<rules>" + BANNER + "<adactivity><name value=\"A\"/></adactivity></rules>";
        // The same good rules are loaded here, but enable is never called.
        filter.loadRulesFromFile(ruleFile(good).getPath());
        FrameLayout root = new FrameLayout(ctx);
        View banner = new Banner(ctx);
        root.addView(banner);
        filter.attachLayout(root);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(filter.isAdActivity("A"));

        AdViewFilter broken = new AdViewFilter();
        // fails at the unclosed root, after reading the entries
        assertNull(broken.loadRulesFromFile(ruleFile("<rules>" + BANNER + "<adactivity><name value=\"A\"/>").getPath()));
        // A missing file also gives null rather than an exception.
        assertNull(broken.loadRulesFromFile(new File(tmp.getRoot(), "missing.xml").getPath()));
        try (ZipFile zip = zipWith("assets/other.xml", ruleFile(good))) {
            assertNull(broken.loadRulesFromZip(zip));
        }
        // None of the three failed loads added any entries, so even an enabled filter hides
        // nothing and knows no ad activity.
        broken.enable();
        broken.attachLayout(root);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(broken.isAdActivity("A"));
    }

    @Test
    public void lruCacheKeepsTheSixtyFourMostRecentlyUsed() {
        LruCache cache = new LruCache(null, 87);
        // This fills the cache to exactly 64 entries, u0 to u63.
        for (int i = 0; i < 64; i++) {
            cache.put("u" + i, Boolean.FALSE);
        }
        // Reading u0 makes it the most recent entry, so u1 becomes the oldest.
        cache.get("u0");
        // The 65th put evicts the oldest entry, u1, and leaves the size at 64.
        cache.put("u64", Boolean.TRUE);
        assertEquals(64, cache.size());
        assertTrue(cache.containsKey("u0"));
        assertFalse(cache.containsKey("u1"));
    }
}
