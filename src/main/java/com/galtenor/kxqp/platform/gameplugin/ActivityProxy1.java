package com.galtenor.kxqp.platform.gameplugin;

/**
 * A stub activity that is a bucket slot of the standard launch mode.
 */
public class ActivityProxy1 extends ActivityProxy {
    @Override
    public boolean isReady() {
        return true;
    }
}
