package com.galtenor.kxqp.platform.gameplugin;

/**
 * The process that owns an ActivityPool or a ServicePool.
 */
interface PluginProcess {
    String getProcessName();
}
