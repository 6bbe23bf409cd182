/*
 * Chooses the header row layout for a VideoResInfo. Sponsored videos get the playing layout; all
 * others, and null, get the normal one. A view type other than the two known ones falls back to
 * the normal layout.
 */
package com.dalvavex.video.videodetails.beans;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.base.BaseListAdapter;
import com.dalvavex.video.datamanager.VideoResInfo;

public class DetailHeaderTypeProvider implements BaseListAdapter.ViewTypeSelector<VideoResInfo>{
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PLAYING = 1;

    @Override
    public int getLayoutId(int viewType) {
        if(viewType == TYPE_NORMAL)
            return R.layout.detail_list_header_item_normal;
        if(viewType == TYPE_PLAYING)
            return R.layout.detail_list_header_item_playing;
        return R.layout.detail_list_header_item_normal;
    }

    @Override
    public int getViewType(int i, VideoResInfo videoInfo) {
        if(null == videoInfo)
            return TYPE_NORMAL;
        if(videoInfo.isSponsored)
            return TYPE_PLAYING;
        return TYPE_NORMAL;
    }
}
