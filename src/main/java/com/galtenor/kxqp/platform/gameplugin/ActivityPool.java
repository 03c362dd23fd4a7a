/*
 * Keeps a pool of stub activity classes, loaded through the shell's own class loader, onto which
 * plugin activities are mapped. register checks each stub by creating an instance as a PluginState
 * and comparing what it reports against the manifest entry. A stub that reports not ready becomes
 * the single-top or single-task class; every other stub goes as a free slot into one of eight
 * buckets, keyed by launch mode and a redirect flag. assignActivityClass gives out the first free
 * slot in a bucket and records the mapping, and unregister frees that slot again.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

final class ActivityPool {
    public static Class launcherClass = null;
    /**
     * Eight maps from stub class to the plugin activity name it currently serves, or null while
     * the slot is free; the index is the launch mode, plus 4 when the redirect flag is set.
     */
    private final HashMap[] activityBuckets;
    /**
     * Maps a plugin activity name to its ActivityRecord, which lets unregister find the bucket and
     * stub to free.
     */
    private final HashMap records;
    private final PluginProcess host;
    private Class singleTopClass;
    private Class singleTaskClass;
    /**
     * Counts successful register calls, including the single-top and single-task stubs and repeat
     * registrations of a class that is already in a bucket.
     */
    private int count;
    /**
     * Set by the first stub that registers; a later stub with a different task affinity is
     * refused, so all stubs in the pool share one.
     */
    private String taskAffinity;
    private final HashSet fixedActivities;

    public ActivityPool(PluginProcess host) {
        this.activityBuckets = new HashMap[8];

        this.records = new HashMap();

        this.taskAffinity = null;

        this.singleTopClass = null;
        this.singleTaskClass = null;
        this.count = 0;
        this.fixedActivities = new HashSet();
        this.fixedActivities.add("com.dt.p.DtActivity");
        this.host = host;
        for (int i = 0; i < this.activityBuckets.length; i++) {
            this.activityBuckets[i] = new HashMap();
        }
    }

    /**
     * Clears SINGLE_TOP and REORDER_TO_FRONT only when the target is one of the two special stubs,
     * and adds NO_HISTORY whenever the manifest entry asks for it.
     */
    private int adjustLaunchFlags(ActivityInfo activityInfo, Class clazz, int launchFlags) {
        if (clazz == this.singleTopClass || clazz == this.singleTaskClass) {
            if ((launchFlags & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0) {
                launchFlags &= ~(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        }
        if ((activityInfo.flags & ActivityInfo.FLAG_NO_HISTORY) != 0) {
            launchFlags |= Intent.FLAG_ACTIVITY_NO_HISTORY;
        }
        return launchFlags;
    }

    /**
     * Walks the bucket in HashMap order and claims the first slot whose value is null. It returns
     * null when the launch mode is out of range or every stub in that bucket is taken.
     */
    private Class assignActivityClass(ActivityInfo activityInfo, int launchMode, boolean isDefault) {
        HashMap map = selectBucket(launchMode, isDefault);
        if (map == null) {
            return null;
        }
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getValue() == null) {
                entry.setValue(activityInfo.name);
                this.records.put(activityInfo.name, new ActivityRecord(this, (Class) entry.getKey(), launchMode, isDefault));
                return (Class) entry.getKey();
            }
        }
        return null;
    }

    private HashMap selectBucket(int launchMode, boolean isDefault) {
        // Accepts only the four manifest launch modes, 0 to 3. For example, singleTask (2) with
        // the redirect flag set selects bucket 2 + 4 = 6.
        if (launchMode < ActivityInfo.LAUNCH_MULTIPLE || launchMode > ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            return null;
        }
        int bucketIndex = launchMode + (isDefault ? 4 : 0);
        // The highest index reachable is 3 + 4 = 7, which fits the eight buckets; this check
        // guards against a smaller array.
        if (bucketIndex >= this.activityBuckets.length) {
            return null;
        }
        return this.activityBuckets[bucketIndex];
    }

    public final native Class a(ActivityInfo info, Intent intent);

    /**
     * Reads the registration count, not the records map, so this is true once any stub has
     * registered, even if no activity is assigned.
     */
    public final boolean hasRecords() {
        return this.count > 0;
    }

    public final boolean register(ActivityInfo activityInfo) {
        // 注册插件 activity 容器
        Class<?> stubClass;
        PluginState state = null;
        try {
            // The class is loaded without being initialized; if it cannot be found, the stub is
            // refused.
            stubClass = Class.forName(activityInfo.name, false, GamePluginApplication.selfClassLoader);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            // Any failure to create an instance is swallowed, and the null state below then
            // refuses the stub.
            state = (PluginState) stubClass.newInstance();
        } catch (Exception e2) {
        }
        if (state == null || !PluginState.class.isInstance(state)) {
            return false;
        }
        if (this.taskAffinity == null) {
            this.taskAffinity = activityInfo.taskAffinity;
        } else if (!this.taskAffinity.equals(activityInfo.taskAffinity)) {
            return false;
        }
        // The redirect flag computed here must equal what the stub reports through isActive, and
        // its launch mode must equal the manifest's, or the stub is refused.
        boolean needRedirect = GamePluginApplication.a(GamePluginApplication.hostResources, activityInfo);
        if (state.getState() != activityInfo.launchMode || state.isActive() != needRedirect) {
            return false;
        }
        // A stub that is not ready is one of the two special ones: an inactive one becomes the
        // single-top class, and inside the plugin process also the static launcherClass; an active
        // one becomes the single-task class.
        if (!state.isReady()) {
            if (!state.isActive()) {
                this.singleTopClass = stubClass;
                if (ProxyMapper.isPluginProcess(this.host.getProcessName())) {
                    launcherClass = this.singleTopClass;
                }
            } else if (state.isActive()) {
                this.singleTaskClass = stubClass;
            } else {
                return false;
            }
        } else {
            HashMap map = selectBucket(activityInfo.launchMode, needRedirect);
            if (map == null) {
                return false;
            }
            // Registering the same stub again keeps its current assignment instead of freeing it.
            if (map.get(stubClass) == null) {
                map.put(stubClass, null);
            }
        }
        this.count++;
        return true;
    }

    public final void unregister(ActivityInfo activityInfo) {
        // A name with no record is ignored.
        ActivityRecord record = (ActivityRecord) this.records.get(activityInfo.name);
        if (record != null) {
            HashMap bucket = selectBucket(record.launchMode, record.alternate);
            // The key stays in the bucket with a null value, which returns the stub to the free
            // pool for assignActivityClass.
            if (bucket != null && bucket.containsKey(record.clazz)) {
                bucket.put(record.clazz, null);
            }
            this.records.remove(activityInfo.name);
        }
    }

    /**
     * True when no plugin activity currently holds a stub, even if stubs are registered.
     */
    public final boolean isEmpty() {
        return this.records.size() == 0;
    }
}
