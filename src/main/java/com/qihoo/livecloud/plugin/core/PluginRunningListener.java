/*
 * Callback that a long plugin task polls to stop early and calls with its progress.
 */
package com.qihoo.livecloud.plugin.core;

/**
 * 安装或更新过程中的取消查询与进度(0 ~ 100)。
 */
public interface PluginRunningListener {
    boolean isCancelled();

    void onProgress(int percent);
}
