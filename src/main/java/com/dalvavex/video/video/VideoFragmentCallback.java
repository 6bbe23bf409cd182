package com.dalvavex.video.video;

import com.dalvavex.video.datamanager.VideoResInfo;

/**
 * A page holding videos that is told when one of them changed or was lost.
 */
public interface VideoFragmentCallback {
    void onVideoUpdated(VideoResInfo videoInfo);
}
