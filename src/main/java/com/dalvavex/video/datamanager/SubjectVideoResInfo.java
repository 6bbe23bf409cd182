/*
 * Parses a special-topic entry into the VideoResInfo fields the list shows, reusing the topic id
 * as videoId. Missing keys become empty strings or position 0; only a null object fails.
 */
package com.dalvavex.video.datamanager;

import org.json.JSONObject;

/**
 * 视频列表中的专题项 (接口 data.specialList 中的一项)
 */
public class SubjectVideoResInfo extends VideoResInfo {

    public String subjectId;

    public String subjectUrl;

    /**
     * 在列表中插入的位置
     */
    public int position;

    @Override
    public boolean parse(JSONObject data) {
        if (data == null) {
            return false;
        }
        subjectId = data.optString("id");
        videoId = subjectId;
        title = data.optString("title");
        description = data.optString("description");
        coverUrl = data.optString("cover");
        subjectUrl = data.optString("url");
        position = data.optInt("position");
        return true;
    }
}
