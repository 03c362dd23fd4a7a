package com.galtenor.kxqp.platform.gameplugin;

import android.content.pm.ActivityInfo;

/**
 * The default stub activity: standard launch mode, not a bucket slot, so ActivityPool keeps it as
 * the launcher proxy of the main process.
 */
public class ActivityProxy extends PluginProxyActivity implements PluginState {
    @Override
    public int getState() {
        return ActivityInfo.LAUNCH_MULTIPLE;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
