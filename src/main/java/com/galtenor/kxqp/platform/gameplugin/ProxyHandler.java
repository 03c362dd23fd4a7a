/*
 * Handler that runs on the Looper of the given LooperThread and keeps references to a HookCallback
 * and to that thread.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.os.Handler;
import android.os.Message;

final class ProxyHandler extends Handler {
    final HookCallback outer;
    private LooperThread owner;

    ProxyHandler(HookCallback outer, LooperThread owner) {
        // The super call must come first, so waitForLooper runs before the fields are stored; a
        // null owner throws here.
        super(owner.waitForLooper());
        this.outer = outer;
        this.owner = owner;
    }

    @Override
    public final native void handleMessage(Message msg);
}
