/*
 * Logs each lifecycle callback as a string in a static list, so a test can check which callbacks
 * ran and in what order. Callbacks that receive an intent append a colon and its action, and
 * onCreate records whether a base context was attached.
 */
package org.sample.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The test plugin's service: notes each call it gets with the intent's action.
 */
public class RecordingService extends Service {
    /**
     * Static, so all instances and subclasses append to one log, which nothing here clears.
     */
    public static final List<String> CALLS = new ArrayList<>();

    private void note(String call, Intent intent) {
        CALLS.add(call + (intent != null ? ":" + intent.getAction() : ""));
    }

    @Override
    public void onCreate() {
        CALLS.add("onCreate:" + (getBaseContext() != null));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        note("onStartCommand", intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        note("onBind", intent);
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        note("onUnbind", intent);
        // Returning true makes Android call onRebind on the next bind.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        note("onRebind", intent);
    }

    @Override
    public void onDestroy() {
        CALLS.add("onDestroy");
    }
}
