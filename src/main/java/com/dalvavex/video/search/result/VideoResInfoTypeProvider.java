/*
 * Tells the shared adapter that search results have one view type, 0, inflated from
 * search_result_item for every row.
 */
package com.dalvavex.video.search.result;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.datamanager.VideoResInfo;

/**
 * Every search result uses one row layout.
 */
public class VideoResInfoTypeProvider implements ItemTypeProvider<VideoResInfo> {

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType, which only ever returns 0.
        return 1;
    }

    @Override
    public int getLayoutId(int position, VideoResInfo data) {
        return R.layout.search_result_item;
    }

    @Override
    public int getItemViewType(int position, VideoResInfo data) {
        return 0;
    }
}
