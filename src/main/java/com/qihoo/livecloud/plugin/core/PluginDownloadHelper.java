/*
 * Fetches, checks and unpacks plugin zips. Plugin folders live under files/plugin/<abi>/, and each
 * plugin's zip is kept beside its folder. An update config is fetched as JSON from a URL ending in
 * a URL-safe Base64 file name, and its ABI-specific entry is parsed into an UpdatePluginConfig.
 * The zip is then downloaded either with the built-in HttpClient or through a caller-supplied
 * download listener, checked by MD5 and extracted through temp files. Progress goes to a
 * PluginRunningListener on a 0–100 scale: downloading fills 0–95 and extraction moves from 95 to
 * at most 99, while isCancelled is polled during downloads.
 */
package com.qihoo.livecloud.plugin.core;

import android.text.TextUtils;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.plugin.base.network.HttpClient;
import com.qihoo.livecloud.plugin.base.network.HttpResponse;
import com.qihoo.livecloud.plugin.base.network.HttpUtils;
import com.qihoo.livecloud.plugin.base.network.request.InputStreamRequest;
import com.qihoo.livecloud.plugin.base.network.request.JsonRequest;
import com.qihoo.livecloud.plugin.base.utils.ThreadUtils;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.URLSafeBase64;
import com.qihoo.livecloud.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginDownloadHelper {

    /**
     * Content-Length bounds for the built-in download: a declared size of 1024 bytes or less, or
     * above 50 MiB, aborts before any file is touched, and an unknown length (-1) skips the check.
     */
    private static final int MIN_PLUGIN_SIZE = 1024;
    private static final int MAX_PLUGIN_SIZE = 1024 * 1024 * 50;
    /**
     * Downloading is scaled to end at 95; unzipPluginFile starts from this value and adds one per
     * extracted file.
     */
    private static final int PROGRESS_DOWNLOAD_MAX = 95;
    private static final int BUFFER_SIZE = 4096;

    /** 默认的插件安装路径，即宿主数据目录下的lib目录.
     * */
    public static String getDefaultPluginDir() {
        // The parent of the files dir is the app data dir, so normally the result is <data
        // dir>/lib. Example: if that parent is ".../Plugin/pkg/data/pkg", two steps up give
        // ".../Plugin/pkg" and the result is ".../Plugin/pkg/lib".
        String pluginPkgName = PluginConfig.getAppContext().getPackageName();
        File defaultPluginDir = PluginConfig.getAppContext().getFilesDir().getParentFile();
        String filePath = defaultPluginDir.getAbsolutePath();
        // 路径中包含"/Plugin/packagename/data/packagename"时，需要再向上退两级目录
        if (filePath.contains("/Plugin/" + pluginPkgName + "/data/" + pluginPkgName)) {
            defaultPluginDir = defaultPluginDir.getParentFile().getParentFile();
        }
        return new File(defaultPluginDir,"lib").getAbsolutePath();
    }

    private static String getPluginDir() {
        // Produces e.g. "<filesDir>/plugin/armeabi-v7a/" with a trailing separator, so callers
        // append names directly; the folder is created on every call.
        String directory = PluginConfig.getAppContext().getFilesDir().getAbsolutePath()
                + File.separator + "plugin"
                + File.separator + PluginAbiHelper.getCurrentAbi(PluginConfig.getAppContext())
                + File.separator;

        FileUtils.createDir(directory);
        return directory;
    }

    public static String getPluginDir(String pluginName) {
        // Creates the per-plugin folder as a side effect; because of this, deleteOldPlugin
        // normally finds the folder it is about to remove already existing.
        String directory = getPluginDir() + pluginName + File.separator;

        FileUtils.createDir(directory);
        return directory;
    }

    static String getPluginTmpPath(String pluginName) {
        // The zip sits beside the plugin folder, not inside it (e.g.
        // ".../armeabi-v7a/player.zip"), so deleting the folder leaves it and deleteTempPlugin
        // removes it separately.
        return getPluginDir() + pluginName + ".zip";
    }

    static String getPluginConfig(String plugin, String version) {
        // Example: plugin "player" and version "1.0" give "android_plugin_player_1.0.cfg", which
        // is Base64-encoded and appended to the config base URL.
        String fileName = String.format("android_plugin_%s_%s.cfg",
                plugin, version);
        String combineUrl = PluginConfig.URL_PLUGIN_CONFIG + URLSafeBase64.encodeToString(fileName);

        return combineUrl;
    }

    static JSONObject downloadUpdateConfig(String plugin, String pluginVersion) {
        JSONObject jsonObject = null;

        Map<String, String> params = new HashMap<>();
        params.put("plugin", plugin);
        params.put("plugin_version", pluginVersion);

        String url = getPluginConfig(plugin, pluginVersion);

        // The name and version are also sent as request parameters alongside the encoded file
        // name.
        url = HttpUtils.formatUrlByMethod(url, params);
        HttpResponse response = HttpClient.addRequestSync(new JsonRequest(url, null));
        // A missing response and a body that fails to parse both yield null, since jsonObject
        // stays null on a parse error; callers only need a null check.
        if (response == null) {
            return null;
        }

        try {
            jsonObject = new JSONObject(response.getString());
        } catch (Throwable e) {
            Logger.e("LiveCloudPlugin", "plugin config parse failed, e=" + e.getMessage());
        }

        return jsonObject;
    }

    static UpdatePluginConfig parseUpdateConfig(JSONObject jsonObject, String pluginName, String pluginVersion) {
        // Expects data → <abi> → url, md5 and a files array, with an optional rate that defaults
        // to 100. A missing key or a null jsonObject throws and yields null; a rate that is
        // present but not numeric becomes 0 through optInt.
        try {
            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
            JSONObject dataAbiJsonObject = dataJsonObject.getJSONObject(PluginAbiHelper.getCurrentAbi(PluginConfig.getAppContext()));

            String downloadUrl = dataAbiJsonObject.getString("url").trim();
            String downloadMd5 = dataAbiJsonObject.getString("md5");
            int rate = 100;
            if (dataAbiJsonObject.has("rate")) {
                rate = dataAbiJsonObject.optInt("rate");
            }

            List<String> libs = new ArrayList<>();
            // Empty or non-string items in files are skipped, so the list holds only non-empty
            // names.
            JSONArray jsonArray = dataAbiJsonObject.getJSONArray("files");
            for (int i = 0; i < jsonArray.length(); i++) {
                String lib = jsonArray.optString(i);
                if (!TextUtils.isEmpty(lib)) {
                    libs.add(lib);
                }
            }

            // The version stored is the one the caller asked for, not a value read from the JSON.
            return new UpdatePluginConfig(downloadUrl, downloadMd5, pluginVersion, rate, libs);
        } catch (Throwable ignored) {
            // do nothing
        }

        return null;
    }

    static boolean downloadPluginZip(File target, String url,
            ILiveCloudPlugin.PluginDownloadListener downloadListener, PluginRunningListener pluginListener) {
        // A null download listener selects the built-in HTTP download; otherwise the transfer is
        // handed to the listener on its own thread.
        if (downloadListener == null) {
            return downloadPluginZip(target, url, pluginListener);
        } else {
            return downloadPluginZipByCustom(target, url, downloadListener, pluginListener);
        }
    }

    private static boolean downloadPluginZip(File target, String url, PluginRunningListener runningListener) {
        FileOutputStream output = null;
        InputStream input = null;
        try {
            HttpResponse response = HttpClient.addRequestSync(new InputStreamRequest(url, null));
            if (response == null) {
                return false;
            }

            // 获取下载文件文件大小
            long fileSize = response.getContentLength();
            // Example: a declared length of 512 returns false and so does 60 MiB; 2 MiB proceeds.
            if (fileSize != -1 && (fileSize <= MIN_PLUGIN_SIZE || fileSize > MAX_PLUGIN_SIZE)) {
                return false;
            }

            // If deleting an existing target leaves it in place, the download is abandoned rather
            // than written over it.
            if (target.exists()) {
                target.delete();
                if (target.exists()) {
                    return false;
                }
            } else if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }

            target.createNewFile();

            output = new FileOutputStream(target);

            byte[] buffer = new byte[BUFFER_SIZE];
            long readSize;
            int downloadSize = 0;
            int progress;
            long lastProgressTime = 0;
            long currentTime;

            input = response.getByteStream();
            while ((readSize = input.read(buffer)) != -1) {
                // Cancellation is checked once per buffer; returning here leaves a partial file on
                // disk, though the finally block still closes both streams.
                if (runningListener.isCancelled()) {
                    return false;
                }

                output.write(buffer, 0, (int) readSize);
                downloadSize += readSize;

                // 距上次刷新超过250ms或下载完成时更新进度
                currentTime = System.currentTimeMillis();
                // Updates are throttled to roughly every 250 ms, and abs keeps a clock step
                // backwards from blocking them; the last chunk matches fileSize, so 95 is reported
                // at the end. Example: 100000 of 200000 bytes gives 95*100000/200000 = 47.
                if (Math.abs(currentTime - lastProgressTime) > 250
                        || fileSize == downloadSize) {
                    lastProgressTime = currentTime;
                    progress = calcDownloadProgress(fileSize, downloadSize);
                    runningListener.onProgress(progress);
                }
            }

            // With an unknown length calcDownloadProgress reports 1 throughout the download, so 95
            // is sent here once it finishes.
            if (fileSize == -1) {
                runningListener.onProgress(PROGRESS_DOWNLOAD_MAX);
            }

            output.flush();
        } catch (Exception e) {
            return false;
        } finally {
            close(input);
            close(output);
        }

        return true;
    }

    private static boolean downloadPluginZipByCustom(File target, String url,
            final ILiveCloudPlugin.PluginDownloadListener downloadListener, final PluginRunningListener runningListener) {

        // ret is a one-element array so the anonymous callback can write the result, and obj is
        // the monitor both threads use. DOWNLOAD_FAILED doubles as "no result yet" for the wait
        // loop below.
        final int DOWNLOAD_FAILED = -1;
        final int DOWNLOAD_SUCCESS = 0;
        final int DOWNLOAD_FAILED_BY_INTERNAL = 1;

        int error = DOWNLOAD_FAILED;
        final int[] ret = new int[1];
        ret[0] = error;
        final Object obj = new Object();
        final File file = target;

        Logger.d("LiveCloudPlugin",
                "(%s) plugin downloadPluginZipByCustom before call",
                ThreadUtils.getCurThreadName());
        // The custom listener runs on a new thread while the calling thread blocks below until a
        // callback reports a result or cancellation is seen.
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                Logger.d("LiveCloudPlugin",
                        "(%s) plugin downloadPluginZipByCustom start thread",
                        ThreadUtils.getCurThreadName());

                // A cancel before the thread starts its work skips the listener entirely; the
                // waiting side sees the same cancel on its first check.
                if (runningListener.isCancelled()) {
                    Logger.d("LiveCloudPlugin",
                            "(%s) plugin downloadPluginZipByCustom cancel thread",
                            ThreadUtils.getCurThreadName());
                    return;
                }

                downloadListener.onDownload(file, url, new ILiveCloudPlugin.PluginDownloadCallback() {
                    public boolean isCancelled() {
                        return runningListener.isCancelled();
                    }

                    public void onProgress(int progress) {
                        Logger.d("LiveCloudPlugin",
                                "(%s) plugin downloadPluginZipByCustom onProgress=%d",
                                ThreadUtils.getCurThreadName(), progress);
                        // Out-of-range values are clamped and then scaled to 0–95. Example: 150
                        // becomes 100 and reports 95; 50 reports 95*50/100 = 47.
                        if (progress < 0) {
                            progress = 0;
                        } else if (progress > 100) {
                            progress = 100;
                        }

                        runningListener.onProgress(PROGRESS_DOWNLOAD_MAX * progress / 100);
                        // This notify only wakes the waiter so it can re-check cancellation; ret
                        // stays at DOWNLOAD_FAILED, so it waits again.
                        synchronized (obj) {
                            obj.notify();
                        }
                    }

                    public void onSuccess() {
                        Logger.d("LiveCloudPlugin",
                                "(%s) plugin downloadPluginZipByCustom success",
                                ThreadUtils.getCurThreadName());
                        synchronized (obj) {
                            // The result is written while holding obj, so the waiter reads it only
                            // after it is set.
                            ret[0] = DOWNLOAD_SUCCESS;
                            obj.notify();
                        }
                    }

                    public void onFailed() {
                        Logger.d("LiveCloudPlugin",
                                "(%s) plugin downloadPluginZipByCustom failed",
                                ThreadUtils.getCurThreadName());
                        synchronized (obj) {
                            ret[0] = DOWNLOAD_FAILED_BY_INTERNAL;
                            obj.notify();
                        }
                    }
                });
            }
        });
        thread.start();

        Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom after call",
                ThreadUtils.getCurThreadName());

        synchronized (obj) {
            // The loop ends once a callback sets success or internal failure, or when cancelled.
            // wait has no timeout, so a cancel is noticed only before the first wait or after a
            // notify from a callback.
            while (ret[0] == DOWNLOAD_FAILED) {
                if (runningListener.isCancelled()) {
                    break;
                }
                Logger.d("LiveCloudPlugin",
                        "(%s) plugin downloadPluginZipByCustom before wait",
                        ThreadUtils.getCurThreadName());
                try {
                    obj.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.d("LiveCloudPlugin",
                        "(%s) plugin downloadPluginZipByCustom after wait",
                        ThreadUtils.getCurThreadName());
            }
        }

        Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom end ret="
                + ret[0], ThreadUtils.getCurThreadName());

        // A cancellation and an onFailed both return false.
        return ret[0] == DOWNLOAD_SUCCESS;
    }

    /**
     * Maps bytes to 0–95. An unknown or zero length gives 1; otherwise, for example, 500 of 1000
     * gives 95*500/1000 = 47 through long division.
     */
    private static int calcDownloadProgress(long max, long progress) {
        if (max <= 0) {
            return 1;
        }

        return (int) (PROGRESS_DOWNLOAD_MAX * progress / max);
    }

    private static void close(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void close(OutputStream output) {
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A null md5 or a failure reading the file is caught and gives false; hex case does not
     * matter.
     */
    static boolean checkFileMd5Same(String path, String md5) {
        boolean same = false;
        try {
            String curMd5 = MD5.encryptMD5(new File(path));

            same = md5.equalsIgnoreCase(curMd5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return same;
    }

    /**
     * Returns true when the folder is gone, or was already missing. If the path exists but is not
     * a directory, it returns false.
     */
    static boolean deleteOldPlugin(String plugin) {
        boolean deleted = false;
        String dir = getPluginDir(plugin);

        File file = new File(dir);
        if (file.exists()) {
            if (file.isDirectory()) {
                deleted = deleteRecursive(file);
            }
        } else {
            deleted = true;
        }

        return deleted;
    }

    /**
     * Removes children depth-first before the directory, since File.delete fails on a non-empty
     * directory. Only the outermost delete's result is returned.
     */
    private static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] queue = file.listFiles();
            for (File item : queue) {
                deleteRecursive(item);
            }
        }

        return file.delete();
    }

    /**
     * Reports 95 at once, then one more per extracted file, capped at 99. Example: three files
     * give 96, 97, 98. Relative paths of extracted files are appended to files, so the caller's
     * list grows.
     */
    static boolean unzipPluginFile(PluginRunningListener listener,
            String zipFilePath, String unzipPath, List<String> files) {
        int progress = PROGRESS_DOWNLOAD_MAX;
        listener.onProgress(progress);

        byte[] buffer = new byte[BUFFER_SIZE];
        String dir;
        InputStream fileInputStream = null;
        ZipInputStream zipInputStream = null;
        FileOutputStream fileOutputStream = null;

        File file = new File(zipFilePath);
        File unzipFile = new File(unzipPath);
        if (!unzipFile.exists()) {
            unzipFile.mkdirs();
        }

        try {
            fileInputStream = new FileInputStream(file);
            zipInputStream = new ZipInputStream(fileInputStream);

            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                // Entries with no name, containing "../", or resolving outside unzipPath are
                // skipped without error. unzipPath is joined by plain concatenation, so it needs a
                // trailing separator, which getPluginDir(String) provides.
                if (zipEntry.getName() == null || zipEntry.getName().contains("../")
                        || !isInsideDir(unzipFile, new File(unzipPath + zipEntry.getName()))) {
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }

                // 条目可能是目录，也可能是文件
                if (zipEntry.isDirectory()) {
                    file = new File(unzipPath + zipEntry.getName());
                    if (!file.exists()) {
                        Logger.d("LiveCloudPlugin", "unzip dir name is "
                                + unzipPath + zipEntry.getName());
                        file.mkdirs();
                    }
                } else {
                    // Each file is written to "<name>.tmp" and then renamed to its final name, so
                    // a half-written entry never appears under the real name. An existing file
                    // with the final name is deleted before the rename.
                    File tmpFile = new File(unzipPath + zipEntry.getName() + ".tmp");
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    fileOutputStream = new FileOutputStream(tmpFile.getAbsolutePath());

                    Logger.d("LiveCloudPlugin", "unzip file name is "
                            + unzipPath + zipEntry.getName());

                    int readSize;
                    while ((readSize = zipInputStream.read(buffer, 0,
                            BUFFER_SIZE)) != -1) {
                        fileOutputStream.write(buffer, 0, readSize);
                    }

                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // Clearing the reference leaves finally to close only a stream still open from
                    // an entry that failed midway.
                    fileOutputStream = null;

                    zipInputStream.closeEntry();

                    file = new File(unzipPath + zipEntry.getName());
                    if (file.exists()) {
                        file.delete();
                    }

                    if (tmpFile.renameTo(file)) {
                        // Records the path relative to unzipPath. Example: with "/x/player/" and
                        // entry "libs/a.so", "/x/player/libs/a.so" is cut down to "libs/a.so".
                        dir = file.getAbsolutePath().substring(unzipPath.length());
                        files.add(dir);
                    } else {
                        // A failed rename lands in the catch and returns false; files already
                        // extracted stay on disk and in the list.
                        throw new IOException("rename failed");
                    }

                    progress++;
                    if (progress < 100) {
                        listener.onProgress(progress);
                    } else {
                        listener.onProgress(99);
                    }
                }

                zipEntry = zipInputStream.getNextEntry();
            }
        } catch (Exception e) {
            Logger.e("LiveCloudPlugin", "Unzip player plugin file, " + e.getMessage());

            return false;
        } finally {
            close(fileInputStream);
            close(zipInputStream);
            close(fileOutputStream);
        }

        return true;
    }

    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        // Canonical paths resolve ".." and symlinks, and the trailing separator keeps a sibling
        // such as "/a/lib2" from counting as inside "/a/lib". The base directory itself does not
        // count as inside.
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator)
                ? basePath : basePath + File.separator);
    }

    /**
     * Two nulls count as equal and one null as different. Otherwise only files2 ⊆ files1 is
     * checked, without counting duplicates. Example: files1 [a,b,c] and files2 [a,b] give true;
     * swapped they give false.
     */
    static boolean checkZipFilesSame(List<String> files1, List<String> files2) {
        if (files1 == null && files2 == null) {
            return true;
        }

        if (files1 == null || files2 == null) {
            return false;
        }

        for (String str : files2) {
            if (files1.indexOf(str) < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * A missing zip counts as deleted. A directory at that path is left alone and yields false.
     */
    static boolean deleteTempPlugin(String plugin) {
        boolean deleted = false;
        String path = getPluginTmpPath(plugin);

        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                deleted = file.delete();
            }
        } else {
            deleted = true;
        }

        return deleted;
    }

    /**
     * Holds the parsed config for the current ABI: the download url, expected md5, requested
     * version, rate (100 when absent) and the non-empty file names listed for the zip.
     */
    static class UpdatePluginConfig {

        public String url;
        public String md5;
        public String version;
        public int rate;
        public List<String> files;

        public UpdatePluginConfig(String url, String md5, String version, int rate,
                List<String> files) {
            this.url = url;
            this.md5 = md5;
            this.version = version;
            this.rate = rate;
            this.files = files;
        }

    }

}
