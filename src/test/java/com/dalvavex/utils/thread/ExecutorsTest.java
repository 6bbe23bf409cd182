/*
 * Checks the two executors: BackgroundExecutors runs work on another thread, and ThreadExecutor
 * posts to the main looper, immediately or after a delay, with delayed tasks that can be found and
 * removed. Robolectric runs the main looper only when the test idles it, so each test idles the
 * looper to make posted tasks run.
 */
package com.dalvavex.utils.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ExecutorsTest {

    @Test
    public void backgroundWorkThenResultOnMainThread() throws Exception {
        // Under Robolectric the test thread is the main looper's thread, so tasks posted to the
        // main looper must run on this thread.
        final Thread main = Thread.currentThread();
        final AtomicReference<Thread> worker = new AtomicReference<>();
        final AtomicReference<String> shown = new AtomicReference<>();
        // Released once the background task has posted its result, so the test knows the post
        // happened before idling.
        final CountDownLatch parsed = new CountDownLatch(1);

        BackgroundExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                worker.set(Thread.currentThread());
                final String result = "parsed";
                ThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        assertSame(main, Thread.currentThread());
                        shown.set(result);
                    }
                });
                parsed.countDown();
            }
        });
        assertTrue(parsed.await(5, TimeUnit.SECONDS));
        // The background work ran off the main thread.
        assertNotSame(main, worker.get());
        // The posted task runs only now, when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("parsed", shown.get());
    }

    @Test
    public void delayedTaskCanBeFoundAndRemoved() {
        final AtomicReference<String> done = new AtomicReference<>();
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                done.set("finished");
            }
        };
        // Posted to run 5 s later, so it is still pending and can be found.
        ThreadExecutor.getInstance().executeDelayed(finish, 5000);
        assertTrue(ThreadExecutor.getInstance().hasTask(finish));
        ThreadExecutor.getInstance().remove(finish);
        assertFalse(ThreadExecutor.getInstance().hasTask(finish));
        // Idling 6 s passes the 5 s delay, yet the removed task does not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(null, done.get());

        ThreadExecutor.getInstance().executeDelayed(finish, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("finished", done.get());
        // Once run, the task is no longer pending.
        assertFalse(ThreadExecutor.getInstance().hasTask(finish));
    }
}
