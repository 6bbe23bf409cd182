/*
 * Stand-in for the native stream scheduler of the video-cloud SDK. Without it no stream needs
 * scheduling, and a scheduling request reports EVENT_SN_FAILED to its callback.
 */
package com.qihoo.livecloud.tools;

public class Schedule {

    public static boolean scheduleIsNecessary(String sn) {
        return false;
    }

    public static void scheduleDestroy(String sid) {
    }

    public static void scheduleDoscheduling(String sid, String url, int delaySecond, String a, String b, int type,
                                            int proto, String c, String d, String sign, String codec,
                                            String resolution, String streamType, ScheduleCallBack callBack) {
        if (callBack != null) {
            callBack.scheduleState(Constants.EEvent.EVENT_SN_FAILED, -1, sid, null);
        }
    }
}
