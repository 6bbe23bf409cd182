/*
 * Tells the shared list adapter that the author page has a single view type, 0, which is inflated
 * from media_publisher_item whatever the position or video.
 */
package com.dalvavex.video.mediapublisher;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.datamanager.VideoResInfo;

/**
 * Every video on the author page uses one row layout.
 */
public class MediaPublisherItemTypeProvider implements ItemTypeProvider<VideoResInfo> {

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType, which only ever returns 0.
        return 1;
    }

    @Override
    public int getLayoutId(int position, VideoResInfo data) {
        return R.layout.media_publisher_item;
    }

    @Override
    public int getItemViewType(int position, VideoResInfo data) {
        return 0;
    }
}
