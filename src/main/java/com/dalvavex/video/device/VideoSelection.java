package com.dalvavex.video.device;

import android.text.TextUtils;

import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Ids of the videos the user was given: the channel list's (primary) and the related lists'
 * (secondary). The next request takes them, as "listids" and "relatedids", so the server can leave
 * them out.
 */
public class VideoSelection {

    private static final Set<String> primaryIds = new LinkedHashSet<>();
    private static final Set<String> secondaryIds = new LinkedHashSet<>();

    public static void selectPrimary(VideoResInfo info) {
        add(primaryIds, info);
    }

    public static void setPrimaryList(List<VideoResInfo> list) {
        setList(primaryIds, list);
    }

    public static String takePrimaryIds() {
        return take(primaryIds);
    }

    public static void selectSecondary(VideoResInfo info) {
        add(secondaryIds, info);
    }

    public static void setSecondaryList(List<VideoResInfo> list) {
        setList(secondaryIds, list);
    }

    public static String takeSecondaryIds() {
        return take(secondaryIds);
    }

    private static void add(Set<String> ids, VideoResInfo info) {
        if (info != null && !TextUtils.isEmpty(info.videoId)) {
            synchronized (ids) {
                ids.add(info.videoId);
            }
        }
    }

    private static void setList(Set<String> ids, List<VideoResInfo> list) {
        synchronized (ids) {
            ids.clear();
        }
        if (list != null) {
            for (VideoResInfo info : list) {
                add(ids, info);
            }
        }
    }

    /**
     * Comma-joined ids, "" when there are none; the set is emptied.
     */
    private static String take(Set<String> ids) {
        synchronized (ids) {
            String joined = TextUtils.join(",", ids);
            ids.clear();
            return joined;
        }
    }
}
