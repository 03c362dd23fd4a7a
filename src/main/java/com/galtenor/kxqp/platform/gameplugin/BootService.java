package com.galtenor.kxqp.platform.gameplugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Its binder is a Messenger over BootHandler, so clients reach it only through messages.
 */
public class BootService
        extends Service {
    private final Handler handler = new BootHandler(this);

    private final Messenger messenger = new Messenger(this.handler);

    private ServiceConnection connection = new BootServiceConnection(this);

    static {
        // Forces ApplicationProxy initialization, loading the native library before native
        // attachBaseContext can run.
        ApplicationProxy.initState();
    }

    @Override
    public native void attachBaseContext(Context context);

    @Override
    public IBinder onBind(Intent intent) {
        return this.messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new Intent().setClassName(this, "com.galtenor.kxqp.platform.PlatformService");
        unbindService(this.connection);
    }
}
