/*
 * Stand-in for the ad SDK's app-download listener (com.ak.android ad SDK, not available here).
 * The stand-in's NativeAd calls it while it downloads an app ad's APK; register it with
 * AKAD.setApkListener.
 */
package com.ak.android.engine.download;

public interface ApkListener {
    void onApkDownloadStart(String appName);

    void onApkDownloadProgress(String appName, int progress);

    void onApkDownloadCompleted(String appName);

    void onApkDownloadFailed(String appName);

    void onApkDownloadCanceled(String appName);

    void onApkDownloadPaused(String appName);

    void onApkDownloadContinued(String appName);

    void onApkInstallCompleted(String appName, String path);
}
