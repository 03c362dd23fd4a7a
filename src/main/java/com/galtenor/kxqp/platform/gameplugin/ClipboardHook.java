package com.galtenor.kxqp.platform.gameplugin;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Hook handler whose dispatch is implemented natively.
 */
final class ClipboardHook extends HookHandler {

    private final HashMap handlers = new HashMap();

    public ClipboardHook(Object rawTarget) {
        super(rawTarget);
        a();
    }

    @Override
    public final native Object invoke(Object proxy, Method method, Object[] args);

    private native void a();

    private native Object a(Object proxy, Method method, Object[] args);
}
