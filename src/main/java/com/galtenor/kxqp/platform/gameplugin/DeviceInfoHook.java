package com.galtenor.kxqp.platform.gameplugin;

import java.lang.reflect.Method;

/**
 * Hook handler whose dispatch is implemented natively.
 */
final class DeviceInfoHook extends HookHandler {

    private static String deviceModel = null;
    private static int sdkVersion = -1;

    // ------------------------------------------------------------------ //
    //  Constructor
    // ------------------------------------------------------------------ //

    public DeviceInfoHook(Object rawTarget) {
        super(rawTarget);
        a();
    }

    // ------------------------------------------------------------------ //
    //  InvocationHandler
    // ------------------------------------------------------------------ //

    @Override
    public final native Object invoke(Object proxy, Method method, Object[] args);

    // ------------------------------------------------------------------ //
    //  Static native helpers
    // ------------------------------------------------------------------ //

    private static native void a();
}
