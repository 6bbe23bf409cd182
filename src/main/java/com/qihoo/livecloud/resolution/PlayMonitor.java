/*
 * Tracks the latest reported cache duration and the number of buffering starts through stat.
 * needSwitchResolution reads both, and stat types 2, 3, 5 and 6 reset them, so each adaptive
 * decision looks only at what happened since the last reset. Every method locks the instance.
 */
package com.qihoo.livecloud.resolution;

import android.content.Context;

/**
 * 播放统计，决定自适应码率是否切到下一档。
 * stat 类型: 0 缓存时长(ms)，1 进度(总长, 位置)，2 设置源(索引, 源)，3 切换结果(0/-1)，
 * 4 缓冲开始(0)/结束(1)，5 自适应开关变化，6 拖动。
 */
public class PlayMonitor {

    /** 自适应时升档需要的缓存时长(ms) */
    private static final int SWITCH_CACHE_DURATION = 10 * 1000;

    private int mCacheDuration;
    private int mBufferingCount;

    /**
     * Type 0 overwrites rather than adds; type 1 and unknown types are ignored, as are arg2 and
     * sources.
     */
    public synchronized void stat(int type, int arg1, int arg2, String[] sources) {
        switch (type) {
            case 0:
                mCacheDuration = arg1;
                break;
            case 4:
                if (arg1 == 0) {
                    mBufferingCount++;
                }
                break;
            case 2:
            case 3:
            case 5:
            case 6:
                resetStat();
                break;
            default:
                break;
        }
    }

    /**
     * 手动切换总是允许；自适应切换要求上次重置后没有卡顿，且缓存足够。
     */
    public synchronized boolean needSwitchResolution(Context context, boolean isAdapt) {
        if (!isAdapt) {
            return true;
        }
        // Example: 12000 ms cached with no buffering since the reset gives true; 9000 ms, or one
        // buffering start, gives false.
        return mBufferingCount == 0 && mCacheDuration >= SWITCH_CACHE_DURATION;
    }

    public synchronized void resetStat() {
        mCacheDuration = 0;
        mBufferingCount = 0;
    }
}
