package com.galtenor.kxqp.platform.gameplugin;

import android.content.Intent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class HookHandler implements InvocationHandler {
    public final Object target;

    public HookHandler(Object rawTarget) {
        target = rawTarget;
    }

    @Override
    public native Object invoke(Object proxy, Method method, Object[] args);

    public static native boolean b(String str);
    public static native boolean c(String str);
    public static native boolean d(String str);
    public static native String a(String name);
    public static native String a(Intent i);
}
