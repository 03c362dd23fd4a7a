/*
 * Holds the stub class, launch mode and redirect flag that ActivityPool used for one assignment,
 * so unregister can find and free that slot.
 */
package com.galtenor.kxqp.platform.gameplugin;

final class ActivityRecord {
    public int launchMode;
    public boolean alternate;
    public Class clazz;
    final ActivityPool owner;

    ActivityRecord(ActivityPool owner, Class clazz, int launchMode, boolean alternate) {
        this.owner = owner;
        this.clazz = clazz;
        this.launchMode = launchMode;
        this.alternate = alternate;
    }
}
