/*
 * Lazily created singleton. init stores the config and starts the stats core with its context,
 * business id and app version, plus a device id from DeviceIDUtils.
 */
package com.qihoo.livecloud.sdk;

import com.qihoo.livecloud.tools.DeviceIDUtils;
import com.qihoo.livecloud.tools.Stats;

/**
 * SDK 入口: 保存全局配置并启动统计核心。
 */
public class QHVCSdk {

    private static QHVCSdk sInstance = null;

    /**
     * Volatile so a config set by init on one thread is seen by getConfig on others.
     */
    private volatile QHVCSdkConfig mConfig;

    public static synchronized QHVCSdk getInstance() {
        if (sInstance == null) {
            sInstance = new QHVCSdk();
        }
        return sInstance;
    }

    public void init(QHVCSdkConfig config) {
        mConfig = config;
        Stats.coreOnAppStart(config.getContext(), config.getBusinessId(), config.getAppVersion(),
                DeviceIDUtils.getIMEI2(config.getContext()), null);
    }

    /**
     * @return init 之前为 null
     */
    public QHVCSdkConfig getConfig() {
        return mConfig;
    }
}
