/*
 * Lazily created singleton holding three integer flags. loadConfig reads them from the webrtc
 * object of the cloud-control JSON, and until a load finds that object every getter returns 0.
 */
package com.qihoo.livecloud.settings;

import android.text.TextUtils;

import com.qihoo.livecloud.tools.CloudControlManager;

import org.json.JSONObject;

/**
 * 编解码与帧率限制的云控设置，取自云控配置的 "webrtc" 节，未加载时全为 0。
 */
public class GPWebrtcSettings {

    private static GPWebrtcSettings sInstance = null;

    /**
     * Volatile so getters on other threads see the latest load; the three are written one at a
     * time, not as a group.
     */
    private volatile int enableLiveHwDecodeH264;
    private volatile int enableLiveHwEncodeH264;
    private volatile int fpsLimiterType;

    public static synchronized GPWebrtcSettings getInstance() {
        if (sInstance == null) {
            sInstance = new GPWebrtcSettings();
        }
        return sInstance;
    }

    public void loadConfig() {
        String json = CloudControlManager.getInstance().getConfigJson();
        // An empty config keeps the values of any earlier load.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject webrtc = new JSONObject(json).optJSONObject("webrtc");
            if (webrtc != null) {
                // optInt yields 0 for a missing key or for a value that cannot be read as a
                // number.
                enableLiveHwDecodeH264 = webrtc.optInt("enable_live_hw_decode_h264");
                enableLiveHwEncodeH264 = webrtc.optInt("enable_live_hw_encode_h264");
                fpsLimiterType = webrtc.optInt("fps_limiter_type");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getEnableLiveHwDecodeH264() {
        return enableLiveHwDecodeH264;
    }

    public int getEnableLiveHwEncodeH264() {
        return enableLiveHwEncodeH264;
    }

    public int getFpsLimiterType() {
        return fpsLimiterType;
    }
}
