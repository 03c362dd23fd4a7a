/*
 * BroadcastReceiver with a native onReceive; TAG evaluates to "PluginReceiver".
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class PluginReceiver extends BroadcastReceiver {
    private static final String TAG = PluginReceiver.class.getSimpleName();

    /**
     * The system calls this on the main thread, and the receiver is active only while the call
     * runs.
     */
    @Override
    public final native void onReceive(Context context, Intent intent);
}
