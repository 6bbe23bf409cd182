package com.dalvavex.video.video;

/**
 * A channel page the pager adapter can show, hide and refresh.
 */
public interface RefreshableVideoList {
    void setListVisible(boolean visible);

    void refresh();
}
