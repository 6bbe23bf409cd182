/*
 * Receives one FeedLoader outcome per finished load: cache shown, network loaded, or a failure
 * code.
 */
package com.dalvavex.video.datamanager.parser;

/**
 * 视频列表的回调
 */
public interface FeedListener {
    void onLocalLoaded();
    void onLoaded();
    void onError(int errorCode);
}
