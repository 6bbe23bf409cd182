package com.dalvavex.video.videodetails.beans;

import com.dalvavex.video.base.dataloader.DataItem;

import org.json.JSONObject;

/**
 * The row shown when a video has no comments.
 */
public class CommentPlaceholderBean extends DataItem {

    /**
     * A row of the page itself: nothing to read.
     */
    @Override
    public boolean parse(JSONObject json) {
        return true;
    }
}
