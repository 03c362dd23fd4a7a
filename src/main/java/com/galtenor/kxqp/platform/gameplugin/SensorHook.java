package com.galtenor.kxqp.platform.gameplugin;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Hook handler whose dispatch is implemented natively.
 */
final class SensorHook extends HookHandler {

    private final HashMap handlers = new HashMap();

    int firstIndex = -1;
    int lastIndex = -1;
    private boolean flag = false;

    public SensorHook(Object rawTarget) {
        super(rawTarget);
        a();
    }

    @Override
    public final native Object invoke(Object proxy, Method method, Object[] args);

    private native Object a(Object proxy, Method method, Object[] args);

    private native Object b(Object proxy, Method method, Object[] args);

    private native void a(Object[] args);

    private native Object c(Object proxy, Method method, Object[] args);

    private native Object d(Object proxy, Method method, Object[] args);

    private native void a();
}
