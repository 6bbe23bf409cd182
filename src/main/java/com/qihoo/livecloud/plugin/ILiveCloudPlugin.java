package com.qihoo.livecloud.plugin;

import java.io.File;

/**
 * 插件安装、更新与加载的结果码，以及自定义下载的接口。
 */
public interface ILiveCloudPlugin {

    int ERROR_UNKNOWN = -1; // 未知错误
    int ERROR_SUCCESS = 0;
    int ERROR_CANCEL = 1;
    int ERROR_NOT_INSTALL = 2; // 插件未安装
    int ERROR_NO_SPACES = 3; // 空间不足
    int ERROR_CONFIG_DOWNLOAD_FAILED = 4; // 配置文件下载失败
    int ERROR_CONFIG_PARSE_FAILED = 5; // 配置文件解析失败
    int ERROR_ZIP_DOWNLOAD_FAILED = 6; // 插件下载失败
    int ERROR_ZIP_MD5_DISMATCH = 7; // 插件MD5不一致
    int ERROR_ZIP_UNZIP_FAILED = 8; // 插件解压失败
    int ERROR_ZIP_FILE_DISMATCH = 9; // 插件文件内容不一致
    int ERROR_PLUGIN_DELETE_FAILED = 10; // 插件文件删除失败
    int ERROR_PLUGIN_LOAD_FAILED = 11; // 插件加载失败
    int ERROR_INSTALL_RUNNING = 12; // 安装操作正在运行

    interface PluginDownloadCallback {
        boolean isCancelled();

        void onProgress(int progress);

        void onSuccess();

        void onFailed();
    }

    interface PluginDownloadListener {
        /**
         * @param targetPath 下载后文件的目标路径
         * @param downloadUrl 下载地址
         * @param downloadCallback 下载回调，需要通知下载情况
         */
        void onDownload(File targetPath, String downloadUrl, PluginDownloadCallback downloadCallback);
    }
}
