package com.dalvavex.video.videodetails.beans;

import com.dalvavex.video.base.dataloader.DataItem;

import org.json.JSONObject;

/**
 * The load-more row after the related videos.
 */
public class LoadMoreBean extends DataItem {

    /**
     * A row of the page itself: nothing to read.
     */
    @Override
    public boolean parse(JSONObject json) {
        return true;
    }
}
