package com.dalvavex.utils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread tasks: execute runs at once when already on the main thread, post always queues.
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        ThreadUtils2.runOnMainThread(runnable);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
