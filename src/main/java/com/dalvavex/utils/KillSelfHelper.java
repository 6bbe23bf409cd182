/*
 * Ends the app's own process after a delay during which no activity is created, started or
 * resumed. init stores the callback, fixes the enabled flag once and, on API 14 and up, hooks the
 * activity lifecycle so that those three events cancel a pending kill. delayKillSelf queues a
 * delayed kill message on a main-looper Handler, which resetKillSelf creates on first use and
 * clears of queued kills on later calls. registerHomeKeyReceiver schedules such a kill when a
 * system-dialog close gives the Home key as its reason. Every entry point does nothing unless init
 * enabled the helper.
 */
package com.dalvavex.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvavex.utils.thread.ThreadUtils2;

public class KillSelfHelper {

    /**
     * Read once when the class loads.
     */
    public static final boolean DEBUG = Logger2.isDebug();
    public static final String TAG = "KillSelfHelper";

    /**
     * Public delays for callers of delayKillSelf, 5 seconds and 3 minutes; the Home-key path uses
     * its own 60 seconds.
     */
    public static final long DELAY_SHORT = 5 * 1000;
    private static final long HOME_KEY_DELAY = 60 * 1000;
    public static final long DELAY_LONG = 3 * 60 * 1000;

    private static final int MSG_KILL_SELF = 1;

    /**
     * enabled is set only by init, so before init every method does nothing; handler stays null
     * until the first resetKillSelf runnable executes on the main thread.
     */
    private static boolean enabled;
    private static Handler handler;
    private static KillSelfCallback callback;

    public static void init(final Application application, final KillSelfCallback callback_) {
        callback = callback_;
        // isEnabled is consulted only here, so a later change in what it returns has no effect
        // until init runs again.
        enabled = callback != null && callback.isEnabled();

        if (enabled) {
            ThreadUtils2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Application.registerActivityLifecycleCallbacks exists from API 14; on older
                    // versions activities appearing do not cancel a pending kill.
                    if (Build.VERSION.SDK_INT >= 14) {
                        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                            @Override
                            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                                // Creation, start and resume all cancel a pending kill; pause,
                                // stop and destroy leave it in place.
                                resetKillSelf(activity + ".onActivityCreated");
                            }

                            @Override
                            public void onActivityStarted(Activity activity) {
                                resetKillSelf(activity + ".onActivityStarted");
                            }

                            @Override
                            public void onActivityResumed(Activity activity) {
                                resetKillSelf(activity + ".onActivityResumed");
                            }

                            @Override
                            public void onActivityPaused(Activity activity) {
                            }

                            @Override
                            public void onActivityStopped(Activity activity) {
                            }

                            @Override
                            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                            }

                            @Override
                            public void onActivityDestroyed(Activity activity) {
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 重置结束进程任务：首次调用时创建Handler，之后取消已排队的结束进程消息
     *
     * @param tag 调用方的TAG
     */
    public static void resetKillSelf(final String tag) {
        if (enabled) {
            ThreadUtils2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        Logger2.debug(TAG, "reset.tag = " + tag);
                    }
                    // The first call only builds the handler, since no kill message can be queued
                    // before the handler exists; later calls remove any queued kill message, which
                    // cancels the countdown.
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == MSG_KILL_SELF) {
                                    // obj holds the tag and the check flag in the order
                                    // delayKillSelf builds them; a shorter or missing array is
                                    // ignored.
                                    Object[] objectArray = (Object[]) msg.obj;
                                    if (objectArray == null || objectArray.length < 2) {
                                        return;
                                    }
                                    String tag = (String) objectArray[0];
                                    boolean isCheckActivitiesEmpty = (Boolean) objectArray[1];
                                    // Without the check, the activity stack counts as empty, so
                                    // only canKillProcess decides.
                                    boolean isActivitiesEmpty = true;
                                    if (isCheckActivitiesEmpty) {
                                        isActivitiesEmpty = ActivityStack.isEmpty();
                                        if (DEBUG) {
                                            Logger2.debug(TAG, "delayKillSelf.handleMessage.tag = " + tag + ", isActivitiesEmpty = " + isActivitiesEmpty);
                                        }
                                    }
                                    // canKillProcess is asked when the delay expires, not when the
                                    // kill was scheduled; open activities are finished before the
                                    // process kills itself by its own pid.
                                    if (isActivitiesEmpty && callback.canKillProcess()) {
                                        ActivityStack.finishAll();
                                        if (DEBUG) {
                                            Logger2.debug(TAG, "delayKillSelf.handleMessage.tag = " + tag + ", killProcess.myPid = " + android.os.Process.myPid());
                                        }
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                }
                            }
                        };
                    } else {
                        if (handler.hasMessages(MSG_KILL_SELF)) {
                            handler.removeMessages(MSG_KILL_SELF);
                        }
                    }
                }
            });
        }
    }

    /**
     * 注册一次性的ACTION_CLOSE_SYSTEM_DIALOGS广播，按下Home键后延时结束进程
     */
    public static void registerHomeKeyReceiver() {
        if (enabled) {
            ThreadUtils2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        Logger2.debug(TAG, "receiveHomeKey");
                    }

                    final class InnerReceiver extends BroadcastReceiver {

                        static final String REASON_KEY = "reason";

                        static final String RECENT_APPS = "recentapps";

                        static final String HOME_KEY = "homekey";

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Unregisters on the first close-system-dialogs broadcast whatever its
                            // reason, so a recent-apps press also uses up the registration; each
                            // call to registerHomeKeyReceiver registers a new receiver.
                            AppContextHolder.getContext().unregisterReceiver(this);
                            if (DEBUG) {
                                Logger2.debug(TAG, "reset.onReceive.intent = " + Logger2.intentToString(intent));
                            }
                            String action = intent.getAction();
                            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                                String reason = intent.getStringExtra(REASON_KEY);
                                if (HOME_KEY.equals(reason)) {
                                    // A Home press schedules a kill after 60 seconds without
                                    // checking for live activities; an activity being created,
                                    // started or resumed before then cancels it through
                                    // resetKillSelf.
                                    delayKillSelf("KillSelfHelper.receiveHomeKey.onReceive", HOME_KEY_DELAY, false);
                                } else if (RECENT_APPS.equals(reason)) {
                                }
                            }
                        }

                    }
                    ;
                    InnerReceiver innerReceiver = new InnerReceiver();
                    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    AppContextHolder.getContext().registerReceiver(innerReceiver, intentFilter);
                }
            });
        }
    }

    /**
     * <p>设置结束进程任务，并自动延时执行</p>
     * <li>delay时间内没有执行{@link #resetKillSelf(String)}方法，且（不检测或所有的Activity实例都被销毁）时结束进程</li>
     *
     * @param tag                   调用方的TAG
     * @param delay                 延时时间
     * @param isCheckActivitiesEmpty 是否检测目前APP下是否所有Activity均被destroy
     */
    public static void delayKillSelf(final String tag, final long delay, final boolean isCheckActivitiesEmpty) {
        if (enabled) {
            // Runs first so that any earlier kill message is removed and, on first use, the
            // handler is created. This relies on runOnMainThread running the two runnables in the
            // order given, because a handler that is still null means nothing gets scheduled.
            resetKillSelf("delayKillSelf.tag = " + tag);
            ThreadUtils2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        Logger2.debug(TAG, "delayKillSelf.tag = " + tag + ", delay = " + delay + ", isCheckActivitiesEmpty = " + isCheckActivitiesEmpty);
                    }
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_KILL_SELF;
                        msg.obj = new Object[]{tag, isCheckActivitiesEmpty};
                        handler.sendMessageDelayed(msg, delay);
                    }
                }
            });
        }
    }

    /**
     * isEnabled gates the whole helper once at init; canKillProcess is a final veto checked when
     * the delay expires.
     */
    public interface KillSelfCallback {
        boolean isEnabled();

        boolean canKillProcess();
    }
}
