package com.galtenor.kxqp.platform.gameplugin;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ComponentInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Aims an implicit intent at the plugin component whose intent filter matches it. Filters are
 * tried in the plugin manifest's order.
 */
final class IntentRouter {
    final PluginProxyManager owner;
    private final LinkedHashMap filters = new LinkedHashMap();
    private ContentResolver resolver;

    IntentRouter(PluginProxyManager owner) {
        this.owner = owner;
    }

    /**
     * Takes each component's filters, keyed by its ComponentInfo.
     */
    void load(Map componentData) {
        if (componentData != null) {
            this.filters.putAll(componentData);
        }
    }

    void init(Context context) {
        this.resolver = context.getContentResolver();
    }

    void clear() {
        this.filters.clear();
    }

    /**
     * A copy of the intent aimed at the first matching component, or null when none matches.
     */
    Intent route(Intent intent) {
        String type = this.resolver != null ? intent.resolveType(this.resolver) : intent.getType();
        Set categories = intent.getCategories();
        Iterator it = this.filters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            ComponentInfo info = (ComponentInfo) entry.getKey();
            for (Object filter : (List) entry.getValue()) {
                if (((IntentFilter) filter).match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        categories, "IntentRouter") >= 0) {
                    return new Intent(intent).setClassName(info.packageName, info.name);
                }
            }
        }
        return null;
    }
}
