package com.dalvavex.video.income.download;

/**
 * Told by ApkDownloadManager of each download event of an app ad. status: 1 downloading,
 * 2 paused, 3 downloaded, 4 failed, 5 canceled, 6 installed; progress is a percentage, or -1.
 */
public interface ApkDownloadListener {
    void onApkStatusChanged(String appName, int status, int progress);
}
