package com.dalvavex.video.videodetails.beans;

import org.json.JSONObject;

/**
 * Paging state of a topic detail response: the page the returned videos belong to.
 */
public class TopicBean {
    public int pageNum;

    /**
     * Returns null when json or its "data" is missing. pageNum is read from data.pageNum.
     */
    public static TopicBean parse(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        TopicBean bean = new TopicBean();
        bean.pageNum = data.optInt("pageNum", 0);
        return bean;
    }
}
