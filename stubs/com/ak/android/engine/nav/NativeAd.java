/*
 * Stand-in for the ad SDK's native ad (com.ak.android ad SDK, not available here): one plain ad
 * read from the app's server stand-in, shaped
 * {"id", "action_type" (1 = app download, else page link), "link",
 *  "content": {"title", "logo", "contentimg" or "imgs": [{"url"}], "desc", "video", "duration"},
 *  "app_info": {"app_pkg", "app_name", "key", "down_url"}}.
 * Show, click and close go as reports to that server only. A click opens the link, or for an app
 * ad downloads down_url into the cache, telling AKAD's ApkListener its progress on the main thread.
 */
package com.ak.android.engine.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.ak.android.engine.download.ApkListener;
import com.ak.android.shell.AKAD;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class NativeAd {
    private static final int STATUS_DOWNLOADING = 1;
    private static final int STATUS_INSTALL = 3;
    private static final int STATUS_FAILED = 4;

    private final String spaceId;
    private final JSONObject ad;
    private volatile int appStatus;

    public NativeAd(String spaceId, JSONObject ad) {
        this.spaceId = spaceId;
        this.ad = ad;
    }

    public JSONObject getContent() {
        return ad.optJSONObject("content");
    }

    public int getActionType() {
        return ad.optInt("action_type");
    }

    public JSONObject getAPPInfo() {
        return ad.optJSONObject("app_info");
    }

    /** 0 not downloaded, 1 downloading, 3 downloaded (install), 4 failed. */
    public int getAPPStatus() {
        return appStatus;
    }

    public void onAdShowed(View view) {
        report("show");
    }

    public void onAdClosed() {
        report("close");
    }

    public void onAdClick(Activity activity, View view) {
        report("click");
        if (getActionType() == 1 && getAPPInfo() != null) {
            download(activity.getApplicationContext(), getAPPInfo());
        } else if (!TextUtils.isEmpty(ad.optString("link"))) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.optString("link"))));
        }
    }

    private void report(final String event) {
        AKAD.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AKAD.get("/ads/report?space=" + Uri.encode(spaceId) + "&ad=" + Uri.encode(ad.optString("id"))
                            + "&event=" + event);
                } catch (Exception e) {
                    AKAD.log("report " + event, e);
                }
            }
        });
    }

    private synchronized void download(final Context context, JSONObject app) {
        final String url = app.optString("down_url");
        final String name = app.optString("app_name");
        if (appStatus == STATUS_DOWNLOADING || appStatus == STATUS_INSTALL || TextUtils.isEmpty(url)) {
            return;
        }
        appStatus = STATUS_DOWNLOADING;
        final File file = new File(context.getCacheDir(), "ak_apk/" + Uri.encode(app.optString("app_pkg", name)) + ".apk");
        AKAD.execute(new Runnable() {
            @Override
            public void run() {
                tell("start", name, 0);
                try {
                    HttpURLConnection conn = AKAD.open(url);
                    long total = conn.getContentLength();
                    file.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int percent = 0;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0 && done * 100 / total > percent) {
                            percent = (int) (done * 100 / total);
                            tell("progress", name, percent);
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    appStatus = STATUS_INSTALL;
                    tell("completed", name, 100);
                } catch (Exception e) {
                    AKAD.log("download " + url, e);
                    appStatus = STATUS_FAILED;
                    tell("failed", name, -1);
                }
            }
        });
    }

    /** Tells AKAD's ApkListener on the main thread, where the app updates its views from it. */
    private static void tell(final String event, final String name, final int percent) {
        final ApkListener listener = AKAD.getApkListener();
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case "start": listener.onApkDownloadStart(name); break;
                    case "progress": listener.onApkDownloadProgress(name, percent); break;
                    case "completed": listener.onApkDownloadCompleted(name); break;
                    default: listener.onApkDownloadFailed(name);
                }
            }
        });
    }
}
