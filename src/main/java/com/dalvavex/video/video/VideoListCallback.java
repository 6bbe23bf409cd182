package com.dalvavex.video.video;

/**
 * Calls the home page makes on a channel's list.
 */
public interface VideoListCallback {
    void onChannelRefresh(boolean isRefresh);

    void onHomeBack();

    int getCategoryId();
}
