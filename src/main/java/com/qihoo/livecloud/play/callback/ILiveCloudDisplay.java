/*
 * A render target that takes an int handle and starts and stops rendering.
 */
package com.qihoo.livecloud.play.callback;

/**
 * 视频显示控件。
 */
public interface ILiveCloudDisplay {
    void setHandle(int handle);

    void startRender();

    void stopRender();
}
