package com.galtenor.kxqp.platform.gameplugin;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * Accessibility node provider whose callbacks are implemented natively.
 */
final class NodeProviderProxy extends AccessibilityNodeProvider {

    final AccessibilityDelegateProxy owner;

    NodeProviderProxy(AccessibilityDelegateProxy delegate) {
        owner = delegate;
    }

    @Override
    public final native AccessibilityNodeInfo createAccessibilityNodeInfo(int viewId);

    @Override
    public final native List findAccessibilityNodeInfosByText(String text, int viewId);
}
