/*
 * A Handler whose messages carry another Message in obj. It dispatches that inner message to the
 * inner message's own target handler, then recycles it.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.os.Handler;
import android.os.Message;

final class DispatchHandler extends Handler {
    final LooperThread owner;

    DispatchHandler(LooperThread owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        Message message = (Message) msg.obj;
        message.getTarget().dispatchMessage(message);
        message.recycle();
    }
}
