package com.dalvavex.video.videodetails.beans;

import com.dalvavex.video.base.dataloader.DataItem;

import org.json.JSONObject;

/**
 * The comment input row that opens the comment section.
 */
public class CommentInputBean extends DataItem {

    /**
     * A row of the page itself: nothing to read.
     */
    @Override
    public boolean parse(JSONObject json) {
        return true;
    }
}
