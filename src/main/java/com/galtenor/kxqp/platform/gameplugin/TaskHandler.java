/*
 * Handler that runs on the Looper taken from the given LooperThread through waitForLooper and
 * keeps that thread as its owner.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.os.Handler;
import android.os.Message;

final class TaskHandler extends Handler {
    private LooperThread owner;

    TaskHandler(LooperThread owner) {
        super(owner.waitForLooper());
        this.owner = owner;
    }

    private static native boolean a(Exception exception, Message msg);

    @Override
    public final native void handleMessage(Message msg);
}
