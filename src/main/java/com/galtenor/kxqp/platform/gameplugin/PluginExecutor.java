/*
 * ThreadPoolExecutor that passes all its settings unchanged to the superclass and declares execute
 * native. A static map, created empty when the class loads, is shared by every instance.
 */
package com.galtenor.kxqp.platform.gameplugin;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class PluginExecutor extends ThreadPoolExecutor {
    private static HashMap taskRegistry = new HashMap();

    /**
     * The superclass throws IllegalArgumentException for negative sizes or keep-alive, or when the
     * maximum is below the core size, and throws NullPointerException for a null queue or factory.
     */
    public PluginExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    public final native void execute(Runnable command);
}
