/*
 * Mutable holder that pairs an Activity with its ActivityInfo and ComponentName, with public
 * fields and no checks.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;

final class ActivityRecord2 {
    public Activity activity;
    public ActivityInfo activityInfo;
    public ComponentName componentName;
}
