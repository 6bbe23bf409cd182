package com.dalvavex.video.topic;

import com.dalvavex.video.datamanager.category.CategoryInfo;

import org.json.JSONObject;

/**
 * Reads the topic of a topic detail response, found at data.topicInfo (as data.videoInfo and
 * data.authorInfo hold a video and an author).
 */
public class TopicParser {

    /**
     * Null when the response holds no topic.
     */
    public static CategoryInfo.Topic parse(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        JSONObject topicJson = data == null ? null : data.optJSONObject("topicInfo");
        if (topicJson == null) {
            return null;
        }
        CategoryInfo.Topic topic = new CategoryInfo.Topic();
        return topic.parse(topicJson) ? topic : null;
    }
}
