package com.galtenor.kxqp.platform.gameplugin;

/**
 * Declared by each stub activity. ActivityPool accepts a stub only while its state equals the
 * manifest launch mode and its active flag equals the redirect match.
 */
interface PluginState {
    int getState();

    boolean isActive();

    boolean isReady();
}
