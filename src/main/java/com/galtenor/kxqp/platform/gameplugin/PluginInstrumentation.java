/*
 * Instrumentation subclass that overrides the activity create, start, resume, pause, stop and
 * destroy callbacks, all declared native.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

final class PluginInstrumentation extends Instrumentation {

    /**
     * Static, so every instance shares this one reference, and the Activity stays reachable until
     * the field is overwritten.
     */
    private static Activity currentActivity = null;

    public static native Activity a();

    @Override
    public final native void callActivityOnCreate(Activity activity, Bundle icicle);

    @Override
    public final native void callActivityOnDestroy(Activity activity);

    @Override
    public final native void callActivityOnPause(Activity activity);

    @Override
    public final native void callActivityOnResume(Activity activity);

    @Override
    public final native void callActivityOnStart(Activity activity);

    @Override
    public final native void callActivityOnStop(Activity activity);
}
