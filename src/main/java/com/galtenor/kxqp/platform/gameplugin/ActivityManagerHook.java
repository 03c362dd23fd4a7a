package com.galtenor.kxqp.platform.gameplugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Hook handler whose dispatch is implemented natively.
 */
final class ActivityManagerHook extends HookHandler {

    private final HashMap handlers = new HashMap();

    private final HashSet seenKeys = new HashSet();
    private int counter;

    // ------------------------------------------------------------------ //
    //  Constructor
    // ------------------------------------------------------------------ //

    public ActivityManagerHook(Object rawTarget) {
        super(rawTarget);
        a();
    }

    // ------------------------------------------------------------------ //
    //  InvocationHandler
    // ------------------------------------------------------------------ //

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

    private native Object g(Object proxy, Method method, Object[] args);

    private native Object h(Object proxy, Method method, Object[] args);

    private native Object i(Object proxy, Method method, Object[] args);

    private native Object j(Object proxy, Method method, Object[] args);

    private native Object k(Object proxy, Method method, Object[] args);

    private native Object l(Object proxy, Method method, Object[] args);

    private native Object m(Object proxy, Method method, Object[] args);

    private native Object n(Object proxy, Method method, Object[] args);

    private native Object o(Object proxy, Method method, Object[] args);

    private native Object p(Object proxy, Method method, Object[] args);

    private native Object q(Object proxy, Method method, Object[] args);

    private native Object r(Object proxy, Method method, Object[] args);

    private native Object s(Object proxy, Method method, Object[] args);

    private native void a();
}
