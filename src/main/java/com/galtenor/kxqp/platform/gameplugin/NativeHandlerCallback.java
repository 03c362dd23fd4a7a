/*
 * A Handler.Callback that holds a NativeService, a dispatch Handler and one more object. Message
 * handling is native; under Handler.Callback, a true result stops the Handler's own handleMessage
 * from running.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.os.Handler;
import android.os.Message;

final class NativeHandlerCallback implements Handler.Callback {
    final NativeService service;
    private final Handler mHandler;
    private final Object mHandleInstance;

    public NativeHandlerCallback(NativeService service, Handler dispatchHandler, Object obj) {
        this.service = service;
        this.mHandler = dispatchHandler;
        this.mHandleInstance = obj;
    }

    @Override
    public final native boolean handleMessage(Message msg);
}
