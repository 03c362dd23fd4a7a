/*
 * ServiceConnection that keeps the BootService given at construction, so both binding callbacks
 * can reach that service.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class BootServiceConnection implements ServiceConnection {
    final BootService service;

    BootServiceConnection(BootService service) {
        this.service = service;
    }

    /**
     * The system delivers both callbacks on the main thread.
     */
    @Override
    public final native void onServiceConnected(ComponentName name, IBinder binder);

    @Override
    public final native void onServiceDisconnected(ComponentName name);
}
