/*
 * Sets up and tears down the LocalServer cache used for playback. initLocalServer gives it a cache
 * folder under external storage, the id from DeviceInfo.getImei2 and the business id. It raises
 * the log level in debug builds, sizes the cache from free storage, and only then marks the server
 * initialized. destroyLocalServer clears the flag before destroying the server, and the flag is
 * read and written under the class lock.
 */
package com.dalvavex.video.player;

import android.os.Environment;

import com.dalvavex.app.AppUtils;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.StorageUtils;
import com.qihoo.livecloud.utils.FileUtils;

import java.io.File;

import net.renrira.videocloud.LocalServer;
import net.renrira.videocloud.LocalServerPlugin;

public class LocalServerManager
{
    public static final String CHANNEL_ID = "YOUR_CHANNEL_ID";

    public static final String BUSINESS_ID = "YOUR_BUSINESS_ID";
    /**
     * Computed once, when the class is loaded, from the installed app's own version code.
     */
    public static final String APP_VERSION = String.valueOf(
            AppUtils.getVersionCode(AppContextHolder.getContext(), AppContextHolder.getContext().getPackageName()));

    private static boolean initialized = false;

    // 获取缓存路径
    public static String getCachePath()
    {
        final String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The folder is created on every call before its path is returned, and that path ends with
        // a separator.
        final String cachePath = sdPath + File.separator + "samplevideo"
                + File.separator + "LocalServerCache" + File.separator;
        FileUtils.createDir(cachePath);
        return cachePath;
    }

    public static void initLocalServer()
    {
        LocalServerPlugin.getInstance().setDefaultPluginInstalled(false);
        String imei2 = DeviceInfo.getImei2(AppContextHolder.getContext());
        LocalServer.initialize(AppContextHolder.getContext(), getCachePath(), imei2, BUSINESS_ID, null);
        if( Logger2.isDebug() )
        {
            LocalServer.setLogLevel(4);
        }
        LocalServer.setCacheSize(computeCacheSize());
        setInitialized(true);
    }

    // 选择local server cache空间大小,系统剩余空间的一半，最大200
    public static int computeCacheSize()
    {
        final long sdFreeSize = StorageUtils.getAvailableSize() / 1024L / 1024L;
        // This is half of the free amount, and the branches below bound it to 1..200. For example,
        // 300 free gives 150, 1000 free gives 200, and 1 free gives 0, which is raised to 1.
        int cacheSize = (int) (sdFreeSize / 2L);

        // 返回最终值
        if( sdFreeSize > 400L )
        {
            Logger2.print("PlayerConst", "sdFreeSize = " + sdFreeSize + ", cacheSize = " + 200);
            return 200;
        }
        else if( cacheSize <= 0 )
        {
            cacheSize = 1;
        }
        Logger2.print("PlayerConst", "sdFreeSize = " + sdFreeSize + ", cacheSize = " + cacheSize);
        return cacheSize;
    }

    public static void destroyLocalServer()
    {
        setInitialized(false);
        LocalServer.destroy();
    }

    public static synchronized void setInitialized(boolean initialized)
    {
        LocalServerManager.initialized = initialized;
    }

    public static synchronized boolean isInitialized()
    {
        return initialized;
    }
}
