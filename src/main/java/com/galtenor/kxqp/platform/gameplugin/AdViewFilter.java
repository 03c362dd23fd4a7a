/*
 * Hides ad views in the app's layouts using rules read from an XML file. parseRules reads a rule
 * file, from a zip asset or a file path, and merges it into sets of view class names and activity
 * names and a list of lowercased URL patterns. Once enable has been called, attachLayout walks a
 * root FrameLayout and sets matching views, and WebViews showing matching URLs, to GONE. It also
 * registers as a global layout listener, so every relayout walks the last attached root again. URL
 * match results are cached in a 64-entry LRU map.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import com.galtenor.kxqp.platform.gameplugin.packageparser.WildcardMatcher;

public final class AdViewFilter implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static AdViewFilter instance = null;
    private final int maxCacheSize;
    private Map matchCache;
    private boolean enabled;
    private FrameLayout rootLayout;
    private HashSet observedLayouts;
    private HashSet adClasses;
    private HashSet adActivities;
    private ArrayList adUrls;

    public AdViewFilter() {
        this.maxCacheSize = 64;
        this.adClasses = new HashSet();
        this.adActivities = new HashSet();
        this.adUrls = new ArrayList();
        this.enabled = false;
        this.rootLayout = null;
        this.observedLayouts = new HashSet();
        // The initial capacity is ceil(64 / 0.75) + 1 = 87, which keeps 64 entries under the 0.75
        // load factor without a rehash.
        this.matchCache = new LruCache(this, (int) Math.ceil(this.maxCacheSize / 0.75f) + 1);
    }

    public static AdViewFilter getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new AdViewFilter();
        return instance;
    }

    /**
     * Reads the stream into a buffer and XORs each byte with a fixed constant before SAX parsing.
     * A parse failure returns null and adds nothing. A successful parse adds to the existing rules
     * and never clears them, so rule files loaded one after another accumulate.
     */
    private AdRules parseRules(InputStream stream) throws IOException {
        int length = stream.available();
        byte[] buffer = new byte[length];
        stream.read(buffer);
        for (int i = 0; i < length; i++) {
            buffer[i] = (byte) (buffer[i] ^ -116);
        }
        InputSource source = new InputSource(new ByteArrayInputStream(buffer));
        AdRuleHandler handler = new AdRuleHandler(this);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            factory.newSAXParser().parse(source, handler);
        } catch (Exception e) {
            return null;
        }
        AdRules rules = handler.getRules();
        Iterator viewClassIterator = rules.getViewClasses().iterator();
        while (viewClassIterator.hasNext()) {
            this.adClasses.add((String) viewClassIterator.next());
        }
        Iterator activityIterator = rules.getActivityNames().iterator();
        while (activityIterator.hasNext()) {
            this.adActivities.add((String) activityIterator.next());
        }
        Iterator urlIterator = rules.getUrlPatterns().iterator();
        while (urlIterator.hasNext()) {
            // Patterns are lowercased because isAdUrl also lowercases the URL before matching, so
            // matching ignores case.
            this.adUrls.add(((String) urlIterator.next()).toLowerCase());
        }
        return rules;
    }

    /**
     * Walks the superclass chain comparing class names, so any subclass of ViewGroup counts; a
     * null view is not a group.
     */
    private static boolean isViewGroup(View view) {
        if (view == null) {
            return false;
        }
        Class clazz = view.getClass();
        while (true) {
            if (clazz != null) {
                if (clazz.getName().equals("android.view.ViewGroup")) {
                    return true;
                }
                clazz = clazz.getSuperclass();
            } else {
                return false;
            }
        }
    }

    private boolean isAdClass(String className) {
        // Class.toString returns strings such as "class a.b.C"; removing the 6-character prefix
        // leaves "a.b.C", which is the form stored in the rule set.
        if (className.startsWith("class ")) {
            className = className.substring(6);
        }
        return this.adClasses.contains(className);
    }

    private boolean hideIfAdView(View view) {
        boolean shouldHide = isAdClass(view.getClass().toString());
        if (shouldHide) {
            view.setVisibility(View.GONE);
        }
        return shouldHide;
    }

    /**
     * Looks up the lowercased URL in the cache first. On a miss, it tries each pattern with
     * WildcardMatcher until one matches and caches the result; a false result is cached too. A
     * null URL is never matched.
     */
    private boolean isAdUrl(String url) {
        boolean matched = false;
        if (url != null) {
            String key = url.toLowerCase();
            if (!this.matchCache.containsKey(key)) {
                Iterator it = this.adUrls.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (WildcardMatcher.matches((String) it.next(), key)) {
                        matched = true;
                        break;
                    }
                }
                this.matchCache.put(key, Boolean.valueOf(matched));
            } else {
                matched = ((Boolean) this.matchCache.get(key)).booleanValue();
            }
        }
        return matched;
    }

    /**
     * Recurses through ViewGroups. Only non-group views are checked against the class list, so a
     * listed ViewGroup class is not hidden itself. A WebView is judged only by its current URL,
     * and its children are not walked.
     */
    private void hideAdViews(View view) {
        if (!isViewGroup(view)) {
            hideIfAdView(view);
            return;
        }
        ViewGroup group = (ViewGroup) view;
        if (group instanceof WebView) {
            WebView webView = (WebView) group;
            String url = webView.getUrl();
            if (url != null && isAdUrl(url)) {
                webView.setVisibility(View.GONE);
                return;
            }
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (isViewGroup(child)) {
                hideAdViews(child);
            } else {
                hideIfAdView(child);
            }
        }
    }

    /**
     * Looks only for the file entry assets/adrule.xml. It returns null when that entry is missing
     * or fails to parse.
     */
    public final AdRules loadRulesFromZip(ZipFile zipFile) throws IOException {
        Enumeration entries = zipFile.entries();
        AdRules rules = null;
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            if (!entry.isDirectory() && entry.getName().equals("assets/adrule.xml")) {
                InputStream stream = zipFile.getInputStream(entry);
                rules = parseRules(stream);
                stream.close();
            }
        }
        return rules;
    }

    /**
     * Does nothing until enable has been called. The view must be a FrameLayout or the cast
     * throws. The listener is added once per layout, while the ad scan runs on every call.
     */
    public final void attachLayout(View view) {
        if (this.enabled && view != null) {
            FrameLayout rootView = (FrameLayout) view;
            this.rootLayout = rootView;
            if (!this.observedLayouts.contains(rootView)) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
                this.observedLayouts.add(rootView);
            }
            for (int i = 0; i < rootView.getChildCount(); i++) {
                hideAdViews(rootView.getChildAt(i));
            }
        }
    }

    /**
     * Always false before enable is called, whatever rules are loaded.
     */
    public final boolean isAdActivity(String activityName) {
        return activityName != null && this.enabled && this.adActivities.contains(activityName);
    }

    /**
     * Any exception, including a missing file, is swallowed and gives null.
     */
    public final AdRules loadRulesFromFile(String filePath) {
        File file = new File(filePath);
        AdRules rules = null;
        try {
            FileInputStream stream = new FileInputStream(file);
            rules = parseRules(stream);
            stream.close();
        } catch (Exception e) {
        }
        return rules;
    }

    public final void enable() {
        this.enabled = true;
    }

    /**
     * Works even while the filter is disabled. Clearing rootLayout makes the next onGlobalLayout a
     * no-op, because attachLayout ignores null.
     */
    public final void detachLayout(View view) {
        if (view != null) {
            FrameLayout rootView = (FrameLayout) view;
            if (this.observedLayouts.contains(rootView)) {
                this.observedLayouts.remove(rootView);
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            if (this.rootLayout == rootView) {
                this.rootLayout = null;
            }
        }
    }

    @Override
    public final void onGlobalLayout() {
        attachLayout(this.rootLayout);
    }
}
