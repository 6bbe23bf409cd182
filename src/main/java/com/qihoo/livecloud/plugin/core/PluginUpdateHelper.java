/*
 * Installs, updates, loads and removes plugins by name. checkInstallOrUpdatePlugin downloads and
 * checks a zip at a temp path, replaces the plugin directory, and records the version and file
 * list in preferences only at the end. isPluginInstalled trusts that record while every listed
 * file exists. loadPlugin and removePlugin also keep an in-memory set of loaded names. Nothing is
 * read or recorded until PluginConfig.init supplies a Context.
 */
package com.qihoo.livecloud.plugin.core;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.utils.PreferencesUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 插件的安装、更新、加载与删除。已安装插件的版本与文件列表存在偏好设置里，
 * 默认插件与已加载的状态只在本进程内。
 */
public class PluginUpdateHelper {

    private static final String TAG = "LiveCloudPlugin";

    private static final String PREFERENCES_NAME = "livecloud_plugin";
    /**
     * Keys are the plugin name plus a suffix, so plugin "abc" uses "abc_version" and "abc_files".
     */
    private static final String KEY_VERSION = "_version";
    private static final String KEY_FILES = "_files";
    private static final String FILES_SEPARATOR = ",";

    private static final Set<String> sDefaultInstalled = new HashSet<>();
    /**
     * Like sDefaultInstalled, this set is only touched while the class lock is held.
     */
    private static final Set<String> sLoaded = new HashSet<>();

    public static synchronized void setDefaultPluginInstalled(String plugin, boolean installed) {
        if (installed) {
            sDefaultInstalled.add(plugin);
        } else {
            sDefaultInstalled.remove(plugin);
        }
    }

    public static synchronized boolean isDefaultPluginInstalled(String plugin) {
        return sDefaultInstalled.contains(plugin);
    }

    /**
     * 有安装记录，且记录的文件都在插件目录里。
     */
    public static boolean isPluginInstalled(String plugin) {
        PreferencesUtils preferences = getPreferences();
        // A missing Context, or a null or empty recorded version, means not installed, whatever is
        // on disk.
        if (preferences == null || TextUtils.isEmpty(preferences.getString(plugin + KEY_VERSION))) {
            return false;
        }
        String dir = PluginDownloadHelper.getPluginDir(plugin);
        for (String file : getFiles(preferences, plugin)) {
            // An empty file list passes this loop, so a recorded version alone counts; a directory
            // with a listed file's name does not count.
            if (!new File(dir, file).isFile()) {
                return false;
            }
        }
        return true;
    }

    public static String getPluginVersion(String plugin) {
        PreferencesUtils preferences = getPreferences();
        return preferences == null ? null : preferences.getString(plugin + KEY_VERSION);
    }

    /**
     * 把插件目录加入本应用的原生库搜索路径。
     */
    public static int loadPlugin(String plugin) {
        if (!isPluginInstalled(plugin)) {
            return ILiveCloudPlugin.ERROR_NOT_INSTALL;
        }
        try {
            // Any Throwable from the helper becomes ERROR_PLUGIN_LOAD_FAILED and leaves the plugin
            // unmarked.
            PluginNativeHelper.addNativeDirectory(PluginConfig.getAppContext(), PluginDownloadHelper.getPluginDir(plugin));
        } catch (Throwable e) {
            Logger.e(TAG, "(" + plugin + ") loadPlugin failed, e=" + e);
            return ILiveCloudPlugin.ERROR_PLUGIN_LOAD_FAILED;
        }
        synchronized (PluginUpdateHelper.class) {
            sLoaded.add(plugin);
        }
        return ILiveCloudPlugin.ERROR_SUCCESS;
    }

    public static synchronized boolean isPluginLoaded(String plugin) {
        return sLoaded.contains(plugin);
    }

    public static int removePlugin(String plugin) {
        if (!PluginDownloadHelper.deleteOldPlugin(plugin)) {
            return ILiveCloudPlugin.ERROR_PLUGIN_DELETE_FAILED;
        }
        clearPluginConfig(plugin);
        synchronized (PluginUpdateHelper.class) {
            // The mark is removed only after the files and the record are gone; a failed delete
            // keeps it.
            sLoaded.remove(plugin);
        }
        return ILiveCloudPlugin.ERROR_SUCCESS;
    }

    public static void clearPluginConfig(String plugin) {
        PreferencesUtils preferences = getPreferences();
        if (preferences != null) {
            preferences.putString(plugin + KEY_VERSION, null);
            preferences.putString(plugin + KEY_FILES, null);
        }
    }

    /**
     * 下载配置，已是该版本时不再下载；否则下载插件包、校验 MD5、解压到插件目录并核对文件列表。
     *
     * @return ILiveCloudPlugin 的 ERROR_* 结果码
     */
    public static int checkInstallOrUpdatePlugin(String plugin, String version,
                                                 ILiveCloudPlugin.PluginDownloadListener downloadListener,
                                                 PluginRunningListener runningListener) {
        // Cancellation is checked here once. After that it is seen only inside the download and
        // unzip helpers and after a failed download.
        if (runningListener.isCancelled()) {
            return ILiveCloudPlugin.ERROR_CANCEL;
        }
        JSONObject json = PluginDownloadHelper.downloadUpdateConfig(plugin, version);
        if (json == null) {
            return ILiveCloudPlugin.ERROR_CONFIG_DOWNLOAD_FAILED;
        }
        PluginDownloadHelper.UpdatePluginConfig config = PluginDownloadHelper.parseUpdateConfig(json, plugin, version);
        if (config == null) {
            return ILiveCloudPlugin.ERROR_CONFIG_PARSE_FAILED;
        }
        // Returns early when the config version matches the recorded one, ignoring case, and the
        // files exist; a null recorded version never matches.
        if (config.version.equalsIgnoreCase(getPluginVersion(plugin)) && isPluginInstalled(plugin)) {
            runningListener.onProgress(100);
            return ILiveCloudPlugin.ERROR_SUCCESS;
        }

        String tmpPath = PluginDownloadHelper.getPluginTmpPath(plugin);
        // The zip is saved to a temp path, so a failed or cancelled download leaves the installed
        // plugin untouched.
        if (!PluginDownloadHelper.downloadPluginZip(new File(tmpPath), config.url, downloadListener, runningListener)) {
            PluginDownloadHelper.deleteTempPlugin(plugin);
            // A failure counts as a cancel if the listener reports cancelled at this moment.
            return runningListener.isCancelled() ? ILiveCloudPlugin.ERROR_CANCEL : ILiveCloudPlugin.ERROR_ZIP_DOWNLOAD_FAILED;
        }
        if (!PluginDownloadHelper.checkFileMd5Same(tmpPath, config.md5)) {
            PluginDownloadHelper.deleteTempPlugin(plugin);
            return ILiveCloudPlugin.ERROR_ZIP_MD5_DISMATCH;
        }
        // Past this point the old files and record are gone, so any later failure leaves the
        // plugin uninstalled until a new install succeeds.
        if (!PluginDownloadHelper.deleteOldPlugin(plugin)) {
            PluginDownloadHelper.deleteTempPlugin(plugin);
            return ILiveCloudPlugin.ERROR_PLUGIN_DELETE_FAILED;
        }
        clearPluginConfig(plugin);

        List<String> files = new ArrayList<>();
        boolean unzipped = PluginDownloadHelper.unzipPluginFile(runningListener, tmpPath,
                PluginDownloadHelper.getPluginDir(plugin), files);
        // The temp zip is deleted whether the unzip worked or not.
        PluginDownloadHelper.deleteTempPlugin(plugin);
        if (!unzipped) {
            return ILiveCloudPlugin.ERROR_ZIP_UNZIP_FAILED;
        }
        // A mismatch leaves the extracted files on disk without a record, so isPluginInstalled
        // reports false.
        if (!PluginDownloadHelper.checkZipFilesSame(files, config.files)) {
            return ILiveCloudPlugin.ERROR_ZIP_FILE_DISMATCH;
        }

        // The record is written last, and the version key, which isPluginInstalled checks first,
        // is written after the file list. Without a Context nothing is stored, but success is
        // still returned.
        PreferencesUtils preferences = getPreferences();
        if (preferences != null) {
            preferences.putString(plugin + KEY_FILES, TextUtils.join(FILES_SEPARATOR, config.files));
            preferences.putString(plugin + KEY_VERSION, config.version);
        }
        runningListener.onProgress(100);
        return ILiveCloudPlugin.ERROR_SUCCESS;
    }

    private static List<String> getFiles(PreferencesUtils preferences, String plugin) {
        String files = preferences.getString(plugin + KEY_FILES);
        if (TextUtils.isEmpty(files)) {
            return new ArrayList<>();
        }
        return Arrays.asList(files.split(FILES_SEPARATOR));
    }

    /**
     * PluginConfig 还没有 Context 时为 null。
     */
    private static PreferencesUtils getPreferences() {
        Context context = PluginConfig.getAppContext();
        return context == null ? null : new PreferencesUtils(context, PREFERENCES_NAME);
    }
}
