package com.galtenor.kxqp.platform.gameplugin;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

/**
 * Accessibility delegate whose callbacks are implemented natively.
 */
final class AccessibilityDelegateProxy extends View.AccessibilityDelegate {

    final AccessibilityHookHandler owner;
    private final AccessibilityNodeProvider nodeProvider;

    AccessibilityDelegateProxy(AccessibilityHookHandler handler) {
        owner = handler;
        nodeProvider = new NodeProviderProxy(this);
    }

    @Override
    public final native void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info);

    @Override
    public final native AccessibilityNodeProvider getAccessibilityNodeProvider(View host);
}
