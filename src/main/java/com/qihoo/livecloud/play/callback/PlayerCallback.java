/*
 * Engine event callbacks, each receiving an int handle first, carrying status figures such as fps
 * and video size, user-defined data, timed messages and player commands.
 */
package com.qihoo.livecloud.play.callback;

/**
 * 播放引擎的回调。
 */
public interface PlayerCallback {
    void onUpdateStatus(int handle, int tm, int audioCodecId, int videoCodecId, int audioVideoTimeDiff,
                        int audioVideoConvTimes, int videoFps, int videoWidth, int videoHeight, int speed);

    void onUpdateGPPlayState(int handle, long nt, long bvt, long bat);

    void onUserDefineData(int handle, byte[] data, int len);

    void onMessage(int handle, int type, int msgType, int timeType, int length, long timeMs, long pts);

    void onPlayerMsg(int handle, int command, long para1, long para2, int user);
}
