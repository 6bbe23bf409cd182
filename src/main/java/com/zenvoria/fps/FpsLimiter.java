/*
 * Decides for each frame whether to drop it, and retunes its own mode from the measured rate of
 * frames let through. shouldLimit dispatches on mode: off, drop every other frame, or drop frames
 * that arrive too soon. It counts passed frames into one-second windows and always records the gap
 * since the previous call. After 30 one-second samples, adjustType may switch modes, and
 * setLimiterType then clears the counters. All state is mutable fields with no synchronisation.
 */
package com.zenvoria.fps;

import com.qihoo.livecloud.settings.GPWebrtcSettings;

public class FpsLimiter {
    public  static final int TYPE_OFF = 0;
    public  static final int TYPE_TOGGLE = 1;
    public  static final int TYPE_TIMED = 2;

    /**
     * 66 ms. MAX_EXTRA_MS is round(1000/12) - 66 = 83 - 66 = 17, so the timed check compares
     * against 83 ms, about a 12 fps frame time.
     */
    private static final int MIN_INTERVAL_MS = Math.round(66.0F);
    private static final int MAX_EXTRA_MS = Math.round(1000F / 12) - MIN_INTERVAL_MS;
    private static final boolean ENABLED = true;

    private static final int FPS_SAMPLE_COUNT = 30;
    private static final int FPS_HALF_SAMPLE_COUNT = 15;
    private static final int FPS_MIN_SAMPLES = 3;

    private long fpsWindowStart;
    private int frameCount;
    private int fpsSum;
    private int fpsAvg;
    private long lastFrameTime;
    private int fpsSampleCount;

    private long lastCheckTime;
    private int intervalSum;
    private int intervalAvg;
    private int intervalCount;
    private int mode;
    private boolean toggled;

    public FpsLimiter(int defaultMode) {
        setLimiterType(defaultMode);
    }

    public FpsLimiter() {
        this(GPWebrtcSettings.getInstance().getFpsLimiterType());
    }

    private void resetState() {
        toggled = false;
        intervalCount = intervalSum = 0;
        fpsSampleCount = fpsSum = frameCount = 0;
        // -1 marks that no timestamp has been taken yet. fpsAvg and intervalAvg are not cleared,
        // so the last averages carry over a mode change.
        lastFrameTime = fpsWindowStart = lastCheckTime = -1;
    }

    public boolean shouldLimit() {
        boolean ret;

        switch (mode) {
        case TYPE_TOGGLE:
            ret = toggleLimit();
            break;
        case TYPE_TIMED:
            ret = checkInterval();
            break;
        case TYPE_OFF:
        default:
            ret = noLimit();
            break;
        }

        // Only frames let through count toward the fps window, so fpsAvg measures output rate,
        // while trackInterval below times every call.
        if (!ret) {
            updateFpsWindow();
        }
        trackInterval();

        return ret;
    }

    private boolean noLimit() {
        return false;
    }

    private boolean toggleLimit() {
        // toggled starts false after a reset, so the first call passes and the second drops,
        // alternating from then on.
        toggled = !toggled;

        return !toggled;
    }

    private boolean checkInterval() {
        long timeNow = System.currentTimeMillis();

        // lastCheckTime moves only when a frame passes, so the gap is measured from the last
        // passed frame. Example: a 40 ms gap with intervalAvg 30 gives 70 < 83, so the frame is
        // dropped; with intervalAvg 50 it gives 90 and the frame passes.
        if (lastCheckTime != -1) {
            long interval = timeNow - lastCheckTime;
            if (interval < MIN_INTERVAL_MS) {
                if ((intervalAvg + interval) < (MIN_INTERVAL_MS + MAX_EXTRA_MS)) {
                    return true;
                }
            }
        }
        lastCheckTime = timeNow;

        return false;
    }

    private void updateFpsWindow() {
        frameCount += 1;

        long timeNow = System.currentTimeMillis();
        if (fpsWindowStart == -1) {
            fpsWindowStart = timeNow;
        }
        // The window closes on the first passed frame at least 1000 ms after it opened, so each
        // count covers a second or slightly more.
        if (timeNow - fpsWindowStart >= 1000) {
            recordFps(frameCount);
            fpsWindowStart = -1;
            frameCount = 0;
        }
    }

    private void recordFps(int fps) {
        fpsSampleCount += 1;
        fpsSum += fps;
        // Integer running average of the samples since the last reset; adjustType sees it after
        // the 30th sample, then the sums restart.
        fpsAvg = fpsSum / fpsSampleCount;

        if (fpsSampleCount >= FPS_SAMPLE_COUNT) {
            adjustType();
            fpsSampleCount = fpsSum = 0;
        }
        System.out.println("GPFPSLimiter, now fps = " + fps + "!");
    }

    private void trackInterval() {
        if (lastFrameTime == -1) {
            lastFrameTime = System.currentTimeMillis();
            return;
        }

        long timeNow = System.currentTimeMillis();
        recordInterval((int) (timeNow - lastFrameTime));
        lastFrameTime = timeNow;
    }

    private void recordInterval(int frameTime) {
        intervalCount += 1;
        intervalSum += frameTime;
        intervalAvg = intervalSum / intervalCount;

        // The sums restart after 30 intervals, but intervalAvg keeps its last value until the next
        // interval is recorded.
        if (intervalCount >= FPS_SAMPLE_COUNT) {
            intervalCount = intervalSum = 0;
        }
    }

    private void adjustType() {
        if (mode == TYPE_OFF) {
            // In off mode, an average of 28 switches to toggle, 20 switches to timed, and 15 stays
            // off. Toggle falls back to timed, and timed to off, only at 12 or below.
            if (fpsAvg >= 27) {
                setLimiterType(TYPE_TOGGLE);
            } else if (fpsAvg >= 18) {
                setLimiterType(TYPE_TIMED);
            }

        } else if (mode == TYPE_TOGGLE) {
            if (fpsAvg <= 12) {
                setLimiterType(TYPE_TIMED);
            }

        } else if (mode == TYPE_TIMED) {
            if (fpsAvg <= 12) {
                setLimiterType(TYPE_OFF);
            }

        }
    }

    /**
     * Any int is accepted; values other than 1 or 2 behave as off in shouldLimit and are never
     * changed by adjustType.
     */
    public void setLimiterType(int type) {
        mode = type;
        resetState();

        System.out.println("GPFPSLimiter, change to " + type + " type!");
    }
}
