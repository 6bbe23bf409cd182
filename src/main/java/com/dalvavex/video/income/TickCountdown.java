package com.dalvavex.video.income;

import android.os.Handler;
import android.os.Message;

/** An API version independent implementation of {@link android.os.CountDownTimer}. */
public abstract class TickCountdown {
    private final long millisInFuture;
    private final long countDownInterval;
    private long remainingMillis;
    private boolean cancelled = false;

    /**
     * Negative durations clamp to 0. countDownInterval must be positive; with 0, remainingMillis
     * never shrinks and ticks never end.
     */
    public TickCountdown(long millisInFuture, long countDownInterval) {
        this.millisInFuture = Math.max(0, millisInFuture);
        this.remainingMillis = this.millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /** Cancel the countdown. Safe to call from within {@link #onTick(long)} or {@link #onFinish()}. */
    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG_TICK);
    }

    /** Start the countdown. Always call this when starting a countdown (even if you never {@link #cancel()}). */
    public final synchronized TickCountdown start() {
        // remainingMillis is not reset, so starting again after cancel resumes from the last
        // remaining time.
        cancelled = false;
        if (millisInFuture <= 0) {
            // Runs synchronously on the caller's thread, with no tick.
            onFinish();
            return this;
        }

        // The first tick is immediate, so onTick first receives the full duration.
        handler.sendMessage(handler.obtainMessage(MSG_TICK));
        return this;
    }

    /** Called for every interval on the way to {@link #millisInFuture}. */
    public abstract void onTick(long millisUntilFinished);

    /** Called at the end of the countdown. */
    public abstract void onFinish();

    private static final int MSG_TICK = 1;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            synchronized (TickCountdown.this) {
                // Drops a message already dequeued when cancel ran.
                if (cancelled) {
                    return;
                }

                if (remainingMillis <= 0) {
                    onFinish();
                } else if (remainingMillis < countDownInterval) {
                    onTick(remainingMillis);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK), remainingMillis);
                    remainingMillis = 0;
                } else {
                    onTick(remainingMillis);
                    remainingMillis -= countDownInterval;
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK), countDownInterval);
                }
            }
        }
    };
}
