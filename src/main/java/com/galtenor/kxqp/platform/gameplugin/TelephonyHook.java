package com.galtenor.kxqp.platform.gameplugin;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Hook handler whose dispatch is implemented natively.
 */
final class TelephonyHook extends HookHandler {

    private final HashMap handlers = new HashMap();

    public TelephonyHook(Object rawTarget) {
        super(rawTarget);
    }

    @Override
    public final native Object invoke(Object proxy, Method method, Object[] args);
}
