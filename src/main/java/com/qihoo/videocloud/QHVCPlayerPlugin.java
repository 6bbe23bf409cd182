/*
 * Holds, in one lazily created instance, the flag that alone decides whether the native plugin
 * counts as valid.
 */
package com.qihoo.videocloud;

/**
 * 原生播放插件的状态: 默认插件(随应用安装)是否已安装。
 */
public class QHVCPlayerPlugin {

    private static QHVCPlayerPlugin sInstance = null;

    /**
     * volatile, so a value set on one thread is seen by isPluginValid on another without locking;
     * it starts false, so players fall back to the system one until it is set.
     */
    private volatile boolean mDefaultPluginInstalled = false;

    public static synchronized QHVCPlayerPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new QHVCPlayerPlugin();
        }
        return sInstance;
    }

    /**
     * 设置默认插件已经安装好了
     */
    public void setDefaultPluginInstalled(boolean installed) {
        mDefaultPluginInstalled = installed;
    }

    /**
     * 插件是否有效
     */
    public boolean isPluginValid() {
        return mDefaultPluginInstalled;
    }
}
