/*
 * Runs an Android Looper on its own thread and hands it to other threads. Start the thread first;
 * waitForLooper then blocks until run has prepared the looper, and returns it.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.os.Looper;

/**
 * A thread that runs a Looper. waitForLooper blocks until run has prepared it.
 */
final class LooperThread extends Thread {
    private Looper looper;

    LooperThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        Looper.prepare();
        // The looper is stored and announced under the same lock waitForLooper waits on, so a
        // waiter never misses the notify.
        synchronized (this) {
            this.looper = Looper.myLooper();
            notifyAll();
        }
        Looper.loop();
    }

    public final Looper waitForLooper() {
        synchronized (this) {
            // Checking in a loop absorbs spurious wakeups and any notify that comes before the
            // field is set.
            while (this.looper == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and null is returned, so a caller must handle
                    // null and never gets a half-ready looper.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return this.looper;
        }
    }
}
