/*
 * Wraps a native local caching proxy for video playback behind static methods. Once initialize has
 * checked the plugin and the cache directory, loaded the library and started the native side, the
 * other calls check their arguments and forward to native functions, mostly turning a native
 * return of 0 into true. State is shared in static fields: sInit gates almost every call,
 * sTestClose short-circuits playback and precache, and the enable flags hold what was last sent to
 * native code. A network listener registered at initialization switches precaching by network
 * type, and persistence-cache events come back through a proxy that replays them on the main
 * thread.
 */
package net.renrira.videocloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.renrira.videocloud.localserver.SslHelper;

public class LocalServer {
    private static final String TAG = "LocalServer";
    public static final int LOG_NONE = 0;
    public static final int LOG_FATAL = 1;
    public static final int LOG_WARN = 2;
    public static final int LOG_INFO = 3;
    public static final int LOG_DEBUG = 4;

    /**
     * Returned by getVersion; LocalServerPlugin passes it, with the library name, to its plugin
     * helper.
     */
    private static final String VERSION = "2.0.1.18011802";

    /**
     * Set only at the end of a successful initialize and cleared by destroy; while it is false,
     * nearly every public call returns early or returns a failure value.
     */
    private static boolean sInit = false;
    /**
     * Application context saved by initialize and used for network queries and receiver
     * registration; destroy sets it back to null.
     */
    private static Context sContext = null;
    //开启测试模式，在有__DEBUG__的时候起作用，表示服务器总是判定为关闭的
    private static boolean sTestClose = false;
    //控制台log显示级别，0 完全不输出，4 最详细，默认为0
    private static int sLogLevel = LOG_NONE;

    /**
     * Wrapper handed to native code as the persistence callback; null when no callback is set.
     */
    private static CachePersistenceCallbackProxy sCachePersistenceCallback = null;

    /**
     * Whether precaching may run on a connection other than Wi-Fi; checkCurrentNetwork reads it on
     * every evaluation.
     */
    private static boolean sEnablePrecacheInMobileNetwork = false;
    /**
     * Last cache-enable state sent through EnableNetwork; it starts as true, so enableCache(true)
     * right after initialize sends nothing.
     */
    private static boolean sEnableCache = true;

    static {
        // Loads the library by its plain name as soon as the class is used, so calls such as
        // setLogLevel can reach native code before initialize; initialize loads again with a
        // context.
        loadLibrary(null);
    }

    public static final String PARAM_CACHE_SIZE = "param_cache_size";//缓存大小

    // SSL证书所在目录
    private static final String PARAM_SSL_PATH = "param_ssl_path";

    // 非视频文件
    public static final int E_NOT_VIDEO = -1;
    // 文件IO失败
    public static final int E_FILE_IO_FAILED = -2;
    // 非法的LocFile
    public static final int E_FILE_INVALID = -3;
    // 被拒绝
    public static final int E_ACCESS_DENIED = -4;
    // 空间不足
    public static final int E_NO_SPACE = -5;

    /**
     * With no context the library is loaded by its plain name. With a context, a loader method
     * found by reflection on another class is tried first; any failure there, including that class
     * being absent, falls back to System.loadLibrary. Load errors are only printed, so a missing
     * library shows up later as an UnsatisfiedLinkError from a native call.
     */
    private static void loadLibrary(Context context) {
        if (context == null) {
            try {
                System.loadLibrary("localserver");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            try {
                Class c = Class.forName("com.qihoo.livecloud.tools.SDKUtils");
                Method method = c.getMethod("loadLibrary", Context.class, String.class);
                method.invoke(null, context, "localserver");
            } catch (Throwable e) {
                try {
                    System.loadLibrary("localserver");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * 初始化，这里需要指定管理视频的本地目录
     *
     * @return 返回成功或失败, true 成功, false 失败
     */
    public static synchronized boolean initialize(Context context, String dir, String hashId, String appId, Map<String, Object> params) {
        // A second call returns true without applying the new directory, ids or params; call
        // destroy first to initialize again with other values.
        if (sInit) { // 已初始化
            return true;
        }
        // Fails before touching the file system when LocalServerPlugin reports the plugin as not
        // valid.
        if (!LocalServerPlugin.getInstance().isPluginValid()) {
            return false;
        }

        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(hashId)) {
            return false;
        }

        File file = new File(dir);
        if (!file.exists()) {
            // mkdirs can fail without throwing, so existence is checked again, and a path that
            // cannot be created fails initialization.
            file.mkdirs();
            // 路径无效
            if (!file.exists()) {
                return false;
            }
        }

        if (!file.canRead()) {
            return false;
        }

        if (!file.canWrite()) {
            return false;
        }

        // context must be non-null here because it is dereferenced; only its application context
        // is kept, so an Activity passed in is not retained.
        sContext = context.getApplicationContext();
        loadLibrary(sContext);

        if (params == null) {
            params = new HashMap<String, Object>();
        }
        // On non-x86 devices the plugin directory is added as the SSL path; when the caller passed
        // a map, this entry is written into that same map.
        if (!SslHelper.isX86()) {
            params.put(PARAM_SSL_PATH, SslHelper.getPluginDir(sContext));
        }

        // A null appId reaches native code as an empty string.
        Initialize(dir, hashId, appId != null ? appId : "", params);
        // sInit is set before the debug-file check and the receiver registration, so a failure to
        // register the receiver still leaves the server initialized.
        sInit = true;
        String debugFileName = "__DEBUG__";
        // A file named __DEBUG__ in the cache directory turns on test-close mode: getPlayUrl then
        // returns urls unchanged and doPrecache reports success without caching.
        sTestClose = new File(dir, debugFileName).exists();

        try {
            // A registration error is swallowed and logged only when logging is on; precache state
            // then changes only at initialization and on explicit enablePrecacheInMobileNetwork
            // calls.
            NetworkStateMonitor.getInstance().registerNetReceiver(sContext, mNetworkChangeListener);
        } catch (Throwable e) {
            if (sLogLevel != LOG_NONE) {
                Log.d(TAG, "registerNetReceiver failed, e=" + e.getMessage());
            }
        }

        // Pushes the precache state for the current network at once, rather than waiting for the
        // first connectivity broadcast.
        checkCurrentNetwork();

        return true;
    }

    private static native void Initialize(String dir, String hashId, String appId, Map<String, Object> params);

    public static synchronized boolean isInitialized() {
        return sInit;
    }

    /**
     * 销毁
     */
    public static synchronized void destroy() {
        if (!sInit) {
            return;
        }
        // The receiver is unregistered before Destroy, so later connectivity broadcasts stop
        // calling into native code.
        NetworkStateMonitor.getInstance().unRegisterNetReceiver(sContext);
        Destroy();
        sContext = null;
        sInit = false;
    }

    private static native void Destroy();

    /**
     * @return 版本号
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * 设置日志是否显示
     *
     * @param level LOG_INFO 显示日志，LOG_NONE 不显示日志
     */
    public static void setLogLevel(int level) {
        // Values outside LOG_NONE..LOG_DEBUG (0..4) are ignored and the previous level is kept;
        // for example, 5 or -1 changes nothing.
        if (level < LOG_NONE || level > LOG_DEBUG) {
            return;
        }
        sLogLevel = level;
        try {
            // Works without initialize. If the library failed to load, the UnsatisfiedLinkError is
            // printed, but sLogLevel has already changed, so Java-side logging still follows the
            // new level.
            SetLogLevel(level);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    private static native void SetLogLevel(int level);

    /**
     * 设置视频缓存文件夹的大小上限
     *
     * @param size 缓存文件夹的大小上限（MB）
     */
    public static boolean setCacheSize(int size) {
        if (!sInit) {
            return false;
        }
        // Zero or a negative size is rejected: setCacheSize(0) returns false and leaves the native
        // limit as it was.
        if (size <= 0) {
            return false;
        }
        SetCacheSize(size);
        return true;
    }

    private static native void SetCacheSize(int size);

    /**
     * 清除缓存文件
     */
    public static void clearCache() {
        if (!sInit) {
            return;
        }
        ClearCache();
    }

    private static native void ClearCache();

    /**
     * 获取播放地址
     *
     * @param id  媒体的唯一标识，建议是媒体的url，或host utl
     * @param url 被代理处理的播放地址
     * @return 返回代理地址，或是传入的url，当无法转换成代理地址的时候，返回传入的url
     */
    public static String getPlayUrl(String id, String url) {
        // Every early exit returns the given url untouched, so the caller can always play the
        // result even when the proxy is not in use.
        if (!sInit) {
            return url;
        }

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url)) {
            return url;
        }
        if (sTestClose) {
            return url;
        }

        // Only the url is trimmed; id is passed exactly as given.
        return GetPlayUrl(id, url.trim());
    }

    private static native String GetPlayUrl(String id, String url);

    /**
     * 预缓存视频资源
     *
     * @param url       被缓存资源的播放地址(需与播放地址保持一致)
     * @param mediaType 视频资源的格式，如："mp4", "ts"
     * @param size      进行预缓存的大小（MB）
     * @return true 调用成功, false 调用失败
     */
    public static boolean doPrecache(String url, String mediaType, int size) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mediaType) || size <= 0) {
            return false;
        }
        // In test-close mode this reports success without starting any download.
        if (sTestClose) {
            return true;
        }

        // Only the media type is trimmed; the url is passed as given. Any nonzero native result
        // becomes false.
        int ret = DoPrecache(url, mediaType.trim(), size);
        return ret == 0;
    }

    private static native int DoPrecache(String url, String mediaType, int size);

    /**
     * 取消预缓存视频资源
     *
     * @param url 被缓存资源的播放地址(需与播放地址保持一致)
     * @return true 调用成功, false 调用失败
     */
    public static boolean cancelPrecache(String url) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Unlike doPrecache there is no test-close check here, so after the argument checks a
        // cancel always reaches native code.
        int ret = CancelPrecache(url);
        return ret == 0;
    }

    private static native int CancelPrecache(String url);

    /**
     * Out-parameter that native code fills; isCacheFinished and getFileAvailedSize read both
     * fields.
     */
    public static class CachedSize {
        // 本地已缓存大小
        public long cachedSize;
        // 资源总大小
        public long totalSize;
    }

    /**
     * 获取本地已有缓存的大小
     *
     * @param url       播放地址
     * @param mediaType 媒体格式
     * @param outSize   成功调取，便会把文件的信息输入到outSize对象中
     * @return 调取成功，返回true，以及数据填入outSize中；反之，则返回false
     */
    public static boolean getFileCachedSize(String url, String mediaType, CachedSize outSize) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // A null mediaType is forwarded as null and an empty one as empty. mediaType is optional
        // here, unlike in getFileAvailedSize.
        int ret = GetFileCachedSize(url, mediaType != null ? mediaType.trim() : null, outSize);
        return ret == 0;
    }

    private static native int GetFileCachedSize(String url, String mediaType, CachedSize outSize);

    /**
     * 是否缓存完成
     *
     * @param url       播放地址
     * @param mediaType 媒体格式(如果有同url多格式视频的情况，要指定mediaType，否则就不用传)
     * @return 如果缓存完成，返回true；反之，预缓存未开启或缓存未完成返回false
     */
    public static boolean isCacheFinished(String url, String mediaType) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }
        CachedSize cachedSize = new CachedSize();
        boolean getSizeRet = getFileCachedSize(url, mediaType, cachedSize);
        if (getSizeRet) {
            // totalSize must be positive, so a resource of unknown size (0 of 0) counts as
            // unfinished; 500 of 1000 gives false and 1000 of 1000 gives true.
            return cachedSize.totalSize > 0 && cachedSize.cachedSize == cachedSize.totalSize;
        }
        return false;
    }

    /*
     * 从 rate/MaxRate 对应的位置起，获取可用的缓存大小，并换算为同一比例尺（0～MaxRate）下的值
     * @return 换算后的值，失败返回 -1
     */
    public static int getFileAvailedSize(String url, String mediaType, int rate, int MaxRate) {
        if (!sInit) {
            return -1;
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mediaType)) {
            return -1;
        }

        // rate may exceed MaxRate; only a negative rate and a non-positive scale are rejected,
        // which also keeps the later scaling from dividing by zero.
        if (rate < 0 || MaxRate <= 0) {
            return -1;
        }

        CachedSize cachedSize = new CachedSize();
        boolean getSizeRet = getFileCachedSize(url, mediaType, cachedSize);
        // A failed query or a non-positive total returns -1 before any division by totalSize.
        if (!getSizeRet || cachedSize.totalSize <= 0) {
            return -1;
        }

        // The start position is totalSize scaled by rate/MaxRate, computed in long arithmetic:
        // with totalSize 1000, rate 30 and MaxRate 100, the native query starts at 300.
        long availedSize = GetFileAvailedSize(url, mediaType, cachedSize.totalSize * rate / MaxRate);
        if (availedSize > 0) {
            // Scales the answer back to the 0..MaxRate range: 200 available out of 1000 with
            // MaxRate 100 gives 20. A zero or negative native result returns 0, not -1.
            return (int) (MaxRate * availedSize / cachedSize.totalSize);
        }
        return 0;
    }

    private static native long GetFileAvailedSize(String url, String appId, long size);

    /************************高级持久化功能****************************/

    public interface CachePersistenceCallback {
        /**
         * 缓存开始
         *
         * @param url 流地址
         */
        void onStart(String url);

        /**
         * 缓存进度更新
         *
         * @param url  流地址
         * @param size 当前已经下载的大小（字节）
         * @param time 花费的时间（毫秒）
         * @param rate 平均下载速度（KB/S）
         */
        void onProgress(String url, long size, long time, double rate);

        /**
         * 缓存成功
         *
         * @param url 流地址
         */
        void onSuccess(String url);

        /**
         * 缓存失败
         *
         * @param url     流地址
         * @param errType 错误类型
         * @param msg     错误信息
         */
        void onFailed(String url, int errType, String msg);
    }


    /**
     * Wraps the app callback so that events raised by native code are delivered on the main thread
     * through a Handler on the main looper. With a null callback no Handler is created and every
     * event is dropped.
     */
    private static class CachePersistenceCallbackProxy implements CachePersistenceCallback {

        private Handler mHandler;

        private CachePersistenceCallback mCachePersistenceCallback;

        public CachePersistenceCallbackProxy(CachePersistenceCallback cachePersistenceCallback) {
            mCachePersistenceCallback = cachePersistenceCallback;
            if (mCachePersistenceCallback != null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
        }

        /**
         * Stops delivery: events that arrive afterwards are dropped, and runnables already posted
         * find the callback null and do nothing.
         */
        public void destroy() {
            mCachePersistenceCallback = null;
            mHandler = null;
        }

        @Override
        public void onStart(final String url) {
            if (mHandler == null || mCachePersistenceCallback == null) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside run because destroy may clear the callback between
                    // posting and running; the same holds for the other three events.
                    if (mCachePersistenceCallback != null) {
                        mCachePersistenceCallback.onStart(url);
                    }
                }
            });
        }

        @Override
        public void onProgress(final String url, final long size, final long time, final double rate) {
            if (mHandler == null || mCachePersistenceCallback == null) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCachePersistenceCallback != null) {
                        mCachePersistenceCallback.onProgress(url, size, time, rate);
                    }
                }
            });
        }

        @Override
        public void onSuccess(final String url) {
            if (mHandler == null || mCachePersistenceCallback == null) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCachePersistenceCallback != null) {
                        mCachePersistenceCallback.onSuccess(url);
                    }
                }
            });
        }

        @Override
        public void onFailed(final String url, final int errType, final String msg) {
            if (mHandler == null || mCachePersistenceCallback == null) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCachePersistenceCallback != null) {
                        mCachePersistenceCallback.onFailed(url, errType, msg);
                    }
                }
            });
        }
    }

    /**
     * Ignored before initialize. A non-null callback creates a proxy only when none exists; null
     * destroys the current proxy. The current proxy, possibly null, is then handed to native code.
     */
    public static void setCachePersistenceCallback(CachePersistenceCallback callback) {
        if (!sInit) {
            return;
        }
        if (callback != null) {
            if (sCachePersistenceCallback == null) {
                sCachePersistenceCallback = new CachePersistenceCallbackProxy(callback);
            }
        } else {
            if (sCachePersistenceCallback != null) {
                sCachePersistenceCallback.destroy();
                sCachePersistenceCallback = null;
            }
        }

        SetCachePersistenceCB(sCachePersistenceCallback);
    }

    private native static void SetCachePersistenceCB(CachePersistenceCallback callback);

    /**
     * 重新建立缓存持久化
     * 这时候，所有持久化的数据将从服务器重新获取
     *
     * @param url  流的地址
     * @param path 数据缓存路径（该路径必须是已经存在的目录）
     * @param name 缓存的流文件名（纯文件名，不包含路径）
     * @return 成功或失败
     */
    public static boolean rebuildPersistence(String url, String path, String name) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path) || TextUtils.isEmpty(name)) {
            return false;
        }
        // Flag 1 asks native code to discard existing data and rebuild from the server;
        // cachePersistence sends 0 to keep local data and fetch only the missing parts. The path
        // is trimmed but the name is not.
        int ret = CachePersistence(url, path.trim(), name, 1);
        return ret == 0;
    }

    /**
     * 继续建立缓存持久化，如果本地已经有缓存，将继续从服务器下载缺失部分
     *
     * @param url  流的地址
     * @param path 数据缓存路径（该路径必须是已经存在的目录）
     * @param name 缓存的流文件名（纯文件名，不包含路径）
     * @return 成功或失败
     */
    public static boolean cachePersistence(String url, String path, String name) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path) || TextUtils.isEmpty(name)) {
            return false;
        }
        int ret = CachePersistence(url, path.trim(), name, 0);
        return ret == 0;
    }

    private static native int CachePersistence(String url, String path, String name, int clear);

    /**
     * 删除/停止缓存
     * <p/>
     * 持久化缓存的删除，可将本地缓存文件删除
     *
     * @param url       流的地址
     * @param cacheFile 是否同时删除本地视频文件
     * @return 成功或失败
     */
    public static boolean cancelCachePersistence(String url, boolean cacheFile) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // true also asks native code to delete the local file, sent as 1; false is sent as 0.
        int ret = CancelCachePersistence(url, cacheFile ? 1 : 0);
        return ret == 0;
    }

    private static native int CancelCachePersistence(String url, int bDelFile);

    /**
     * 暂停/恢复缓存
     *
     * @param url 流的地址
     * @return 成功或失败
     */
    public static boolean pauseCachePersistence(String url) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Pause and resume share one native call, told apart by the flag: 1 pauses and 0 resumes.
        int ret = PauseCachePersistence(url, 1);
        return ret == 0;
    }

    public static boolean resumeCachePersistence(String url) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        int ret = PauseCachePersistence(url, 0);
        return ret == 0;
    }

    private static native int PauseCachePersistence(String url, int bPause);

    /**
     * 获取persistence的缓存大小
     *
     * @param url     持久化流的地址
     * @param outSize 缓存文件的信息
     */
    public static boolean getCachePersistenceSize(String url, CachedSize outSize) {
        // An empty media type reuses the ordinary cached-size query for persistence streams and is
        // forwarded as empty, not null.
        return getFileCachedSize(url, "", outSize);
    }

    /**
     * 是否缓存完成
     *
     * @param url 流的地址
     * @return 如果数据缓存完成，返回true；反之，返回false
     */
    public static boolean isCachePersistenceFinished(String url) {
        return isCacheFinished(url, "");
    }


    /************************网络控制****************************/

    /*
     *使能缓存
     */
    public static void enableCache(boolean enable) {
        if (!sInit) {
            return;
        }
        // Native code is called only when the value changes, so repeated calls with the same value
        // do nothing.
        if (sEnableCache == enable) {
            return;
        }
        sEnableCache = enable;
        EnableNetwork(sEnableCache ? 1 : 0);
    }


    /*
     *是否使能缓存
     */
    public static boolean isEnableCache() {
        if (!sInit) {
            return false;
        }
        return sEnableCache;
    }

    private static native void EnableNetwork(int enable);

    /*
     *使能预加载
     */
    public static void enablePrecacheInMobileNetwork(boolean enable) {
        if (!sInit) {
            return;
        }
        // The flag is stored and applied at once; on Wi-Fi it has no effect, because precaching
        // stays on there.
        sEnablePrecacheInMobileNetwork = enable;
        checkCurrentNetwork();
    }

    /*
     *当前的网络情况下，是否使能预加载
     */
    public static boolean isEnablePrecacheInMobileNetwork() {
        if (!sInit) {
            return false;
        }
        return sEnablePrecacheInMobileNetwork;
    }

    private static native void EnablePrecache(int enable);

    private static native void ClearDNSCache();

    /**
     * Wi-Fi always enables precaching; any other result, including no connection, follows
     * sEnablePrecacheInMobileNetwork. It needs sContext to be set and is called from initialize,
     * from enablePrecacheInMobileNetwork after init, and from the network listener.
     */
    private static void checkCurrentNetwork() {
        int networkType = NetworkStateMonitor.getNetworkType(sContext);
        if (networkType == NetworkStateMonitor.NETWORK_TYPE_WIFI) {
            EnablePrecache(1);
            if (sLogLevel != LOG_NONE) {
                Log.d(TAG, "enablePrecache network=wifi, enable=true");
            }
        } else {
            EnablePrecache(sEnablePrecacheInMobileNetwork ? 1 : 0);
            if (sLogLevel != LOG_NONE) {
                Log.d(TAG, "enablePrecache network=not wifi, enable=" + sEnablePrecacheInMobileNetwork);
            }
        }
    }

    /**
     * Registered by initialize; it remembers the last type it saw, so repeated broadcasts of the
     * same type do nothing.
     */
    private static NetworkStateMonitor.NetworkChangeListener mNetworkChangeListener = new NetworkStateMonitor.NetworkChangeListener() {

        private int mLastNetworkType = NetworkStateMonitor.NETWORK_TYPE_UNKNOWN;

        @Override
        public void onNetworkChange(int type) {
            if (sLogLevel != LOG_NONE) {
                Log.d(TAG, "onNetworkChange type=" + NetworkStateMonitor.getNetworkType(type));
            }
            if (mLastNetworkType != type) {
                // NetworkStateMonitor never sends UNKNOWN, so the first broadcast only replaces
                // the starting value; later switches, such as Wi-Fi to mobile or to disconnected,
                // also clear the native DNS cache before precaching is re-evaluated.
                if (mLastNetworkType != NetworkStateMonitor.NETWORK_TYPE_UNKNOWN) {
                    ClearDNSCache();
                }
                mLastNetworkType = type;
                checkCurrentNetwork();
            }
        }
    };
}
