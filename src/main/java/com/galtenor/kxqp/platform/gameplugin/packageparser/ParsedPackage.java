package com.galtenor.kxqp.platform.gameplugin.packageparser;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.ServiceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A plugin APK's manifest: its activities and services by name, its launcher activity, and each
 * component's intent filters in manifest order.
 */
public final class ParsedPackage {
    /**
     * ComponentInfo of each activity, service and receiver, mapped to its list of IntentFilters.
     */
    public final LinkedHashMap componentData = new LinkedHashMap();
    private final LinkedHashMap activities = new LinkedHashMap();
    private final LinkedHashMap services = new LinkedHashMap();
    private ActivityInfo mainActivityInfo;

    public ParsedPackage(String apkPath) throws PackageParser.PackageParserException {
        PackageParser.Package pkg = new PackageParser().parsePackage(new File(apkPath), 0);
        for (PackageParser.Activity activity : pkg.activities) {
            // the parser appends a synthetic details activity that the APK does not declare
            if ("android.app.AppDetailsActivity".equals(activity.info.name)) {
                continue;
            }
            this.activities.put(activity.info.name, activity.info);
            this.componentData.put(activity.info, new ArrayList(activity.intents));
            for (PackageParser.ActivityIntentInfo filter : activity.intents) {
                if (this.mainActivityInfo == null && filter.hasAction(Intent.ACTION_MAIN)
                        && filter.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    this.mainActivityInfo = activity.info;
                }
            }
        }
        for (PackageParser.Service service : pkg.services) {
            this.services.put(service.info.name, service.info);
            this.componentData.put(service.info, new ArrayList(service.intents));
        }
        for (PackageParser.Activity receiver : pkg.receivers) {
            this.componentData.put(receiver.info, new ArrayList(receiver.intents));
        }
    }

    /**
     * The first activity with a MAIN/LAUNCHER filter, or null.
     */
    public ActivityInfo getMainActivityInfo() {
        return this.mainActivityInfo;
    }

    /**
     * A copy of the named activity's info, with its meta-data only for GET_META_DATA; null for an
     * unknown name.
     */
    public ActivityInfo getActivityInfo(String name, int flags) {
        ActivityInfo info = (ActivityInfo) this.activities.get(name);
        return info != null ? (ActivityInfo) withFlags(new ActivityInfo(info), flags) : null;
    }

    public ServiceInfo getServiceInfo(String name, int flags) {
        ServiceInfo info = (ServiceInfo) this.services.get(name);
        return info != null ? (ServiceInfo) withFlags(new ServiceInfo(info), flags) : null;
    }

    private static ComponentInfo withFlags(ComponentInfo info, int flags) {
        if ((flags & PackageManager.GET_META_DATA) == 0) {
            info.metaData = null;
        }
        return info;
    }
}
