package com.dalvavex.video.video.bean;

import com.dalvavex.video.base.dataloader.DataItem;

import org.json.JSONObject;

/**
 * The "last refreshed at" row put between new and already shown videos.
 */
public class RefreshTitleInfo extends DataItem {

    public long timestamp;

    public RefreshTitleInfo(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean parse(JSONObject data) {
        return false;
    }
}
