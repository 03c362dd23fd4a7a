package com.galtenor.kxqp.platform.gameplugin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;

import com.galtenor.kxqp.platform.gameplugin.packageparser.ParsedPackage;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Maps plugin components to the stub components of this process, over an ActivityPool and a
 * ServicePool. Callers hold its lock.
 */
final class ProxyMapper implements PluginProcess {
    private final ParsedPackage pluginPackage;
    private final ActivityPool activityPool = new ActivityPool(this);
    private final ServicePool servicePool = new ServicePool(this);
    private final HashSet receiverProxies = new HashSet();
    // plugin activity name -> proxy class name, while the activity holds a proxy
    private final HashMap activityProxies = new HashMap();

    ProxyMapper(ParsedPackage pluginPackage) {
        this.pluginPackage = pluginPackage;
    }

    /**
     * A process whose name holds "_SP_" is a secondary one; any other is the plugin's own.
     */
    static boolean isPluginProcess(String processName) {
        return processName != null && !processName.contains("_SP_");
    }

    @Override
    public String getProcessName() {
        return GamePluginApplication.processName;
    }

    void addActivityProxy(ActivityInfo info) {
        this.activityPool.register(info);
    }

    void addServiceProxy(ServiceInfo info) {
        this.servicePool.register(info);
    }

    void addReceiverProxy(ActivityInfo info) {
        this.receiverProxies.add(info.name);
    }

    Class allocActivityProxy(ActivityInfo info, Intent intent) {
        Class proxy = this.activityPool.a(info, intent);
        if (proxy != null) {
            this.activityProxies.put(info.name, proxy.getName());
        }
        return proxy;
    }

    String getProxyName(ActivityInfo info) {
        return (String) this.activityProxies.get(info.name);
    }

    void releaseActivityProxy(ActivityInfo info) {
        this.activityPool.unregister(info);
        this.activityProxies.remove(info.name);
    }

    void updateActivityProxy(ActivityInfo info) {
        this.activityPool.register(info);
    }

    Class allocServiceProxy(ServiceInfo info, boolean isHost) {
        return this.servicePool.getServiceClass(info, isHost);
    }

    /**
     * The stub that holds the named plugin service, or null.
     */
    String resolveProxyName(String serviceClassName) {
        ServiceInfo info = this.pluginPackage != null ? this.pluginPackage.getServiceInfo(serviceClassName, 0) : null;
        Class proxy = info != null ? this.servicePool.getServiceClass(info, false) : null;
        return proxy != null ? proxy.getName() : null;
    }

    /**
     * The plugin service that the given stub holds, or null.
     */
    String findServiceProxy(ServiceInfo stubInfo) {
        return this.servicePool.getRegisteredName(stubInfo);
    }

    void releaseServiceProxy(ServiceInfo info) {
        this.servicePool.unregister(info);
    }
}
