/*
 * Handler that keeps the BootService given at construction; its handleMessage is declared native.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.os.Handler;
import android.os.Message;

final class BootHandler extends Handler {
    final BootService service;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper and throws if that
     * thread has none.
     */
    BootHandler(BootService service) {
        this.service = service;
    }

    @Override
    public final native void handleMessage(Message msg);
}
