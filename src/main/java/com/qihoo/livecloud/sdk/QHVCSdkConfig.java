/*
 * Settings object filled through the nested Builder. The Builder's setters write straight into one
 * instance, and build returns that same instance on every call.
 */
package com.qihoo.livecloud.sdk;

import android.content.Context;

import com.qihoo.livecloud.tools.NetUtil;

/**
 * SDK 初始化配置，由 Builder 创建。
 */
public class QHVCSdkConfig {

    private Context mContext;
    private String mBusinessId;
    private String mAppVersion;
    private String mUserId;
    private String mScheduleUrl;

    private QHVCSdkConfig() {
    }

    public Context getContext() {
        return mContext;
    }

    public String getBusinessId() {
        return mBusinessId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * @return 调度地址，为空时用播放器的默认值
     */
    public String getScheduleUrl() {
        return mScheduleUrl;
    }

    /**
     * @return 当前网络类型，取时计算
     */
    public String getNetworkType() {
        // Computed on each call from the stored context, so it follows the network as it changes.
        return NetUtil.getNetWorkTypeToString(mContext);
    }

    public static class Builder {
        private final QHVCSdkConfig mConfig = new QHVCSdkConfig();

        public Builder(Context context) {
            // Only the application context is kept, so an Activity passed in is not held; a null
            // context throws here.
            mConfig.mContext = context.getApplicationContext();
        }

        public Builder setBusinessId(String businessId) {
            mConfig.mBusinessId = businessId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            mConfig.mAppVersion = appVersion;
            return this;
        }

        public Builder setUserId(String userId) {
            mConfig.mUserId = userId;
            return this;
        }

        public QHVCSdkConfig build() {
            return mConfig;
        }
    }
}
