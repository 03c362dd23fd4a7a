/*
 * Handler pinned to the main Looper, so its messages run on the main thread whatever thread
 * constructs it.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MainHandler extends Handler {
    MainHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public final native void handleMessage(Message msg);
}
