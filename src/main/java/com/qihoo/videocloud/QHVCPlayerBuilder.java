/*
 * Creates players through one shared builder, choosing the implementation on each call from the
 * plugin state.
 */
package com.qihoo.videocloud;

import android.content.Context;

/**
 * 播放器创建: 原生播放插件可用时用 QHVCPlayer，否则用系统播放器 MediaPlayerWrapper。
 */
public class QHVCPlayerBuilder {

    private static QHVCPlayerBuilder sInstance = null;

    public static synchronized QHVCPlayerBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new QHVCPlayerBuilder();
        }
        return sInstance;
    }

    /**
     * The check runs on every call, so once the plugin is marked installed, later calls return
     * QHVCPlayer, while players already made keep their type.
     */
    public IQHVCPlayerAdvanced getPlayer(Context context) {
        if (QHVCPlayerPlugin.getInstance().isPluginValid()) {
            return new QHVCPlayer(context);
        }
        return new MediaPlayerWrapper();
    }
}
