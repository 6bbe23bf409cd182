/*
 * Downloads a remote configuration for a given bid and SDK version, stores the raw response in
 * private shared preferences, and caches a decoded JSON copy in memory. loadConfig records the
 * context, ids and callback, creates the preferences wrapper and a main-thread Handler, then calls
 * updateConfig, which issues an HTTP GET. Either outcome of the request posts a timer rebuild to
 * the main thread and then notifies the callback. The timer re-runs updateConfig at the interval
 * taken from the config's "common" section, or every 300 seconds by default. mLockObject guards
 * the cached config, which the network callback and getConfigJson share.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpGet;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CloudControlManager{
    static final String TAG = "NewCloudControl";

    private static final String SP_NAME = "sp.livecloud.database";
    private static final int SP_MODE = Context.MODE_PRIVATE;
    private static final String KEY_CONFIG = "key.config";
    /**
     * Default refresh period in milliseconds, used when the config has no usable update_interval
     * or gives zero.
     */
    private static final int CONFIG_UPDATE_INTERVAL_TIME = 300000; //300S


    private String mBid;
    private String mVersion;

    /**
     * Decoded JSON text; when empty, getConfigJson falls back to decoding the raw copy kept in
     * preferences.
     */
    private String mConfigJson;
    private PreferencesUtils preferencesUtils;
    private volatile SharedPreferences sDatabase;

    public interface updateConfigCallback {
        void updateConfigFinish();
    }

    private Context sContext;

    /**
     * Default base URL, replaced only by a value starting with "http".
     */
    private String mUrl = "http://sdk.streaming.example";

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    private Handler mHandler;

    private updateConfigCallback mCallback;

    /**
     * Shared by onSuccess and getConfigJson so the stored raw text and mConfigJson change and are
     * read together.
     */
    private Object mLockObject = new Object();

    //以下为单实例
    private static CloudControlManager instance;

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
     * create two.
     */
    public static synchronized  CloudControlManager getInstance() {
        if (instance == null) {
            instance = new CloudControlManager();
        }
        return instance;
    }

    /*
    url: 配置文件地址
    bid: SDK提供给开发者的BID信息
    version: SDK版本号
     */
    public void loadConfig(Context context, String url, String bid, String version, updateConfigCallback callback){
        sContext = context;
        mBid = bid;
        mVersion = version;
        mCallback = callback;

        preferencesUtils = new PreferencesUtils(sContext, SP_NAME);

        // startsWith("http") accepts both http and https; null or any other scheme keeps the
        // previous URL.
        if (url != null && url.startsWith("http")) {
            mUrl = url; //只支持http 和 https
        }

        // Created once on the main looper so timer rebuilds run on the main thread, whatever
        // thread delivers the HTTP callback.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        updateConfig();
    }

    /*
    更新配置文件
     */
    public void updateConfig() {
        String url = mUrl;
        // A base without a trailing slash gets one, so bid b1 and version 2.0 yield
        // <base>/b1_android_2.0.conf; without loadConfig both parts read "null".
        if (!url.endsWith("/")) {
            url += "/";
        }

        url += mBid + "_android_" +mVersion +".conf";

        // The map stays empty, so no extra query parameters are sent.
        HashMap<String, String> params = new HashMap<String, String>();
        LiveCloudHttpParam httpParam = new LiveCloudHttpParam();
        httpParam.setParameter(params);

        LCHttpGet httpProxy = new LCHttpGet(url, httpParam, mHttpCallBack);
        httpProxy.get();
    }

    private HttpCallBack mHttpCallBack = new HttpCallBack() {
        @Override
        public void onSuccess(String result) {
            Logger.v(TAG, "raw " + result);
            synchronized (mLockObject) {
                // An empty response leaves both the stored copy and the cached JSON untouched, so
                // the last good config stays in use; the raw text is stored and only the decoded
                // form is cached.
                if (!TextUtils.isEmpty(result)) {
                    setString(KEY_CONFIG, result);
                    mConfigJson = decryptAES(result);
                }
            }

            // Rebuilding after every fetch lets a new update_interval take effect; the rebuild is
            // only posted, so the callback can run before it happens.
            setupUpdateTimer();
            if (mCallback != null) {
                mCallback.updateConfigFinish();
            }

        }

        @Override
        public void onFailed(int errCode, String errorResult) {
            //错误后不做处理，继续使用老的配置
            setupUpdateTimer();

            if (mCallback != null) {
                mCallback.updateConfigFinish();
            }
        }

        @Override
        public void onProgressAdd(int len) {
            //进度
        }
    };

    /*
    获取json格式配置信息
     */
    public String getConfigJson() {
        synchronized (mLockObject) {
            // The first read after start-up decodes the persisted raw text; decryptAES returns ""
            // on any error, so a later call tries again.
            if (TextUtils.isEmpty(mConfigJson)) {
                mConfigJson = decryptAES(getString(KEY_CONFIG));
            }

            return mConfigJson;
        }
    }

    /*
    根据配置的json更新定时器信息
     */
    public void initUpdateTimer() {
        // Stays 0 when the config is missing or unparsable or lacks common.update_interval; an
        // update_interval of 60 gives 60000 ms.
        long timeout = 0;
        String cfg = getConfigJson();

        if (!TextUtils.isEmpty(cfg)) {
            try {
                JSONObject json = new JSONObject(cfg);

                if (json != null) {
                    JSONObject commonJson = json.optJSONObject("common");
                    if (commonJson != null) {
                        if (commonJson.has("update_interval")) {
                            timeout = commonJson.getLong("update_interval") * 1000;
                            Logger.v(TAG,"comm json get update_interval " + timeout);
                        }
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // An explicit update_interval of 0 also lands here and uses the 300000 ms default.
        if (timeout == 0) {
            timeout = CONFIG_UPDATE_INTERVAL_TIME;
        }

        if (mTimer == null) {
            mTimer = new Timer();
        }

        // A TimerTask can be scheduled only once, so setupUpdateTimer calls unInitUpdateTimer
        // first, which nulls the task and forces a fresh one here.
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    updateConfig();
                }
            };
        }

        try {
            // First run comes one full interval after scheduling, then repeats every interval on
            // the Timer's background thread.
            mTimer.scheduleAtFixedRate(mTimerTask, timeout, timeout); //启动超时
        } catch (Exception e) {
            //重复添加任务导致异常
        }
    }

    /*
    停止定时器
     */
    public void unInitUpdateTimer() {
        // Both are cancelled and nulled so the next initUpdateTimer builds a fresh Timer and task;
        // Timer.cancel also ends its thread.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /*
    支持动态设置url
     */
    public void setConfigUrl(String url) {
        // Same scheme filter as loadConfig; the new URL is used from the next updateConfig onward.
        if (url != null && url.startsWith("http")) {
            mUrl = url; //只支持http 和 https
        }
    }

    @Override
    protected void finalize() throws Throwable {
        unInitUpdateTimer();
        super.finalize();
    }


    private void setString(final String key, final String value) {
        // Before loadConfig creates preferencesUtils, writes are dropped and reads return "".
        if (preferencesUtils != null) {
            preferencesUtils.putString(key, value);
        }
    }

    private String getString(final String key) {
        if (preferencesUtils != null) {
            return preferencesUtils.getString(key);
        }
        return "";
    }

    /*
 AES 解密函数
  */
    private static String decryptAES(String content) {
        // Null gives ""; otherwise the UTF-8 bytes go to Stats.decryptConfig, and any error is
        // logged and also gives "", which callers treat as no config.
        if (content == null) {
            return "";
        }

        try {
            byte[] data = content.getBytes("UTF-8");
            String json = Stats.decryptConfig(data);
            Logger.v(TAG , "json " + json);
            return json;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.e(TAG, "json " + e.getMessage());
        }

        return "";
    }

    private void setupUpdateTimer() {
        // Does nothing until loadConfig has created the Handler, so no refresh timer starts before
        // then.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    unInitUpdateTimer();
                    initUpdateTimer();
                }
            });
        }

    }

}
