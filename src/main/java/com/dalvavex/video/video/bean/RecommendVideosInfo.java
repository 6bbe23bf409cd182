/*
 * Parses recommended videos from the videoListRecommend JSON array, and accepts the block only
 * when at least MIN_VIDEO_COUNT of the entries parse.
 */
package com.dalvavex.video.video.bean;

import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大家也爱看的视频数据.
 * 
 * @see #MIN_VIDEO_COUNT
 */
public class RecommendVideosInfo extends DataItem {
    
    public final static int MIN_VIDEO_COUNT = 2;
    
    public List<VideoResInfo> videos = new ArrayList<>(MIN_VIDEO_COUNT);

    @Override
    public boolean parse(JSONObject data) {
        if (data == null) {
            return false;
        }
        
        JSONArray videoJson = data.optJSONArray("videoListRecommend");
        // A missing or empty array fails at once, before the list is cleared, so any earlier
        // contents stay.
        if (videoJson == null || videoJson.length() == 0) {
            return false;
        }

        videos.clear();

        for (int i = 0; i < videoJson.length(); i++) {
            JSONObject item = videoJson.optJSONObject(i);

            if (item == null) {
                continue;
            }
            VideoResInfo info = new VideoResInfo();
            if (info.parse(item)) {
                videos.add(info);
            }
        }
        // With the minimum of two, an array of three where one entry is not an object still
        // passes.
        return videos.size() >= MIN_VIDEO_COUNT;
    }

}
