/*
 * Stand-in for the ad SDK's entry point (com.ak.android ad SDK, not available here). It shows
 * no paid ads: its loaders read plain ads from the app's server stand-in
 * (GET <server>/ads?space=<ad-space id>&num=<n>), and the ads send their show, click and close
 * reports only there (GET <server>/ads/report?space=..&ad=..&event=show|click|close). The server
 * is SERVER, which the JVM's HTTP proxy setting (http.proxyHost/http.proxyPort) leads to the
 * app's server stand-in.
 */
package com.ak.android.shell;

import android.content.Context;
import android.util.Log;

import com.ak.android.engine.download.ApkListener;
import com.ak.android.engine.nav.NativeAdLoaderListener;
import com.ak.android.engine.navbase.AdSpace;
import com.ak.android.engine.navbase.NativeAdLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AKAD {
    private static final String TAG = "AKAD";
    private static final String SERVER = "http://ad.video.example";
    private static final ExecutorService worker = Executors.newCachedThreadPool();
    private static boolean logEnabled;
    private static volatile ApkListener apkListener;

    public static void initSdk(Context context, boolean debug, boolean log) {
        logEnabled = log;
    }

    public static NativeAdLoader getNativeAdLoader(Context context, NativeAdLoaderListener listener, AdSpace[] spaces) {
        return new NativeAdLoader(context, listener, spaces);
    }

    /** Receives the progress of the app downloads that app ads start when clicked. */
    public static void setApkListener(ApkListener listener) {
        apkListener = listener;
    }

    public static ApkListener getApkListener() {
        return apkListener;
    }

    public static void execute(Runnable task) {
        worker.execute(task);
    }

    /** Opens a full url, or a path ("/...") on the server. */
    public static HttpURLConnection open(String url) throws IOException {
        if (url.startsWith("/")) {
            url = SERVER + url;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return conn;
    }

    /** The body of a 2xx answer as UTF-8 text. */
    public static String get(String url) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public static void log(String msg, Throwable t) {
        if (logEnabled) {
            Log.w(TAG, msg, t);
        }
    }
}
