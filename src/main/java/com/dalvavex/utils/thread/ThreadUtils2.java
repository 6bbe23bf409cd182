/*
 * Helps move work between threads. runAsync runs a Runnable on an AsyncTask and returns a handle
 * that can cancel it. runOnHandler posts work to a Handler's thread and blocks the caller on a
 * caller-supplied CountDownLatch until the work finishes or a timeout ends. runOnMainThread runs
 * work inline when already on the main looper and posts it otherwise. Other helpers report thread
 * ids, names and counts, and AsyncTaskNameResolver reads an AsyncTask's internal runnable by
 * reflection to name it.
 */
package com.dalvavex.utils.thread;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.dalvavex.utils.ActivityStack;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.ReflectUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 用于线程开发的工具类
 */

public class ThreadUtils2 {

    /**
     * 一个接口，声明它持有的task能够被取消
     */
    public static interface Cancellable {
        public void cancel();
    }

    /**
     * 包装AsyncTask，使其可以通过Cancellable取消
     * 
     */
    public static class CancellableTask implements Cancellable {

        private AsyncTask task;
        
        private CancellableTask(AsyncTask task) {
            this.task = task;
        }
        
        @Override
        public void cancel() {
            if(task != null) {
                // Passing true also interrupts the worker thread if the task is already running.
                task.cancel(true);
            }
        }
    }

    /**
     * 异步执行一个任务。
     * 
     * @param runnable 待执行的任务
     */
    public static CancellableTask runAsync(final Runnable runnable) {
        if(runnable != null) {
            // AsyncTask.execute uses the default serial executor, so tasks queued here run one
            // after another.
            AsyncTask task = new AsyncTask<Void, Void, Void>() {
                
                public Runnable taskRunnable = runnable;
                
                @Override
                protected Void doInBackground(Void... params) {
                    runnable.run();
                    return null;
                }
            }.execute();
            return new CancellableTask(task);
        }
        // A null runnable gives a null handle, so callers must check for null before cancelling.
        return null;
    }
    
    /**
     * 获取当前线程ID
     * 
     * @return 当前线程ID
     */
    public static long getCurrentThreadId() {
        return Thread.currentThread().getId();
    }

    /**
     * 获取主线程ID
     * 
     * @return 主线程ID
     */
    public static long getMainThreadId() {
        return Looper.getMainLooper().getThread().getId();
    }

    /**
     * 获取当前线程名称
     * 
     * @return 当前线程名称
     */
    public static String getCurrentThreadName() {
        String name = Thread.currentThread().getName();
        return name != null ? name : "";
    }

    /**
     * 设置当前线程名称
     * 
     * @param name 当前线程名称
     */
    public static void setCurrentThreadName(String name) {
        Thread.currentThread().setName(name);
    }

    /**
     * 在某个handler所在的线程上执行runnable任务，当前线程等待（必须保证handler有消息轮询器），直到任务结束
     * 
     * @param handler
     * @param runnable
     */
    public static void runOnHandlerAndWait(final Handler handler, final CountDownLatch latch, final Runnable runnable) {
        // Only one countDown happens per call, so the latch should be new with a count of 1; a
        // used latch makes the wait return at once.
        runOnHandler(handler, latch, false, 0, runnable);
    }
    
    /**
     * 在某个handler所在的线程上执行runnable任务，当前线程最多等待指定的时间（必须保证handler有消息轮询器），直到任务结束
     *
     * @param handler
     * @param latch
     * @param timeout 最多等待时间
     * @param runnable
     */
    public static void runOnHandlerAndWaitTimeout(final Handler handler, final CountDownLatch latch, long timeout, final Runnable runnable) {
        runOnHandler(handler, latch, true, timeout, runnable);
    }

    private static void runOnHandler(final Handler handler, final CountDownLatch latch, boolean timed, long timeout, final Runnable runnable) {
        // On the handler's own thread the work runs inline. Posting it and then waiting would
        // deadlock, because the posted runnable could not run until this call returns.
        if (getCurrentThreadId() == handler.getLooper().getThread().getId()) {
            runnable.run();
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        // Done in finally so the waiting thread is released even if the runnable
                        // throws.
                        latch.countDown();
                    }
                }
            });

            try {
                if (timed) {
                    // The timeout is in seconds: 3 waits up to 3 s. On timeout the call returns
                    // silently, and the task may still be pending.
                    latch.await(timeout, TimeUnit.SECONDS);
                } else {
                    latch.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Puts back the interrupt flag that await cleared, so callers further up can still
                // see it.
                Thread.currentThread().interrupt();
            }
        }
    }
    
    /**
     * 在主线程上执行任务
     * 
     * @param runnable
     */
    public static void runOnMainThread(Runnable runnable) {
        if(runnable != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runnable.run();
            } else {
                // Builds a new main-looper Handler on each call; the runnable is queued behind
                // pending main-thread messages.
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                mainThreadHandler.post(runnable);
            }
        }
    }

    /**
     * 在主线程上执行任务 延时
     *
     * @param runnable
     * @param delayMillis （毫秒）
     */
    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        // The delay counts from now in uptime milliseconds, and the runnable always goes through
        // the queue, even when called from the main thread.
        mainThreadHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 当前线程数
     * 
     * @return 当前线程数
     */
    public static int getThreadCount() {
        // Counts the live threads, taken as the size of the map of stack traces.
        return Thread.getAllStackTraces().size();
    }

    /**
     * 当前线程是否是主线程
     * 
     * @return true-当前线程是主线程
     */
    public static boolean isMainThread() {
        return getCurrentThreadId() == getMainThreadId();
    }

    /**
     * 通过AsyncTask的mPostRunnable解析其名字
     */
    public static class AsyncTaskNameResolver implements ActivityStack.NameResolver {

        @Override
        public Object resolveName(Object originalValue) {
            // A null or a non-AsyncTask value resolves to "".
            if (originalValue == null) {
                return "";
            }
            if (!(originalValue instanceof AsyncTask)) {
                return "";
            }
            
            try {
                // Reads AsyncTask's private field mPostRunnable by reflection; if the field does
                // not exist, the lookup throws a RuntimeException.
                Object runnable = ReflectUtils.getFieldValue(originalValue, "mPostRunnable");
                return runnable == null ? "" : ActivityStack.getRunnableName(runnable);
            } catch(RuntimeException e) {
                // Debug builds rethrow the error so it gets noticed; release builds fall back to
                // "".
                if (Logger2.isDebug()) {
                    throw e;
                }
                return "";
            }
        }
    }
}
