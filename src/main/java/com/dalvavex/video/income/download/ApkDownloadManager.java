/*
 * Receives APK download events from the ad SDK and passes them on to registered
 * ApkDownloadListener objects as an app name, a NativeAdInfo status code and a progress value. The
 * single instance installs its SDK callback when it is created, so events reach listeners only
 * after getInstance has run once. Listeners can be added, removed and notified from different
 * threads, which is why the set is synchronized and notification walks a copy.
 */
package com.dalvavex.video.income.download;

import com.ak.android.engine.download.ApkListener;
import com.ak.android.shell.AKAD;
import com.dalvavex.video.income.NativeAdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ApkDownloadManager {
    /**
     * Set semantics: a listener added twice is held once, and one remove takes it out.
     */
    private Set<ApkDownloadListener> listeners = Collections.synchronizedSet(new HashSet<>());

    /**
     * Holder idiom: the instance and its SDK registration are created on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static ApkDownloadManager INSTANCE = new ApkDownloadManager();
    }

    private ApkDownloadManager() {
        AKAD.setApkListener(apkListener);
    }

    public static ApkDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addListener(ApkDownloadListener apkListener) {
        listeners.add(apkListener);
    }

    public void removeListener(ApkDownloadListener apkListener) {
        listeners.remove(apkListener);
    }

    // status: 1 downloading, 2 paused, 3 downloaded, 4 failed, 5 canceled, 6 installed
    private ApkListener apkListener = new ApkListener() {
        @Override
        public void onApkDownloadStart(String appName) {
            notifyListeners(appName, NativeAdInfo.STATUS_DOWNLOADING, 0);
        }

        @Override
        public void onApkDownloadProgress(String appName, int progress) {
            notifyListeners(appName, NativeAdInfo.STATUS_DOWNLOADING, progress);
        }

        @Override
        public void onApkDownloadCompleted(String appName) {
            notifyListeners(appName, NativeAdInfo.STATUS_INSTALL, 100);
        }

        @Override
        public void onApkDownloadFailed(String appName) {
            notifyListeners(appName, NativeAdInfo.STATUS_DOWNLOAD_FAILED, -1);
        }

        @Override
        public void onApkDownloadCanceled(String appName) {
            notifyListeners(appName, NativeAdInfo.STATUS_CANCELLED, -1);
        }

        @Override
        public void onApkDownloadPaused(String appName) {
            notifyListeners(appName, NativeAdInfo.STATUS_PAUSED, -1);
        }

        @Override
        public void onApkDownloadContinued(String appName) {
            notifyListeners(appName, NativeAdInfo.STATUS_DOWNLOADING, -1);
        }

        @Override
        public void onApkInstallCompleted(String appName, String path) {
            notifyListeners(appName, NativeAdInfo.STATUS_OPEN_APP, 100);
        }
    };

    private void notifyListeners(String appName, int status, int progress) {
        if (listeners.isEmpty()) {
            return;
        }
        // Iterates over a snapshot, so a listener may add or remove itself inside
        // onApkStatusChanged without disturbing the loop.
        Iterator<ApkDownloadListener> iterator = new ArrayList<>(listeners).iterator();

        ApkDownloadListener listener = null;
        while (iterator.hasNext()) {
            listener = iterator.next();

            if (listener != null) {
                listener.onApkStatusChanged(appName, status, progress);
            }
        }
    }
}
