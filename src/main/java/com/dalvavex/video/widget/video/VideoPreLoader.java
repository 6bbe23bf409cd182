/*
 * Starts precaching a video's stream through LocalServer before playback, capped at
 * PRECACHE_LIMIT. When the info already has a URL it precaches at once. Otherwise it requests the
 * play URL, applies the JSON response to the same VideoResInfo and then runs a PreCacheRunnable
 * registered under the video id. cancelPreload and clearCache remove that registration, so a
 * response arriving afterwards starts no precache. preload and cancelPreload both return early
 * when the network is down.
 */
package com.dalvavex.video.widget.video;

import android.text.TextUtils;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.net.NetUtils;
import com.dalvavex.video.api.UrlBuilder;
import com.dalvavex.video.base.network.HttpClient2;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResponseListener;
import com.dalvavex.video.base.network.request.JsonObjectRequest;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.player.LocalServerManager;
import com.dalvavex.video.video.bean.VideoUrlFetcher;

import java.util.HashMap;

import net.renrira.videocloud.LocalServer;

import org.json.JSONObject;

public class VideoPreLoader {
    private static final String TAG = "VideoPreLoader";
    private static final int PRECACHE_LIMIT = 800;
    /**
     * Pending fetch tasks keyed by videoId. A second request for the same id replaces the earlier
     * task, and whichever response arrives first consumes it, so the other response precaches
     * nothing.
     */
    private static final HashMap<String, PreCacheRunnable> preCacheTasks = new HashMap<>();

    public static void preload(VideoResInfo vi) {
        if (!NetUtils.isNetworkConnected()) return;
        if (vi != null && !TextUtils.isEmpty(vi.videoId)) {
            String url = vi.getUrl();
            if (TextUtils.isEmpty(url)) {
                requestAndPreload(vi);
            } else {
                if (LocalServerManager.isInitialized()) {
                    Logger2.debug(TAG, "doPreCache id = " + vi.videoId);
                    LocalServer.doPrecache(vi.getUrlHash(), url, PRECACHE_LIMIT);
                }
            }
        }
    }

    public static void cancelPreload(VideoResInfo vi) {
        // Offline, this returns before removing the pending task, so a response that still arrives
        // later can precache.
        if (!NetUtils.isNetworkConnected()) return;
        if (vi != null && vi.videoId != null) {
            synchronized (preCacheTasks) {
                preCacheTasks.remove(vi.videoId);
            }
            Logger2.debug(TAG, "cancelPrecache id = " + vi.videoId);
            if (LocalServerManager.isInitialized()) {
                LocalServer.cancelPrecache(vi.getUrlHash());
            }
        }
    }

    private static void requestAndPreload(VideoResInfo vi) {
        String url = UrlBuilder.getPlayUrl(vi.videoId, vi.rank,
                vi.postfix, "0", null);
        PreCacheRunnable task = new PreCacheRunnable();
        synchronized (preCacheTasks) {
            preCacheTasks.put(vi.videoId, task);
        }
        JsonObjectRequest request = new JsonObjectRequest(url, "VideoPreLoader", new ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                VideoUrlFetcher.applyResponse(vi, jsonObject);
                // The task is taken out of the map under the lock, so of a concurrent cancel and
                // this response only one gets it. The precache then runs inside the response
                // callback.
                PreCacheRunnable task;
                synchronized (preCacheTasks) {
                    task = preCacheTasks.remove(vi.videoId);
                }
                if (task != null) {
                    task.setVideoInfo(vi);
                    task.run();
                }
            }

            @Override
            public void onError(HttpError httpError) {
                // A failed request only unregisters the task; nothing is precached.
                synchronized (preCacheTasks) {
                    preCacheTasks.remove(vi.videoId);
                }
            }
        });
        request.setShouldCache(true);
        request.setRetryOnFailure(true);
        request.setGzipEnabled(true);
        HttpClient2.send(request, true);
    }

    private static class PreCacheRunnable implements Runnable {
        VideoResInfo videoInfo;

        public void setVideoInfo(VideoResInfo vi) {
            this.videoInfo = vi;
        }

        @Override
        public void run() {
            // An empty URL after the response is applied skips precaching, as does a local server
            // that is not initialized.
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.videoId)
                    && !TextUtils.isEmpty(videoInfo.getUrl())) {
                if (LocalServerManager.isInitialized()) {
                    Logger2.debug(TAG, "PreCacheRunnable doPreCache id = " + videoInfo.videoId);
                    String url = videoInfo.getUrl();
                    LocalServer.doPrecache(videoInfo.getUrlHash(), url, PRECACHE_LIMIT);
                }
            }
        }
    }

    /**
     * Only forgets pending tasks; precaches already handed to LocalServer are not cancelled here.
     */
    public static void clearCache() {
        synchronized (preCacheTasks) {
            preCacheTasks.clear();
        }
    }
}
