/*
 * Opens the share page for a saved recording or screenshot file and then asks the media scanner to
 * index that file. Both public methods return without doing anything when the context is null, the
 * path is empty or no file exists at the path. They differ only in the label they pass to
 * VideoNavigator.sharePlayerView and in its fifth argument.
 */
package com.dalvavex.video.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.navigation.VideoNavigator;

import java.io.File;

/**
 * 打开分享页面并通知媒体库扫描文件
 */
public class ShareMediaHelper {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;

    /**
     * 文件存在时打开分享页面，并通知媒体库扫描该文件
     */
    public static void saveVideoFile(Context context, VideoResInfo videoInfo, String filePath, String label, String refer, boolean isLandscape) {
        // A null context or an empty path returns silently, so no page opens and nothing is
        // scanned.
        if (!(null != context && !TextUtils.isEmpty(filePath))) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        // The share page is requested before the scan broadcast is sent.
        VideoNavigator.sharePlayerView(context, videoInfo, label, refer, false, filePath, isLandscape);
        scanMediaFile(context, filePath);
    }

    /**
     * 同上，标签为空
     */
    public static void saveVideoFileUntitled(Context context, VideoResInfo videoInfo, String filePath, String refer, boolean isLandscape) {
        if (!(null != context && !TextUtils.isEmpty(filePath))) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        // The label is the empty string here and the fifth argument is true, where saveVideoFile
        // passes false.
        VideoNavigator.sharePlayerView(context, videoInfo, "", refer, true, filePath, isLandscape);
        scanMediaFile(context, filePath);
    }

    /**
     * KitKat 及以上扫描单个文件，否则重新扫描整个外部存储
     */
    private static void scanMediaFile(Context context, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.parse("file://" + filePath));
            context.sendBroadcast(scanIntent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
}
