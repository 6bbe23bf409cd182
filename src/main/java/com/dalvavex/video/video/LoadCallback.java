package com.dalvavex.video.video;

/**
 * Network results of a list's data loader.
 */
public interface LoadCallback {
    void onDataLoaded();

    void onRefreshFailed(int statusCode);

    /**
     * The request was dropped because the feed was still loading.
     */
    void onSkipLoad();
}
