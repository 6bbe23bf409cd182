/*
 * Creates Android threads that set their own process thread priority when they start running. The
 * factory names its threads with a prefix and a counter and applies one fixed priority to each.
 * The static helpers build a single named thread whose requested priority is first clamped to the
 * foreground–lowest range.
 */
package com.dalvavex.utils.thread;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {
    public static final int DEFAULT_PRIORITY = Process.THREAD_PRIORITY_BACKGROUND;

    /**
     * Starts at 0, so a prefix "io" gives threads "PriorityThreadFactory-io-0", "-1" and so on.
     */
    private final AtomicInteger threadNumber;
    private final String namePrefix;
    private int priority;

    public PriorityThreadFactory(String namePrefix) {
        threadNumber = new AtomicInteger();
        this.namePrefix = namePrefix;
        priority = DEFAULT_PRIORITY;
    }

    public PriorityThreadFactory(String namePrefix, int priority) {
        threadNumber = new AtomicInteger();
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "PriorityThreadFactory-" + namePrefix + '-'
                + threadNumber.getAndIncrement()) {
            @Override
            public void run() {
                // Set inside run because Process.setThreadPriority changes the calling thread,
                // which here is the new thread itself.
                Process.setThreadPriority(priority);
                super.run();
            }
        };
    }

    public static Thread startThread(String name, Runnable runnable) {
        return startThreadWithPriority(name, Process.THREAD_PRIORITY_BACKGROUND, runnable);
    }

    /**
     * The returned thread has not been started, and its priority is applied only once it runs.
     */
    public static Thread startThreadWithPriority(String name, final int priority, Runnable runnable) {
        Thread thread = new Thread(runnable, "PriorityThreadFactory-" + name) {
            @Override
            public void run() {
                int realPriority = priority;
                // Android priorities are nice values where a lower number means higher priority. A
                // value of 25 is clamped to LOWEST (19), and -8 is clamped to FOREGROUND (-2).
                if (priority > Process.THREAD_PRIORITY_LOWEST) {
                    realPriority = Process.THREAD_PRIORITY_LOWEST;
                } else if (priority < Process.THREAD_PRIORITY_FOREGROUND) {
                    realPriority = Process.THREAD_PRIORITY_FOREGROUND;
                }
                Process.setThreadPriority(realPriority);
                super.run();
            }
        };
        return thread;
    }
}
