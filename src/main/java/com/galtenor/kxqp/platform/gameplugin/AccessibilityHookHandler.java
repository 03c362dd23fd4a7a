package com.galtenor.kxqp.platform.gameplugin;

import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Hook handler owning a natively implemented accessibility delegate.
 */
final class AccessibilityHookHandler extends HookHandler {

    // ------------------------------------------------------------------ //
    //  Fields
    // ------------------------------------------------------------------ //

    private final HashMap handlers = new HashMap();
    private final View.AccessibilityDelegate accessibilityDelegate = new AccessibilityDelegateProxy(this);

    // ------------------------------------------------------------------ //
    //  Constructor
    // ------------------------------------------------------------------ //

    public AccessibilityHookHandler(Object rawTarget) {
        super(rawTarget);
        a();
    }

    // ------------------------------------------------------------------ //
    //  InvocationHandler
    // ------------------------------------------------------------------ //

    @Override
    public final native Object invoke(Object proxy, Method method, Object[] args);

    // ------------------------------------------------------------------ //
    //  Private native helpers
    // ------------------------------------------------------------------ //

    private native void a();

    private native Object a(Object proxy, Method method, Object[] args);

    private native Object b(Object proxy, Method method, Object[] args);
}
