package net.renrira.videocloud;

import android.content.Context;

import java.io.File;

import net.renrira.videocloud.localserver.plugin.LocalServerPluginHelper;

/**
 * Singleton front for LocalServerPluginHelper; every method only delegates, so behaviour and
 * threading are the helper's.
 */
public class LocalServerPlugin {

    /**
     * These codes are not final, so they cannot be switch case labels; ERROR_NO_CLASS is the only
     * constant.
     */
    public static int ERROR_UNKNOWN = -1; // 未知错误
    public static int ERROR_SUCCESS = 0;

    public static int ERROR_CANCEL = 1;

    public static int ERROR_NOT_INSTALL = 2; // 插件未安装
    public static final int ERROR_NO_CLASS = -2;
    public static int ERROR_NO_SPACES = 3; // 空间不足

    public static int ERROR_CONFIG_DOWNLOAD_FAILED  = 4; // 配置文件下载失败
    public static int ERROR_CONFIG_PARSE_FAILED     = 5; // 配置文件解析失败
    public static int ERROR_ZIP_DOWNLOAD_FAILED     = 6; // 插件下载失败
    public static int ERROR_ZIP_MD5_DISMATCH        = 7; // 插件MD5不一致
    public static int ERROR_ZIP_UNZIP_FAILED        = 8; // 插件解压失败
    public static int ERROR_ZIP_FILE_DISMATCH       = 9; // 插件文件内容不一致
    public static int ERROR_PLUGIN_DELETE_FAILED    = 10; // 插件文件删除失败
    public static int ERROR_PLUGIN_LOAD_FAILED      = 11; // 插件加载失败

    public static int ERROR_INSTALL_RUNNING = 12; // 安装操作正在运行


    private LocalServerPluginHelper mPluginHelper;

    protected LocalServerPlugin() {
        // Calling LocalServer.getVersion initializes LocalServer, which loads the native library.
        // The helper receives the "localserver" name and that version.
        mPluginHelper = new LocalServerPluginHelper("localserver", LocalServer.getVersion());
    }

    private static LocalServerPlugin sInstance = null;
    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized LocalServerPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new LocalServerPlugin();
        }
        return sInstance;
    }

    /**
     * 设置默认插件已经安装好了
     */
    public void setDefaultPluginInstalled(boolean success) {
        mPluginHelper.setDefaultPluginInstalled(success);
    }

    /**
     * 是否有默认插件
     */
    public boolean isDefaultPluginInstalled() {
        return mPluginHelper.isDefaultPluginInstalled();
    }

    /**
     * 是否安装了插件
     */
    public boolean isPluginInstalled() {
        return mPluginHelper.isPluginInstalled();
    }

    /**
     * 插件是否有效
     */
    public boolean isPluginValid() {
        // While this is false, LocalServer.initialize returns false.
        return mPluginHelper.isPluginValid();
    }

    /**
     * 加载插件
     * @return 加载的具体状态, 当 ERROR_SUCCESS==返回值 ,或者 isPluginLoaded 方法返回true 的时候表示插件被成功加载
     * 其他状态,表示未载入插件
     * ERROR_NOT_INSTALL 表示当前没有某个版本插件
     * ERROR_UNKNOWN 表示本地没有插件,默认插件遗失等情况
     * ERROR_INSTALL_RUNNING 表示有启动更新等处理,当前不可以加载插件
     */
    public  int loadPlugin() {
        return mPluginHelper.loadPlugin();
    }

    /**
     * 插件是否被加载
     */
    public boolean isPluginLoaded() {
        return mPluginHelper.isPluginLoaded();
    }

    /**
     * 检查并卸载旧版本插件
     */
    public void checkUninstallPlugin() {
        mPluginHelper.checkUninstallPlugin();
    }

    public static interface PluginDownloadCallback {
        void onProgress(int progress);
        void onSuccess();
        void onFailed();
        boolean isCancelled();
    }

    public static interface PluginDownloadListener {
        /**
         * @param targetPath 下载后,文件的目标目录,文件名由 downloadCallback 指定
         * @param downloadUrl 下载地址
         * @param downloadCallback 下载回调,需要通知下载情况
         */
        void onDownload(File targetPath, String downloadUrl, PluginDownloadCallback downloadCallback);
    }

    public interface PluginCallback {
        /**
         * 一次的安装或更新过程总，被调用过一次后，不会再被调用，无论成功失败都会调用
         * @param ctx 当前的全局上下文
         */
        void onStart(Context ctx);

        /**
         * @param ctx 当前的全局上下文
         * @param progress 0 ~ 100
         */
        void onProgress(Context ctx, int progress);

        /**
         * @param ctx 当前的上下文
         * @param result 是否成功
         * @param statCode 如果失败，返回具体的错误码，其他时候返回 ERROR_SUCCESS
         */
        void onComplete(Context ctx, boolean result, int statCode);

        /**
         * @param ctx 当前的上下文
         */
        void onCancel(Context ctx);
    }

    /**
     * 安装或者更新插件，不启动后台服务
     * 同一时候，只能有一个下载正在执行，如果有正在执行的，调用此方法将返回
     * ERROR_INSTALL_RUNNING，直到上次的调用完成
     *
     * @param ctx 不为空
     * @param callback PluginCallback, 不关心状态可以不处理
     * @return 调用状态, ERROR_SUCCESS 处理成功
     */
    public int checkInstallOrUpdatePlugin(final Context ctx, final PluginCallback callback) {
        // Passes a null listener, which the three-argument form documents as using the default
        // download.
        return checkInstallOrUpdatePlugin(ctx, null, callback);
    }

    /**
     * 安装或者更新插件，不启动后台服务
     * 同一时候，只能有一个下载正在执行，如果有正在执行的，调用此方法将返回
     * ERROR_INSTALL_RUNNING，直到上次的调用完成
     *
     * @param ctx 不为空
     * @param listener 下载监听,如果使用默认下载的,传入 null 即可
     * @param callback PluginCallback, 不关心状态可以不处理
     * @return 调用状态, ERROR_SUCCESS 处理成功
     */
    public int checkInstallOrUpdatePlugin(final Context ctx, final PluginDownloadListener listener, final PluginCallback callback) {
        return mPluginHelper.checkInstallOrUpdatePlugin(ctx, listener, callback);
    }

    /**
     * 取消安装或者升级
     * 已经完成不起作用
     */
    public void cancelInstallOrUpdatePlugin() {
       mPluginHelper.cancelInstallOrUpdatePlugin();
    }

    /**
     * 启动后台服务，用于安装或更新
     */
    public void backgroundInstallOrUpdatePlugin() {
        mPluginHelper.backgroundInstallOrUpdatePlugin();
    }

    /**
     * 删除所有版本插件
     */
    public int removePlugin() {
        return mPluginHelper.removePlugin();
    }
}
