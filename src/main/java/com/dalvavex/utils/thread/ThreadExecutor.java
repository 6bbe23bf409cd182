package com.dalvavex.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A main-thread queue whose pending tasks can be looked up and removed.
 */
public class ThreadExecutor {

    private static final ThreadExecutor INSTANCE = new ThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ThreadExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executeDelayed(runnable, 0);
    }

    /**
     * The runnable is its own token, so hasTask can find it.
     */
    public void executeDelayed(Runnable runnable, long delayMillis) {
        handler.postAtTime(runnable, runnable, SystemClock.uptimeMillis() + delayMillis);
    }

    public boolean hasTask(Runnable runnable) {
        return handler.hasMessages(0, runnable);
    }

    public void remove(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
