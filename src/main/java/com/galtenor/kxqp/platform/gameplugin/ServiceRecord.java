/*
 * Mutable holder for a Service with its ServiceInfo, ComponentName and a Handler, with public
 * fields and no checks.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.app.Service;
import android.content.ComponentName;
import android.content.pm.ServiceInfo;
import android.os.Handler;

final class ServiceRecord {
    public ComponentName componentName;
    public Handler handler;
    public Service service;
    public ServiceInfo serviceInfo;
}
