package com.galtenor.kxqp.platform.gameplugin;

import android.content.Context;

import java.lang.reflect.InvocationHandler;

/**
 * Native entry points; each factory returns an InvocationHandler for the given object.
 */
public final class ServiceHelper {

    private final Context context = null;

    static native int a(int i);

    // ---- Handler factories ----

    public static native InvocationHandler a(Object o);
    public static native InvocationHandler b(Object o);
    public static native InvocationHandler c(Object o);
    public static native InvocationHandler d(Object o);
    public static native InvocationHandler e(Object o);
    public static native InvocationHandler f(Object o);
    public static native InvocationHandler g(Object o);
    public static native InvocationHandler h(Object o);
    public static native InvocationHandler i(Object o);
    public static native InvocationHandler j(Object o);
    public static native InvocationHandler k(Object o);
    public static native InvocationHandler l(Object o);
    public static native InvocationHandler m(Object o);
    public static native InvocationHandler n(Object o);
    public static native InvocationHandler o(Object o);
    public static native InvocationHandler p(Object o);
    public static native InvocationHandler q(Object o);
    public static native InvocationHandler r(Object o);
}
