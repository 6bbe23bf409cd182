/*
 * Runs caller tasks against a bound service, binding it on demand. postPendingRunnable runs a task
 * at once when the subclass reports the service available; otherwise it queues the task and starts
 * a bind run. A bind run owns a background thread that calls bindService up to 11 times, waiting
 * up to one second per attempt on the connection's latch, and stops when the service is available
 * or destroyBinding clears the connection. onServiceConnected stores the binder, calls onBound,
 * drains the queue and releases the latch. bindingInProgress keeps at most one bind thread running
 * at a time.
 */
package com.dalvavex.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalvavex.utils.thread.PriorityThreadFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Binds a service on a background thread with retries and runs the
 * runnables that were posted before the service became available.
 */
public abstract class RemoteServiceBinder {

    /**
     * Used as the log tag and as the prefix of the bind thread's name.
     */
    private static String logTag = "DownloadService_BaseRemoteService";

    /**
     * Set by the first caller of bindServiceImp and cleared when its bind thread ends, so
     * overlapping calls start no second thread.
     */
    private final AtomicBoolean bindingInProgress = new AtomicBoolean(false);

    /**
     * Guarded by its own monitor; tasks wait here until a connection arrives and are dropped by
     * clearPendingRunnables.
     */
    private final List<Runnable> pendingRunnables = new ArrayList<Runnable>();

    /**
     * The service connection that keeps the bound binder and signals the end of a bind attempt.
     */
    public class ServiceConnectionImp implements ServiceConnection {

        /**
         * Counted down once per connection object, so after the first connection every later await
         * in the same bind run returns at once.
         */
        public final CountDownLatch bindLatch;

        /**
         * Always the same instance as the enclosing binder, because bindService passes this.
         */
        public RemoteServiceBinder owner;

        /**
         * Holds the binder weakly, so it does not keep the service binder alive by itself.
         */
        public WeakReference<IBinder> binderRef;

        public ServiceConnectionImp(RemoteServiceBinder owner) {
            Logger2.debug(logTag, "ServiceConnectionImp " + this);
            bindLatch = new CountDownLatch(1);
            this.owner = owner;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Counting down in finally releases the waiting bind thread even if onBound or a
            // pending task throws.
            binderRef = new WeakReference<IBinder>(service);
            try {
                owner.onBound(name, service);
                RemoteServiceBinder.this.afterBindSuccess();
            } finally {
                bindLatch.countDown();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // do nothing
        }
    }

    protected abstract void onBound(ComponentName name, IBinder service);

    protected abstract void onUnbound(ComponentName name);

    protected abstract boolean isServiceAvailable();

    /**
     * Runs after onBound on the thread that delivers the connection callback and drains the queue
     * there.
     */
    protected void afterBindSuccess() {
        if (Logger2.isDebug()) {
            Logger2.debug(logTag, "afterBindSucess mPendingRunnables.size(): " + pendingRunnables.size());
            for (int i = 0; i < pendingRunnables.size(); i++) {
                Logger2.debug(logTag, "afterBindSucess " + pendingRunnables.get(i) + " " + pendingRunnables.get(i).toString());
            }
        }

        runPendingRunnables();
    }

    protected abstract Intent createBindIntent(Context context);

    /**
     * Returns at once; the binding itself happens on a background thread, and the call does
     * nothing while a bind run is in progress.
     */
    protected void bindService(Context context, Intent intent) {

        Logger2.debug(logTag, "bindService() " + serviceConnection + " isBinding:" + bindingInProgress.get());


        bindServiceImp(context, intent, this);
    }


    /**
     * Replaced by each new bind run and set to null by a successful destroyBinding, which the bind
     * loop checks before each attempt.
     */
    protected ServiceConnectionImp serviceConnection = null;

    private void bindServiceImp(final Context context, final  Intent intent, final RemoteServiceBinder owner) {

        // getAndSet returns false only for the caller that moves the flag from idle to busy.
        if (bindingInProgress.getAndSet(true) == false) {
            serviceConnection = new ServiceConnectionImp(owner);
            PriorityThreadFactory.startThread(logTag + "-bindServiceImp", new Runnable() {
                @Override
                public void run() {
                    Logger2.debug(logTag, "bindServiceImp() begin " + serviceConnection + " isBinding:" + bindingInProgress.get());
                    int retryTime = 0;
                    try {
                        // The post-increment check passes for retryTime values 0 through 10, so
                        // there are at most 11 attempts, logged as 1 to 11.
                        while (retryTime++ <= 10) {
                            Logger2.debug(logTag, "bindServiceImp() retryTime: " + retryTime + " " + serviceConnection);
                            try {
                                if (serviceConnection == null) {
                                    break;
                                }
                                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

                                try {
                                    Logger2.debug(logTag, "bindServiceImp before wait " + retryTime);
                                    // Waits at most one second, then checks availability whether
                                    // or not the connection arrived.
                                    serviceConnection.bindLatch.await(1, TimeUnit.SECONDS);
                                    Logger2.debug(logTag, "bindServiceImp after wait " + retryTime);
                                } catch (InterruptedException e) {
                                    if(Logger2.isDebug()) {
                                        e.printStackTrace();
                                    }
                                } catch (NullPointerException e) {
                                    Logger2.debug(logTag, "bindServiceImp_1 ：" + e.getMessage(), e);
                                }

                                // make sure service available
                                if (isServiceAvailable()) {
                                    break;
                                }

                            } catch (IllegalArgumentException e) {
                                Logger2.debug(logTag, "bindServiceImp_2 ：" + intent.toString() + " " + serviceConnection, e);
                            } catch (RuntimeException e) {
                                // Only a RuntimeException with this exact message is retried; any
                                // other one ends the thread, and the finally block still clears
                                // the flag.
                                if (e.getMessage() != null && e.getMessage().equals("Failure from system")) {
                                    Logger2.debug(logTag, "bindServiceImp_3: " + intent.toString() + " " + serviceConnection, e);
                                } else {
                                    throw e;
                                }
                            }
                        }
                    } finally {
                        // Clearing the flag lets a later postPendingRunnable start a fresh bind
                        // run with a new connection and latch.
                        bindingInProgress.set(false);
                        Logger2.debug(logTag, "bindServiceImp() end " + serviceConnection);
                    }
                }
            }).start();
        }
    }

    /**
     * Runs the Runnable at once if the service is available. Otherwise the Runnable is queued and a bind process is started.
     *
     * @param runnable the one runs in the service
     */
    public void postPendingRunnable(Context context, Runnable runnable) {
        Logger2.debug(logTag, "postPendingRunnable mServiceConnection:" + serviceConnection);


        // The availability check outside the lock makes the common case cheap; the check inside
        // the lock is still needed.
        if (isServiceAvailable()) {
            Logger2.debug(logTag, "postPendingRunnable 1 run ");
            runnable.run();

        } else {
            synchronized (pendingRunnables) {
                // Checking again under the lock keeps a task from being queued just after a
                // connection drained the queue, where it would wait for the next bind.
                if (isServiceAvailable()) {
                    Logger2.debug(logTag, "postPendingRunnable 2 run");
                    runnable.run();

                } else {
                    // Starting the bind before adding the task is harmless, because the connection
                    // callback drains under this same lock and cannot run until the task is in the
                    // queue.
                    bindService(context, createBindIntent(context));
                    Logger2.debug(logTag, "postPendingRunnable pending " + pendingRunnables);
                    pendingRunnables.add(runnable);
                }
            }
        }
    }


    /**
     * Unbinds a service.
     */
    public boolean destroyBinding(Context context) {
        // True only when unbindService succeeded and the connection was cleared.
        boolean result = false;

        Logger2.debug(logTag, "destroy() begin isBinding: " + bindingInProgress + " " + serviceConnection);

        // Unbinding happens whenever a connection is registered, also while a bind is running or
        // when the service never became available. Clearing the connection ends the bind loop.
        if (serviceConnection != null) {

            Logger2.debug(logTag, "destroy isBinding: A " + context + "  " + serviceConnection);

            if (context != null && serviceConnection != null) {
                try {
                    Logger2.debug(logTag, "destroy unbindService() " + serviceConnection);
                    context.unbindService(serviceConnection);
                    Logger2.debug(logTag, "destroy sucess " + serviceConnection);
                    serviceConnection = null;
                    result = true;

                } catch (IllegalArgumentException e) {
                    Logger2.error(logTag, "destroy isBinding: error " + context, e);
                    if(Logger2.isDebug()) {
                        throw e;
                    }
                }
            }
        }

        if(Logger2.isDebug())
            Logger2.debug(logTag, "destroy isBinding: end " +  context + " " + serviceConnection +" ");

        return result;
    }


    protected void clearPendingRunnables() {
        synchronized (pendingRunnables){
            pendingRunnables.clear();
        }
    }

    /**
     * Tasks run while the lock is held, so a task that blocks also blocks any postPendingRunnable
     * call waiting on this lock.
     */
    private void runPendingRunnables() {
        synchronized (pendingRunnables) {
            for (Runnable pendingTask : pendingRunnables) {
                Logger2.debug(logTag, "runPendingTasks " + pendingTask + pendingRunnables.size());
                pendingTask.run();
            }
            pendingRunnables.clear();
        }
    }

}
