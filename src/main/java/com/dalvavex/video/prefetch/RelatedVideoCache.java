/*
 * Prefetches related videos over the network and hands them out one at a time. prefetchIfEmpty
 * starts a NetDataLoader request only when the id has nothing queued. The parsed JSON is turned
 * into VideoResInfo items on a background executor and appended to the id's list, where takeVideo
 * and peekVideo read them. Every access to the map locks on it, since appends arrive from the
 * executor while callers read from their own threads.
 */
package com.dalvavex.video.prefetch;

import android.text.TextUtils;

import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.video.api.UrlBuilder;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.parser.VideoListParser;
import com.dalvavex.video.device.VideoSelection;
import com.dalvavex.video.videodetails.request.RelatedVideoRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide cache of related videos, keyed by the video id passed to prefetchIfEmpty. Each key
 * maps to a queue consumed from the front.
 */
public class RelatedVideoCache {

    private final HashMap<String, ArrayList<VideoResInfo>> videoLists = new HashMap<>();

    private RelatedVideoCache() {}

    private static final RelatedVideoCache instance = new RelatedVideoCache();

    public static RelatedVideoCache getInstance() {
        return instance;
    }

    /**
     * Removes and returns the front item, or returns null for an empty id or when nothing is
     * queued. peekVideo returns the same item without removing it.
     */
    public VideoResInfo takeVideo(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }

        synchronized (videoLists) {
            ArrayList<VideoResInfo> list = videoLists.get(videoId);
            if (list == null || list.size() == 0) {
                return null;
            }
            return list.remove(0);
        }

    }

    public VideoResInfo peekVideo(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        synchronized (videoLists) {
            ArrayList<VideoResInfo> list = videoLists.get(videoId);
            if (list == null || list.size() == 0) {
                return null;
            }
            return list.get(0);
        }
    }

    /**
     * New items go after any existing ones, so earlier unread items stay in front.
     */
    private void appendVideos(String videoId, List<VideoResInfo> newVideoList) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }

        synchronized (videoLists) {
            ArrayList<VideoResInfo> list = videoLists.get(videoId);
            if (list == null) {
                list = new ArrayList<>();
            }

            list.addAll(newVideoList);
            videoLists.put(videoId, list);
        }
    }

    public void prefetchIfEmpty(final String videoId, final String postfix) {
        synchronized (videoLists) {
            ArrayList<VideoResInfo> list = videoLists.get(videoId);
            // A request is issued only for a missing or emptied list; an id with items left is not
            // refreshed.
            if (list == null || list.size() == 0) {
                requestRelated(videoId, postfix);
            }
        }
    }

    private void requestRelated(final String videoId, final String postfix) {
        final RelatedVideoRequest request = new RelatedVideoRequest(UrlBuilder.getRelatedVideosUrl(
                videoId, "0", postfix,
                VideoSelection.takeSecondaryIds(), null
        ));
        NetDataLoader loader = new NetDataLoader(request) {
            @Override
            protected void onDataParsed(final JSONObject json, int source) {
                // Parse off the loader's thread, then cache the results
                BackgroundExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The parser receives "&referer=relate" along with the JSON.
                        List<VideoResInfo> videos = VideoListParser.parseVideosWithSource(json, "&referer=relate");
                        appendVideos(videoId, videos);
                    }
                });
            }

            @Override
            protected void onError(int error) {

            }

            @Override
            public boolean isEmpty() {
                return true;
            }
        };

        loader.setCacheEnabled(true);
        loader.setPaged(true);
        loader.loadData();
    }

}
