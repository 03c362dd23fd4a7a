package com.galtenor.kxqp.platform.gameplugin;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Hook handler whose dispatch is implemented natively.
 */
final class PackageManagerHook extends HookHandler {

    // ------------------------------------------------------------------ //
    //  Constructor
    // ------------------------------------------------------------------ //

    public PackageManagerHook(Object rawTarget) {
        super(rawTarget);
        a();
    }

    // ------------------------------------------------------------------ //
    //  InvocationHandler
    // ------------------------------------------------------------------ //

    private final HashMap handlers = new HashMap();

    @Override
    public final native Object invoke(Object proxy, Method method, Object[] args);

    // ------------------------------------------------------------------ //
    //  Handler implementations
    // ------------------------------------------------------------------ //

    private native Object a(Object proxy, Method method, Object[] args);

    private native Object b(Object proxy, Method method, Object[] args);

    private native Object c(Object proxy, Method method, Object[] args);

    private native Object d(Object proxy, Method method, Object[] args);

    private native Object e(Object proxy, Method method, Object[] args);

    private native Object f(Object proxy, Method method, Object[] args);

    private native void a();
}
