/*
 * A shell service that stands in for one plugin service. When first needed, it asks the proxy
 * manager binder which plugin service class this stub hosts, creates that class through the plugin
 * class loader, and attaches it through Service's hidden attach method using this shell's thread,
 * token and activity manager. Each lifecycle callback is then forwarded to the plugin service,
 * with the intent taken from the "extra.org.intent" extra when present. When there is no plugin
 * instance, the shell's own Service behavior applies.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.lang.reflect.Method;

import com.galtenor.kxqp.platform.gameplugin.packageparser.ReflectUtils;

public class ProxyService extends Service {
    /**
     * The plugin instance, which stays null until loaded. pluginClassName can be set while this is
     * still null, when creating the instance failed.
     */
    protected Service delegate;
    protected String pluginClassName;

    /**
     * Returns null when the lookup throws; its only caller here ignores the result.
     */
    private static ServiceInfo loadServiceInfo(String className) {
        ServiceInfo serviceInfo;
        try {
            serviceInfo = GamePluginApplication.pluginConfig.getServiceInfo(className, 0);
        } catch (Exception e) {
            e.printStackTrace();
            serviceInfo = null;
        }
        return serviceInfo;
    }

    /**
     * Calls the hidden six-argument Service.attach with values read from the shell's own fields,
     * then points the base context's mOuterContext at the plugin service. Any reflection failure
     * is printed, and the plugin is left unattached.
     */
    private void attachToPlugin(Service pluginService, Service shellService) {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method attachMethod = Service.class.getDeclaredMethod("attach", Context.class, activityThreadClass, String.class, IBinder.class, Application.class, Object.class);
            attachMethod.setAccessible(true);
            attachMethod.invoke(pluginService, getBaseContext(), ReflectUtils.getField(shellService, "mThread"), this.pluginClassName, ReflectUtils.getField(shellService, "mToken"), ApplicationProxy.getInstance().c(), ReflectUtils.getField(shellService, "mActivityManager"));
            Context context = getBaseContext();
            ReflectUtils.setField(context, "mOuterContext", pluginService);
            GamePluginApplication.a(context, GamePluginApplication.packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the object is not a Service, the cast fails and delegate keeps its previous value.
     */
    private void setPluginService(Object service) {
        try {
            this.delegate = (Service) service;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries the lookup when no class name is known yet, for example after onCreate found none,
     * and runs the plugin's onCreate once per successful load. The result says only whether a name
     * is known, not whether an instance exists.
     */
    private boolean ensurePluginLoaded() {
        if (this.pluginClassName == null) {
            loadPluginService();
            if (this.delegate != null) {
                this.delegate.onCreate();
            }
        }
        return this.pluginClassName != null;
    }

    private String findPluginService() {
        // The request names this process and this stub's class, so the manager can answer which
        // plugin service the stub holds.
        Bundle bundle = new Bundle();
        bundle.putString("ServiceInfo_process", GamePluginApplication.processName);
        bundle.putString("ServiceInfo_name", getClass().getName());
        try {
            // A null interface from asInterface gives null, which loadPluginService treats as no
            // plugin.
            ProxyManager manager = ProxyManagerStub.asInterface(GamePluginApplication.binder);
            return manager != null ? manager.findServiceProxy(bundle) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void loadPluginService() {
        if (this.pluginClassName == null) {
            // The proxy manager records which plugin service this stub holds. With none, the proxy
            // stops itself.
            this.pluginClassName = findPluginService();
            if (this.pluginClassName == null) {
                stopSelf();
                return;
            }
            loadServiceInfo(this.pluginClassName);
            try {
                // The plugin service needs a public no-argument constructor.
                Object pluginService = GamePluginApplication.pluginClassLoader.loadClass(this.pluginClassName).getConstructor(new Class[0]).newInstance(new Object[0]);
                setPluginService(pluginService);
                // delegate is set before attach, so it is kept even if attaching then fails.
                attachToPlugin((Service) pluginService, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Intent pluginIntent = null;
        if (intent != null) {
            // The caller wraps the plugin's intent under this extra; without it, the original
            // intent is passed through unchanged.
            pluginIntent = intent.getParcelableExtra("extra.org.intent");
        }
        if (ensurePluginLoaded() && this.delegate != null) {
            return this.delegate.onBind(pluginIntent == null ? intent : pluginIntent);
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if (this.delegate != null) {
            this.delegate.onConfigurationChanged(config);
        } else {
            super.onConfigurationChanged(config);
        }
    }

    @Override
    public void onCreate() {
        // Without a dex path nothing can be loaded, so the shell stops right away and skips the
        // Service onCreate.
        if (GamePluginApplication.dexPath == null) {
            stopSelf();
            return;
        }
        loadPluginService();
        if (this.delegate != null) {
            this.delegate.onCreate();
        } else {
            super.onCreate();
        }
    }

    @Override
    public void onDestroy() {
        if (this.delegate != null) {
            this.delegate.onDestroy();
        } else {
            super.onDestroy();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        Intent pluginIntent = null;
        if (intent != null) {
            pluginIntent = intent.getParcelableExtra("extra.org.intent");
        }
        if (ensurePluginLoaded()) {
            if (this.delegate != null) {
                this.delegate.onRebind(pluginIntent == null ? intent : pluginIntent);
            } else {
                super.onRebind(pluginIntent == null ? intent : pluginIntent);
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Intent pluginIntent = null;
        if (intent != null) {
            pluginIntent = intent.getParcelableExtra("extra.org.intent");
        }
        if (ensurePluginLoaded()) {
            if (this.delegate != null) {
                this.delegate.onStart(pluginIntent == null ? intent : pluginIntent, startId);
            } else {
                super.onStart(pluginIntent == null ? intent : pluginIntent, startId);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent pluginIntent = null;
        if (intent != null) {
            pluginIntent = intent.getParcelableExtra("extra.org.intent");
        }
        // START_NOT_STICKY is returned when no plugin could be loaded.
        return !ensurePluginLoaded() ? START_NOT_STICKY : this.delegate != null ? this.delegate.onStartCommand(pluginIntent == null ? intent : pluginIntent, flags, startId) : super.onStartCommand(pluginIntent == null ? intent : pluginIntent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Intent pluginIntent = null;
        if (intent != null) {
            pluginIntent = intent.getParcelableExtra("extra.org.intent");
        }
        // Unlike the other callbacks, this does not try to load a plugin first.
        return this.delegate != null ? this.delegate.onUnbind(pluginIntent == null ? intent : pluginIntent) : super.onUnbind(pluginIntent == null ? intent : pluginIntent);
    }

    static {
        ApplicationProxy.initState();
    }
}
