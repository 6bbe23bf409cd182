/*
 * Callbacks that VideoSuggestList sends for pull-refresh, bottom load-more and video row taps.
 */
package com.dalvavex.video.ui.suggestlist;

import com.dalvavex.video.datamanager.VideoResInfo;

public interface VideoSuggestListener {
    void onRefresh();
    void onLoadMore();
    void onVideoClick(VideoResInfo info);
}
