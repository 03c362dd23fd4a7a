/*
 * An access-ordered LinkedHashMap that drops its least recently used entry once it holds more than
 * 64, which backs AdViewFilter's URL match cache.
 */
package com.galtenor.kxqp.platform.gameplugin;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruCache extends LinkedHashMap {
    final AdViewFilter owner;

    LruCache(AdViewFilter owner, int capacity) {
        super(capacity, 0.75f, true);
        this.owner = owner;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry eldest) {
        return size() > 64;
    }
}
