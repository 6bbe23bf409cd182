/*
 * Bridges the app to the native "transcore" statistics library. Most public static methods log,
 * turn null or empty strings into "" through checkParam, and forward to a private native method.
 * Start-up runs through the public coreOnAppStart, which stores the context and ids in static
 * fields and then runs the native start at once, or queues it with RunnableManager if the library
 * cannot yet be called; test_setNotifyUrl uses the same pattern. The start also fetches codec and
 * cloud-control configuration and registers a network listener that reports back to native code.
 * notifyWithoutJni alone reports over HTTP without native code.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zenvoria.bp.GPBreakPad;
import com.qihoo.livecloud.network.LCHttpGet;
import com.qihoo.livecloud.network.NetworkStateMonitor;
import com.qihoo.livecloud.settings.GPWebrtcSettings;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class Stats {

    public static final String TAG = "LiveCloud_Stats";

    public static final String DEFULT_EMPTY = "";

    public static final int NC_TYPE_TOWIFI = 0;//切到WIFI
    /**
     * Value that the network listener registered in coreOnAppStart passes to networkChange
     * whenever the network is connected or connecting; that listener never sends NC_TYPE_TOWIFI.
     */
    public static final int NC_TYPE_OTHERS = 1;

    /**
     * Application context, set by notifyAppStart and by the public coreOnAppStart. LogEntry.init,
     * cloud-config loading, GPBreakPad and the network monitor all read it, so it is null until
     * one of those two methods has run.
     */
    private static Context mContext;

    /**
     * mBid, mAppVer and mMid are set only by the public coreOnAppStart and are read by
     * notifyWithoutJni for its bid, ver and mid fields. Before that call they are null, and
     * StringBuffer.append writes them as the text "null".
     */
    private static String mBid;
    private static String mAppVer;
    private static String mMid;

    public static final String SESSION_PARAM_MODULE = "module";
    public static final String SESSION_PARAM_MODULE_VERSION = "m_ver";
    public static final String SESSION_PARAM_SO_VERSION = "so_ver";

    /**
     * Java-side version string: getVersion returns it, and getNativeVersion falls back to it when
     * the native call fails.
     */
    private static final String VERSION_2 = "2.0.1.18011802";

    public static Context getContext(){
        return mContext;
    }

    public static String getBid(){
        return mBid;
    }

    static{
        // Tries to load the library as soon as the class is initialised, before any start call has
        // set mContext; both start methods call loadLibrary again once the context is known.
        loadLibrary();
    }

    /**
     * Each private native method here is reached only through a public wrapper in this class. The
     * wrappers add logging, checkParam normalisation or an isSoLoaded guard, and native methods
     * called before the library is loaded throw UnsatisfiedLinkError.
     */
    private static native void notifygpszoneinfo(double longitude,double latitude);
    private static native void networkchange(int nctype);
    private static native void notifytriggercloud(String bid, String urlCc);
    private static native void notifyappstart(String bid, String pid, String ver, String os, String mid, String urlCc, Map<String,Object> extraDevName);
    private static native void setnotifyurl(String url, String urlFB, String urlMicFB, String urlCc);

    private static native void setuploaddefaultdomainnames(String domainNames);

    private static native void userstart(String path, String pubid, String stream, String meta, String video_encoder, String encoder_obj);
    private static native void userstop(String path);
    private static native void userdestroy(String path);
    private static native void userbackground(String path);
    private static native void userforeground(String path);

    private static native void schedulestart(String path);

    private static native void pubopen(String path);
    private static native void pubdestroy(String path);

    private static native void notifyshortvideoupload(String info);
    private static native void notifyuploaddata(String uploadUrl, int blockID, UploadDataInfo uploadDataInfo);
    private static native void notifycommonstat(String statName, String statVal, int statType, int blockID,String domain);
    private static native String getversion();
    private static native void notifycpugpustatus(double curCpuRatio, double gpuRatio);
    private static native void notifywifiquality(int quality);
    private static native void notifyrtcstreamstatus(String pubId, String jsonData, StatsRtcCallback statsRtcCallback);
    private static native void notifyrtcmergestreamstatus(String pubId, String jsonData, StatsRtcCallback statsRtcCallback);
    private static native void coreonappstart(String bid, String pid, String ver, String os, String mid, String deviceModel, String urlCc, Map<String, Object> extras);
    private static native void coreopenudxlib(String so_path);
    private static native void coreopenlualib(String so_path);
    public static native String getak();
    public static native String getsk();
    private static native int setcloudcontroltrans(CloudControlTrans trans);
    private static native void notifysetnetworktype(String type);

    /**
     * Passes whatever mContext holds at call time, which is null on the first call from the static
     * initialiser.
     */
    private static void loadLibrary(){
        SDKUtils.loadLibrary(mContext, "transcore");
    }

    public static void notifyGpsZoneInfo(double longitude,double latitude) {
        if(Logger.LOG_ENABLE){
            Logger.d(TAG,"notifyGpsZoneInfo longitude : "+longitude+", latitude : "+latitude);
        }
        notifygpszoneinfo(longitude,latitude);
    }

    public static void networkChange(int nctype) {
        networkchange(nctype);
    }

    /**
     * Only logs and asks CloudControlManager to refresh its config; bid and ver appear only in the
     * log line.
     */
    public static void notifyTriggerCloud(String bid, String ver) {
        if(Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyTriggerCloud bid : " + bid + " ver : " + ver);
        }
        CloudControlManager.getInstance().updateConfig();
    }

    @Deprecated
    public static void notifyAppStart(Context context, String bid, String ver, String os_version, String mid, String urlCc) {
        // Stores the application context rather than the caller's context, and reloads the library
        // before the native call below needs it. Unlike coreOnAppStart it neither sets mBid,
        // mAppVer or mMid nor checks isSoLoaded first.
        mContext = context.getApplicationContext();
        loadLibrary();
        // For example, os_version "10" gives "10_<brand>_<model>" from the Build fields; the
        // native side receives it as the os argument, with pid fixed to "ANDROID" and null extras.
        String os = os_version + "_" + Build.BRAND + "_" + Build.MODEL;

        Logger.iif(LogEntry.logGetTransportId(), TAG, "notifyAppStart bid : " + bid + " ver : " + ver + " os : " + os + " mid : " + mid + " urlCc : " + urlCc);

        setCodecInfo(bid,ver,mid,urlCc);

        notifyappstart(checkParam(bid), "ANDROID", checkParam(ver), checkParam(os), checkParam(mid), checkParam(urlCc), null);
    }

    /**
     * Stores all four values in the CodecConfig singleton before asking it to fetch from the
     * server, so the fetch runs only after every value is in place.
     */
    private static void setCodecInfo(String bid, String ver, String mid, String urlCc) {
        CodecConfig.getInstance().setBid(bid);
        CodecConfig.getInstance().setVer(ver);
        CodecConfig.getInstance().setMid(mid);
        CodecConfig.getInstance().setUrlCc(urlCc);
        CodecConfig.getInstance().getCodecConfigFromServer();
    }

    /**
     * Wraps the four URLs in a local Runnable so that the work can be deferred. If the library is
     * already callable it runs on the calling thread; otherwise it is handed to RunnableManager.
     */
    public static void test_setNotifyUrl(final String url, final String urlFB, final String urlMicFB, final String urlCc) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "test_setNotifyUrl url : " + url + " urlFB=" + urlFB + " urlMicFB: " + urlMicFB+ " urlCc : " + urlCc);
        }

        class SetNotifyUrlRunnable implements Runnable {
            private String url;
            private String urlFB;
            private String urlMicFB;
            private String urlCC;

            SetNotifyUrlRunnable(String url, String urlFB,String urlMicFB, String urlCC) {
                this.url = url;
                this.urlFB = urlFB;
                this.urlMicFB = urlMicFB;
                this.urlCC = urlCC;
            }

            @Override
            public void run() {
                Logger.i(TAG, "test_setNotifyUrl: runnable run");
                // Updates the CloudControlManager config URL before handing all four URLs to
                // native code.
                CloudControlManager.getInstance().setConfigUrl(checkParam(urlCC));
                setnotifyurl(checkParam(url), checkParam(urlFB), checkParam(urlMicFB), checkParam(urlCC));
            }
        }
        Runnable runnable = new SetNotifyUrlRunnable(url, urlFB, urlMicFB, urlCc);

        // run now if the native library is ready, otherwise queue until it is
        if (isSoLoaded()) {
            runnable.run();
        } else {
            Logger.i(TAG, "test_setNotifyUrl: no so");
            RunnableManager.getInstance().addRunnable(runnable);
        }
    }

    /**
     * Calls native code directly, without the isSoLoaded check or the queueing of the
     * four-argument version, and passes "" for the mic feedback URL.
     */
    public static void test_setNotifyUrl(final String url, final String urlFB, final String urlCc) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "test_setNotifyUrl url : " + url + " urlFB=" + urlFB + " urlCc : " + urlCc);
        }
        setnotifyurl(checkParam(url), checkParam(urlFB), "",checkParam(urlCc));
    }

    public static void userStart(String streamId, String pchid, String ptName, String sdkVer, String lsdkVer) {

    }

    public static void userStop(String streamId) {

    }

    public static void userDestroy(String streamId) {

    }

    /**
     * Returns without doing anything if the library is not loaded. Otherwise it flattens extras
     * into a query fragment that goes to native code as the last argument. For example, {a="1",
     * b="x y"} gives "&a=1&b=" followed by the UrlSafeEncode form of "x y", in map iteration
     * order; null extras give "".
     */
    public static void sessionStart(String streamId, String uid, String cid, String net, String sn, Map<String, String> extras){
        if (!isSoLoaded()) {
            return;
        }
        Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionStart sid : " + streamId + " uid : " + uid + " net : " + net + " sn : " + sn);

        String result = "";
        if (extras != null) {
            Iterator iter = extras.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = (String) entry.getValue();

                // Only the value is encoded; the key is appended as given.
                result = result + "&" + key + "=" + UrlSafeEncode.encode(val);
                Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionStart " + key + ": " + val);
            }
        }

        userstart(checkParam(streamId), checkParam(uid), checkParam(cid), checkParam(net), checkParam(sn), checkParam(result));
    }

    /**
     * Like sessionStart and sessionDestroy, it returns silently when isSoLoaded is false, so calls
     * made before the library loads are dropped rather than queued.
     */
    public static void sessionStop(String streamId){
        if (!isSoLoaded()) {
            return;
        }
        Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionStop sid : " + streamId);

        userstop(checkParam(streamId));
    }

    public static void sessionDestroy(String streamId){
        if (!isSoLoaded()) {
            return;
        }
        Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionDestroy=" + streamId);

        userdestroy(checkParam(streamId));
    }

    /**
     * userBackground, userForeground, scheduleStart, pubOpen and pubDestroy call native code with
     * no isSoLoaded guard, so the library must already be loaded when they are called.
     */
    public static void userBackground(String streamId) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "userBackground sid : " + streamId);

        userbackground(checkParam(streamId));
    }

    public static void userForeground(String streamId) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "userForeground sid : " + streamId);

        userforeground(checkParam(streamId));
    }

    public static void scheduleStart(String streamId) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "scheduleStart sid : " + streamId);

        schedulestart(checkParam(streamId));
    }

    public static void pubOpen(String streamId) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "pubOpen sid : " + streamId);

        pubopen(checkParam(streamId));
    }

    public static void pubDestroy(String streamId) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "pubDestroy sid : " + streamId);

        pubdestroy(checkParam(streamId));
    }

    /**
     * Maps null and "" to "" and returns any other string unchanged, so the wrapped native methods
     * never receive null for these arguments.
     */
    private synchronized static String checkParam(String param) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }

        return param;
    }

    public static void notifyShortvideoUpload(String info){
        if(Logger.LOG_ENABLE) {
            Logger.d(TAG,"notifyShortvideoUpload info="+info);
        }
        notifyshortvideoupload(info);
    }

    /**
     * Dropped silently when the library is not loaded. When Logger.LOG_ENABLE is set,
     * uploadDataInfo must be non-null because its toString is called for the log.
     */
    public static void notifyUploadData(String dip, int conTime, UploadDataInfo uploadDataInfo) {
        if (!isSoLoaded()) {
            return;
        }

        if(Logger.LOG_ENABLE) {
            Logger.d(TAG, "LiveCloud_Stats, notifyUploadData sid=" + dip + " type=" + conTime);
            Logger.d(TAG, "LiveCloud_Stats, uploadDataInfo: " + uploadDataInfo.toString());
        }

        notifyuploaddata(dip, conTime, uploadDataInfo);
    }

    public static void notifyCommonStat(String statName, String statVal, int statType, int blockID, String domain) {
        notifycommonstat(statName, statVal, statType, blockID, domain);
    }

    //通知后台自己传进来的统计信息，不走so的统计逻辑
    public static void notifyWithoutJni(String bid, String sid, String event, int errorCode,Map<String, String> param) {
        // Builds the report URL in Java and sends it with LCHttpGet. Map entries with an empty key
        // or value are skipped, and values are URL-encoded. Any Throwable from building or sending
        // is caught and ignored, so a failed report never reaches the caller.
        try {
            StringBuilder otherParams = new StringBuilder();
            if (param != null) {
                Iterator iter = param.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();

                    if (!TextUtils.isEmpty(((String) entry.getKey())) && !TextUtils.isEmpty(((String) entry.getValue()))) {
                        otherParams.append("&").append((String) entry.getKey()).append("=").append(UrlSafeEncode.encode((String) entry.getValue()));
                    }
                }
            }
            StringBuffer url = new StringBuffer("http://qos.stats.example/vc.gif?");
            // Fixed fields are pid "android", way "pub", pro "non" and ty "debug"; sdk_ver comes
            // from getVersion, and os is "<release>_<brand>_<model>". tm is the current time in
            // milliseconds and r is a fresh random value in [0, Integer.MAX_VALUE). The caller's
            // extra parameters go last.
            url.append("&bid=").append(mBid)
                    .append("&pid=").append("android")
                    .append("&ver=").append(mAppVer)
                    .append("&sdk_ver=").append(getVersion())
                    .append("&os=").append(Build.VERSION.RELEASE).append("_").append(Build.BRAND).append("_").append(Build.MODEL)
                    .append("&mid=").append(mMid)
                    .append("&tm=").append(System.currentTimeMillis())
                    .append("&r=").append(new Random().nextInt(Integer.MAX_VALUE))
                    .append("&way=").append("pub")
                    .append("&pro=").append("non")
                    .append("&ty=").append("debug")
                    .append("&bsid=").append(sid)
                    .append("&st=").append(event)
                    .append("&er=").append(errorCode)
                    .append(otherParams);

            Logger.d(TAG, "notifyWithoutJni " + url);
            new LCHttpGet(url.toString(), null, null).get();
        } catch (Throwable e) {

        }
    }

    /**
     * Returns the Java constant without touching native code, so it works even when the library is
     * absent.
     */
    public static String getVersion() {
        return VERSION_2;
    }

    /**
     * Asks the library for its version; on any Throwable, such as an unloaded library, it logs the
     * message and returns VERSION_2 instead.
     */
    public static String getNativeVersion() {
        String nativeVer = VERSION_2;
        try {
            nativeVer = getversion();
        } catch (Throwable e){
            Logger.e(TAG, TAG + ", " + e.getMessage());
        }

        return  nativeVer;
    }

    public static void notifyCpuGpuStatus(double curCpuRatio, double gpuRatio) {
        if(Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyCpuGpuStatus cpuStatus="+curCpuRatio+" gpuStatus="+gpuRatio);
        }
        notifycpugpustatus(curCpuRatio, gpuRatio);
    }

    public static void notifyWifiQuality(int wifiQuality) {
        if(Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyWifiQuality quality="+wifiQuality);
        }
        notifywifiquality(wifiQuality);
    }

    public static void notifyRtcStreamStatus(String streamId, String jsonParam, StatsRtcCallback callback) {
        if(Logger.LOG_ENABLE) {
            Logger.d(TAG, "LiveCloud_Stats, notifyRtcStreamStatus  sessionId=" + streamId + " kvList=" + jsonParam);
        }
        notifyrtcstreamstatus(checkParam(streamId), checkParam(jsonParam), callback);
    }

    public static void notifyRtcMergeStreamStatus(String streamId, String jsonParam, StatsRtcCallback callback) {
        if(Logger.LOG_ENABLE) {
            Logger.d(TAG, "LiveCloud_Stats, notifyRtcMergeStreamStatus  sessionId=" + streamId + " kvList=" + jsonParam);
        }
        notifyrtcmergestreamstatus(checkParam(streamId), checkParam(jsonParam), callback);
    }

    /**
     * Runs the native start and then wires up configuration. The steps are: LogEntry init on a new
     * thread, codec info, the native coreonappstart, WebRTC settings, cloud-config loading, and
     * the network listener. A native failure is reported and rethrown, so none of the later steps
     * run.
     */
    private static void coreOnAppStart(final String bid, final String ver, final String mid, String urlCc) {
        // 创建配置 pid 为 android
        String pid = "android";
        // deviceModel is "<brand>_<model>" and os prepends the Android release. For example,
        // release "11" gives os "11_<brand>_<model>".
        String os = Build.BRAND + "_" + Build.MODEL;
        String deviceModel = os;

        os = Build.VERSION.RELEASE + "_" + os;

        // The thread is started and not awaited, so LogEntry may still be initialising when the
        // log call below runs.
        new Thread(new Runnable() {
            public void run() {
                LogEntry.init(mContext, bid);
            }
        }).start();

        Logger.iif(LogEntry.logGetTransportId(), TAG, "coreOnAppStart bid=%s, ver=%s, mid=%s, urlCc=%s, os=%s", bid, ver, mid, urlCc, os);

        setCodecInfo(bid, ver, mid, urlCc);

        try {
            coreonappstart(checkParam(bid), pid, checkParam(ver), os, checkParam(mid), deviceModel, checkParam(urlCc), null);
        } catch (Throwable e) {
            SoErrorReport.report("coreOnAppStart", -1, false, false);
            // Rethrows after reporting, so the caller sees the failure and the remaining set-up
            // steps are skipped.
            throw e;
        }

        // init webRTC config
        GPWebrtcSettings.getInstance().loadConfig();

        // 下载获取配置文件
        CloudControlManager.getInstance().loadConfig(mContext, urlCc, bid, ver, new CloudControlManager.updateConfigCallback() {
            @Override
            public void updateConfigFinish() {
                // Parses the downloaded config JSON and does nothing if parsing yields null. A
                // non-zero upload_dump starts GPBreakPad, write_file_log switches file logging on
                // or off, and the parsed settings are then pushed to native code.
                CloudControlTrans trans = CloudControlTrans.fromJsonString(CloudControlManager.getInstance().getConfigJson());
                if (trans != null) {
                    if (trans.upload_dump != 0) {
                        Logger.d(TAG, "GPBreakPad. open upload dump.");
                        GPBreakPad.getInstance().initBreakpad(mContext, bid, "ANDROID", ver, getVersion(), mid);
                    }
                    Logger.LOG_WRITE_FILE_LOG_ENABLE = trans.write_file_log != 0;
                    setCloudControlTrans(trans);
                }
            }
        });

        NetworkStateMonitor.getInstance().registerNetworkChangeListener(mContext, new NetworkStateMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkChange(NetworkInfo networkInfo, String networkTypeName) {
                // Connection changes are reported only while connected or connecting. The type
                // name is forwarded separately whenever it is non-empty, even when the network is
                // down.
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    Logger.d(TAG, TAG + ", is connected, call networkChange!!");
                    networkChange(NC_TYPE_OTHERS);
                } else {
                    Logger.d(TAG, TAG + ", not connect");
                }
                if (!TextUtils.isEmpty(networkTypeName)) {
                    notifySetNetworkType(networkTypeName);
                }
            }
        });
    }
    public static void coreOnAppStart(Context context, String bid, String ver, String mid, String urlCc) {
        // The context and ids are stored before the start is run or queued, so notifyWithoutJni
        // and the config callbacks can use them even while the start is waiting for the library.
        mContext = context.getApplicationContext();
        mBid = bid;
        mAppVer = ver;
        mMid = mid;
        loadLibrary();

        class StartRunnable implements Runnable {
            private String bid;
            private String ver;
            private String mid;
            private String urlCc;

            StartRunnable(String bid, String ver, String mid, String urlCc) {
                this.bid = bid;
                this.ver = ver;
                this.mid = mid;
                this.urlCc = urlCc;
            }

            @Override
            public void run() {
                Logger.i(TAG, "coreOnAppStart: runnable run");
                coreOnAppStart(bid, ver, mid, urlCc);
            }
        }

        // Captures the arguments in a Runnable; it runs on the calling thread if the library is
        // callable, otherwise it is handed to RunnableManager.
        Runnable runnable = new StartRunnable(bid, ver, mid, urlCc);

        // run now if the native library is ready, otherwise queue until it is
        if (Stats.isSoLoaded()) {
            runnable.run();
        } else {
            Logger.i(TAG, "coreOnAppStart: no so");
            RunnableManager.getInstance().addRunnable(runnable);
        }
    }

    /**
     * Probes the library by calling the native getversion: any Throwable, such as
     * UnsatisfiedLinkError, counts as not loaded. Each call makes a real native call.
     */
    public static boolean isSoLoaded() {
        boolean loaded = false;
        try {
            getversion();
            loaded = true;
        } catch (Throwable e) {
            loaded = false;
        }

        return loaded;
    }

    public static void coreOpenUdxLib(String so_path) {
        coreopenudxlib(so_path);
    }

    public static void coreOpenLuaLib(String so_path) {
        coreopenlualib(so_path);
    }

    public static void setUploadDefaultDomainNames(String domainNames) {
        setuploaddefaultdomainnames(domainNames);
    }

    /**
     * Returns the native result, or -1 if the native call throws; the error is printed and not
     * rethrown.
     */
    public static int setCloudControlTrans(CloudControlTrans trans) {
        int ret = -1;
        try {
            ret = setcloudcontroltrans(trans);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return ret;
    }

    public static native String decrypt(byte[] data);

    /**
     * Forwards directly to native decrypt with no load check or error handling.
     */
    public static String decryptConfig(byte[] data) {
        return decrypt(data);
    }

    /**
     * Called by the network listener in coreOnAppStart with a non-empty type name.
     */
    public static void notifySetNetworkType(String networkType) {
        notifysetnetworktype(networkType);
    }
}
