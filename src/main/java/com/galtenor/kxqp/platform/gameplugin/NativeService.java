/*
 * A Service created in native code. It returns a null binder to bind requests, does nothing on
 * destroy, and answers start requests with START_NOT_STICKY. Loading the class runs
 * ApplicationProxy.initState first.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NativeService extends Service {
    private static String simpleName;
    private static NativeHandlerCallback callback = null;

    public NativeService() {
        // Static, so each new instance overwrites it with the simple name of its own runtime
        // class, including any subclass.
        simpleName = getClass().getSimpleName();
    }

    private native void a();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public native void onCreate();

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart this service after it is killed.
        return START_NOT_STICKY;
    }

    static {
        ApplicationProxy.initState();
    }
}
