/*
 * Handler.Callback that holds one target Handler, fixed at construction.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.os.Handler;
import android.os.Message;

final class CallbackWrapper implements Handler.Callback {
    private final Handler target;

    public CallbackWrapper(Handler target) {
        this.target = target;
    }

    /**
     * Returning true keeps the owning Handler from running its own handleMessage.
     */
    @Override
    public final native boolean handleMessage(Message msg);
}
