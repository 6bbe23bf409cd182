package com.dalvavex.video.ui.suggestlist;

import com.dalvavex.video.datamanager.VideoResInfo;

/**
 * A click on a row of a related-video list.
 */
public interface VideoItemClickListener {
    void onItemClick(VideoResInfo info, int position);
}
