/*
 * Maps plugin service names onto a pool of stub service classes loaded through the shell class
 * loader. register adds a stub as a free slot. getServiceClass returns the stub already assigned
 * to a name and, when isHost is set, claims the first free stub for that name. unregister frees
 * the slot again. classToName maps each stub to its assigned name or null, and nameToClass is its
 * inverse for assigned stubs only.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.content.pm.ServiceInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

final class ServicePool {
    private final HashMap classToName = new HashMap();
    private final HashMap nameToClass = new HashMap();
    /**
     * Names in this set keep their stub when unregistered, so their slot is never freed.
     */
    private final HashSet excludedServices = new HashSet();
    private final PluginProcess config;

    public ServicePool(PluginProcess config) {
        this.config = config;
        this.excludedServices.add("com.alipay.android.app.MspService");
        this.excludedServices.add("com.youku.gamesdk.memfloat.FloatService");
    }

    private Class assignClass(ServiceInfo serviceInfo) {
        // Every assigned name is also a key in nameToClass, so equal sizes mean no free stub. For
        // example, 3 stubs and 3 names give null without scanning, as do 0 stubs.
        if (this.classToName.size() == this.nameToClass.size()) {
            return null;
        }
        Iterator iterator = this.classToName.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getValue() == null) {
                entry.setValue(serviceInfo.name);
                this.nameToClass.put(serviceInfo.name, entry.getKey());
                return (Class) entry.getKey();
            }
        }
        return null;
    }

    private boolean isExcluded(ServiceInfo serviceInfo) {
        return serviceInfo != null && this.excludedServices.contains(serviceInfo.name);
    }

    public final Class getServiceClass(ServiceInfo serviceInfo, boolean isHost) {
        Class clazz = (Class) this.nameToClass.get(serviceInfo.name);
        // A name that already has a stub gets it back even when isHost is false. An unknown name
        // gets a new stub only when isHost is true, and otherwise gets null.
        return (clazz != null || !isHost) ? clazz : assignClass(serviceInfo);
    }

    public final boolean hasRegistered() {
        return this.classToName.size() != 0;
    }

    public final boolean register(ServiceInfo serviceInfo) {
        Class<?> serviceClass;
        try {
            serviceClass = Class.forName(serviceInfo.name, false, GamePluginApplication.selfClassLoader);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Registering a stub again keeps any name already assigned to it.
        if (this.classToName.get(serviceClass) == null) {
            this.classToName.put(serviceClass, null);
        }
        return true;
    }

    public final void unregister(ServiceInfo serviceInfo) {
        Class clazz = (Class) this.nameToClass.get(serviceInfo.name);
        if (clazz == null || isExcluded(serviceInfo)) {
            return;
        }
        this.classToName.put(clazz, null);
        this.nameToClass.remove(serviceInfo.name);
    }

    public final boolean isEmpty() {
        // True when no name holds a stub, even if stubs are registered.
        return this.nameToClass.size() == 0;
    }

    /**
     * Treats the given name as a stub class and returns the plugin service name assigned to it. It
     * returns null when the class cannot be loaded or its slot is free.
     */
    public final String getRegisteredName(ServiceInfo serviceInfo) {
        Class<?> serviceClass = null;
        try {
            serviceClass = Class.forName(serviceInfo.name, false, GamePluginApplication.selfClassLoader);
        } catch (Exception e) {
        }
        return serviceClass != null ? (String) this.classToName.get(serviceClass) : null;
    }
}
