/*
 * Process-wide singleton that queues each runnable on the main looper; post always enqueues, so it
 * never runs work inline, even when called from the main thread.
 */
package com.dalvavex.utils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Queues work on the main thread.
 */
public class MainThreadExecutor {

    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
