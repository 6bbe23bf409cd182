/*
 * Singleton queue: addRunnable appends under the instance lock, and runAll takes and clears a
 * snapshot, then runs it in order on the calling thread.
 */
package com.qihoo.livecloud.tools;

import java.util.LinkedList;

/**
 * 等 transcore 加载后才能运行的任务队列。
 */
public class RunnableManager {

    private static RunnableManager sInstance = null;

    private final LinkedList<Runnable> mRunnables = new LinkedList<>();

    public static synchronized RunnableManager getInstance() {
        if (sInstance == null) {
            sInstance = new RunnableManager();
        }
        return sInstance;
    }

    public synchronized void addRunnable(Runnable runnable) {
        mRunnables.add(runnable);
    }

    /**
     * 库加载后按加入的顺序运行并清空队列。
     */
    public void runAll() {
        LinkedList<Runnable> runnables;
        synchronized (this) {
            // Tasks added while runAll is running wait for the next call.
            runnables = new LinkedList<>(mRunnables);
            mRunnables.clear();
        }
        for (Runnable runnable : runnables) {
            // Runs outside the lock, so a task may add more. An exception stops this round, and
            // the tasks not yet run are already off the queue.
            runnable.run();
        }
    }
}
