package com.dalvavex.video.videodetails.ui.fragment;

import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos opened on the details page, oldest first. The last entry is the video now shown.
 */
public class VideoResHistory {
    private static final List<VideoResInfo> history = new ArrayList<VideoResInfo>();

    public static synchronized void push(VideoResInfo info) {
        if (info != null) {
            history.add(info);
        }
    }

    /**
     * Drops the current video and returns the one before it, which becomes current. Null when
     * there is none.
     */
    public static synchronized VideoResInfo pop() {
        if (!hasPrevious()) {
            return null;
        }
        history.remove(history.size() - 1);
        return history.get(history.size() - 1);
    }

    public static synchronized boolean hasPrevious() {
        return history.size() > 1;
    }

    public static synchronized void clear() {
        history.clear();
    }
}
