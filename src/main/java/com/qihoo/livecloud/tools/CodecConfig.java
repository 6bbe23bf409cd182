/*
 * Process-wide holder of server-controlled flags for hardware encode, hardware decode, RTC
 * hardware encode, beauty, faceu and AEC. Package code sets bid, version, mid and optionally a
 * base URL; getCodecConfigFromServer then requests the "codec" path with those ids plus pid and
 * the URL-encoded device model. When the response parses and its "ret" is 0, all six flags are
 * replaced together. Until then the initial values apply, and each query method reports whether
 * its flag equals 1.
 */
package com.qihoo.livecloud.tools;

import android.os.Build;
import android.text.TextUtils;

import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpGet;
import com.qihoo.livecloud.network.LiveCloudHttpParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CodecConfig {
    public static final String TAG = "LiveCloud";
    /**
     * Initial flag values, used until a fetch succeeds: hardware decode starts off, everything
     * else on.
     */
    private int canHWEncode = 1;
    private int canHWDecode = 0;
    private int canRtcHWEncode = 1;

    private int mEnableFaceu = 1;
    private int mEnableBeauty = 1;
    private int mEnableAEC = 1;

    private String bid;
    private String ver;
    private String sdkVer;
    private String mid;
    private String pid = "ANDROID";
    private String model = Build.BRAND + "_" + Build.MODEL;
    private String mUrlCc;

    /**
     * The JVM initialises this holder class once, on the first getInstance call, which creates the
     * single instance.
     */
    private static class CodecConfigHolder {
        private static CodecConfig instance = new CodecConfig();
    }

    private CodecConfig() {}

    public static CodecConfig getInstance() {
        return CodecConfigHolder.instance;
    }

    public void getCodecConfigFromServer() {
        // The normalised base URL is written back to mUrlCc, so later calls reuse it with its
        // trailing slash.
        if (TextUtils.isEmpty(mUrlCc)) {
            mUrlCc = "http://sdk.streaming.example/";
        }

        if (!mUrlCc.endsWith("/")) {
            mUrlCc += "/";
        }

        String url = mUrlCc + Constants.URL_CODEC_CONFIG;
        LiveCloudHttpParam param = new LiveCloudHttpParam();
        param.setParameter(createParameters());

        LCHttpGet get = new LCHttpGet(url, param, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                Logger.iif(LogEntry.logGetTransportId(), TAG, TAG + ", getCodecConfigFromServer result: " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object != null) {

                            // A missing or non-integer "ret" reads as -1, so the response is
                            // ignored and the flags keep their values.
                            int code = getJsonInt(object, "ret", -1);

                            if (code == 0) {
                                // Absent keys default to 1, so a reply without live_decode turns
                                // hardware decode on even though it starts off.
                                int lencode = getJsonInt(object, "live_encode", 1);
                                int ldecode = getJsonInt(object, "live_decode", 1);
                                int renc = getJsonInt(object, "rtc_encode", 1);

                                int mFaceu = getJsonInt(object, "faceu_enable", 1);
                                int mBeauty = getJsonInt(object, "beauty_enable", 1);
                                int mAEC = getJsonInt(object, "aec_enable", 1);

                                // All six values are read before any is assigned, so a read error
                                // leaves the flags unchanged together.
                                canHWEncode = lencode;
                                canHWDecode = ldecode;
                                canRtcHWEncode = renc;
                                mEnableBeauty = mBeauty;
                                mEnableFaceu = mFaceu;
                                mEnableAEC = mAEC;
                            }
                        }
                    } catch (JSONException e) {
                        Logger.e(TAG, TAG + "," + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(int errCode, String errorResult) {
                Logger.ef(LogEntry.logGetTransportId(), TAG, TAG + ", getCodecConfigFromServer failed, errCode: " + errCode + ", errMessage: " + errorResult);
            }

            @Override
            public void onProgressAdd(int downloadLen) {

            }
        });

        get.get();
    }

    /**
     * Returns defCode when json is null, key is empty, the key is absent, or getInt cannot convert
     * the value.
     */
    private int getJsonInt(JSONObject json,String key,int defCode){
        if (json == null || TextUtils.isEmpty(key) || !json.has(key)) {
            return defCode;
        }

        try {
            return json.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return defCode;
        }
    }

    private HashMap<String, ?> createParameters() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bid", bid);
        params.put("ver", ver);
        params.put("sdkver", sdkVer);
        params.put("mid", mid);
        params.put("pid", pid);
        // Only the model is encoded, since brand and model strings can hold spaces; "Acme_X 1"
        // becomes "Acme_X+1".
        params.put("model", urlEncode(model));

        return params;
    }

    /**
     * If the encoding is rejected, the input comes back unchanged.
     */
    private String urlEncode(String content) {
        try {
            content = URLEncoder.encode(content.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return content;
    }

    protected void setBid(String bid) {
        this.bid = bid;
    }

    protected void setVer(String version) {
        this.ver = version;
    }

    protected void setMid(String mid) {
        this.mid = mid;
    }

    //该接口代表的是 CodecConfig 实现状态下会用到的接口地址
    protected void setUrlCc(String url) {
        // Must be set before getCodecConfigFromServer to take effect; an empty value falls back to
        // the default base.
        this.mUrlCc = url;
    }

    public boolean supportHardwareEncode() {
        // True only for exactly 1; any other server value, such as 2, reads as unsupported.
        return canHWEncode == 1;
    }

    public boolean supportHardwareDecode() {
        return canHWDecode == 1;
    }

    public boolean supportRtcHardwareEncode() {
        return canRtcHWEncode == 1;
    }

    public boolean enableBeauty() {
        return mEnableBeauty == 1;
    }

    public boolean enableFaceu() {
        return mEnableFaceu == 1;
    }

    public boolean enableAEC() {
        return mEnableAEC == 1;
    }
}
