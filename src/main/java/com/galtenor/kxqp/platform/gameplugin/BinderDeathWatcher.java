/*
 * A death recipient tied to one binder and one ApplicationProxy; its binderDied callback is
 * implemented in native code.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.os.IBinder;

final class BinderDeathWatcher implements IBinder.DeathRecipient {
    final ApplicationProxy proxy;
    final IBinder binder;

    BinderDeathWatcher(ApplicationProxy proxy, IBinder binder) {
        this.proxy = proxy;
        this.binder = binder;
    }

    @Override
    public final native void binderDied();
}
