/*
 * Two Robolectric tests. The first starts a LooperThread, builds a DispatchHandler on it and sends
 * it a message that carries another message. It then checks that the inner message's handler runs
 * on the looper thread. The second checks ReflectUtils: unwrapValue turns a ParceledListSlice into
 * its list, and convertResult wraps a list only when the given method returns ParceledListSlice.
 */
package com.galtenor.kxqp.platform.gameplugin;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ParceledListSlice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galtenor.kxqp.platform.gameplugin.packageparser.ReflectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LooperTest {
    @Test
    public void dispatchHandlerOnTheLooperThreadRunsTheInnerMessageOnItsTarget() throws Exception {
        LooperThread thread = new LooperThread("plugin-looper");
        thread.start();
        // Blocks until run has prepared the looper; the assertion checks that this looper belongs
        // to the started thread.
        Looper looper = thread.waitForLooper();
        assertSame(thread, looper.getThread());
        try {
            AtomicReference<Handler> dispatcher = new AtomicReference<>();
            CountDownLatch created = new CountDownLatch(1);
            // The DispatchHandler is built inside the looper thread by posting to it, and the
            // latch then hands it back to the test thread.
            new Handler(looper).post(() -> {
                dispatcher.set(new DispatchHandler(thread));
                created.countDown();
            });
            assertTrue(created.await(10, SECONDS));

            // the target sits on the paused main looper, so only a direct dispatch can reach it
            AtomicReference<Thread> ranOn = new AtomicReference<>();
            CountDownLatch handled = new CountDownLatch(1);
            Handler target = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 42) {
                        ranOn.set(Thread.currentThread());
                        handled.countDown();
                    }
                }
            };
            // The outer message has what 1 and carries the inner message, whose target is the
            // handler and whose what is 42, as its obj.
            dispatcher.get().sendMessage(Message.obtain(dispatcher.get(), 1, Message.obtain(target, 42)));
            assertTrue(handled.await(10, SECONDS));
            // The inner handler ran on the looper thread, not on the main thread it is bound to.
            assertSame(thread, ranOn.get());
        } finally {
            // The looper is stopped and the thread joined even when an assertion fails, so no
            // thread outlives the test.
            looper.quitSafely();
            thread.join(10000);
        }
    }

    /**
     * Only the declared return types of slice and list matter: convertResult reads them through
     * reflection and never calls the methods.
     */
    static ParceledListSlice slice() {
        return null;
    }

    static List list() {
        return null;
    }

    @Test
    public void parceledListSlicesConvertToAndFromLists() throws Exception {
        List items = Arrays.asList("a", "b");
        assertSame(items, ReflectUtils.unwrapValue(new ParceledListSlice(items)));
        assertSame(items, ReflectUtils.unwrapValue(items));
        // With a ParceledListSlice return type, the list is wrapped and the same list object sits
        // inside the slice.
        Object slice = ReflectUtils.convertResult(getClass().getDeclaredMethod("slice"), items);
        assertSame(items, ((ParceledListSlice) slice).getList());
        assertSame(items, ReflectUtils.convertResult(getClass().getDeclaredMethod("list"), items));
        // A null method passes the value through unchanged.
        assertSame(items, ReflectUtils.convertResult(null, items));
    }
}
