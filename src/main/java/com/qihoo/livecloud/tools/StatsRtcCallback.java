package com.qihoo.livecloud.tools;

/**
 * 交给 transcore 的实时流统计回调。
 */
public interface StatsRtcCallback {
}
