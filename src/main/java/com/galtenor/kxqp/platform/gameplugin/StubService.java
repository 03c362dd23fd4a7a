package com.galtenor.kxqp.platform.gameplugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galtenor.kxqp.platform.gameplugin.packageparser.ReflectUtils;

public final class StubService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this stub.
        return null;
    }

    @Override
    public final void onCreate() {
        // A stub started for a known token takes over the recorded class name and stops itself.
        Object token = ReflectUtils.getField(this, "mToken");
        if (token != null) {
            // The entry stays in the map here. onStartCommand is where it is removed.
            String className = (String) GamePluginApplication.tokenClassNames.get(token);
            if (className != null) {
                ReflectUtils.setField(this, "mClassName", className);
                this.stopSelf();
            }
        }

    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Object token = ReflectUtils.getField(this, "mToken");
        // Removing the entry means a later start with the same token is not stopped again. A token
        // missing from the map leaves the service running.
        if (token != null && GamePluginApplication.tokenClassNames.containsKey(token)) {
            GamePluginApplication.tokenClassNames.remove(token);
            this.stopSelf();
        }

        // The system does not recreate this service after killing it.
        return START_NOT_STICKY;
    }
}
