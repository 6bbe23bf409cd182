package com.qihoo.livecloud.tools;

/**
 * 调度结果回调，event 取 Constants.EEvent 的值。
 */
public interface ScheduleCallBack {
    void scheduleState(int event, int param, String sid, ServerAddrs addrs);
}
