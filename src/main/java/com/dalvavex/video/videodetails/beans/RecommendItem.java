package com.dalvavex.video.videodetails.beans;

import com.dalvavex.video.base.dataloader.DataItem;

import org.json.JSONObject;

/**
 * A recommendation row; its click reaches DetailsListener.onMoreClick.
 */
public class RecommendItem extends DataItem {

    /**
     * A row of the page itself: nothing to read.
     */
    @Override
    public boolean parse(JSONObject json) {
        return true;
    }
}
