/*
 * Turns a feed response into VideoResInfo items. Each public parse method is a thin wrapper that
 * fixes which labelling values go on the items, and getVideoCount reads the list size the server
 * reports.
 */
package com.dalvavex.video.datamanager.parser;

import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListParser {

    /**
     * Unset values default to a null tag, -1 for timelinePos, sortIndex and priority, and an empty
     * sourceTag. For example, parseVideosWithIndex(json, 97, 0) yields timelinePos 97, sortIndex
     * 0, sourceTag "" and priority -1.
     */
    public static List<VideoResInfo> parseVideos(JSONObject json) {
        return parseVideoList(json, null, -1, -1, "", -1);
    }

    public static List<VideoResInfo> parseVideosWithSource(JSONObject json, String tagLabel) {
        return parseVideoList(json, tagLabel, -1, -1, "", -1);
    }

    public static List<VideoResInfo> parseVideosWithIndex(JSONObject json, int typeCode, int subType) {
        return parseVideoList(json, null, typeCode, subType, "", -1);
    }

    public static List<VideoResInfo> parseVideosByTag(JSONObject json, String sourceTag) {
        return parseVideoList(json, null, -1, -1, sourceTag, -1);
    }

    /**
     * Here subType lands in priority, not sortIndex, which stays -1.
     */
    public static List<VideoResInfo> parseVideosWithSourceIndex(JSONObject json, String sourceTag, int subType) {
        return parseVideoList(json, null, -1, -1, sourceTag, subType);
    }

    /**
     * Returns null when json is missing, errno is neither 0 nor 200004 (last page), or no array is found. Otherwise it
     * returns a list, possibly empty, with every parsed item stamped with the given tag, timelinePos,
     * sortIndex, sourceTag and priority.
     */
    private static List<VideoResInfo> parseVideoList(JSONObject json, String tagLable, int typeCode, int subType, String sourceTag, int priority) {

        if (json == null || (0 != json.optInt("errno") && 200004 != json.optInt("errno"))) {
            return null;
        }

        // Two layouts are accepted. If "data" is an object, the array comes from its "videoList";
        // if "data" is itself an array, it is used directly; if it is neither, null is returned.
        JSONObject data = json.optJSONObject("data");
        JSONArray array = null;
        if (data == null) {
            array = json.optJSONArray("data");
            if (array == null) {
                return null;
            }
        }

        if (array == null) {
            array = data.optJSONArray("videoList");
        }
        if (array == null) {
            return null;
        }

        List<VideoResInfo> videos = new ArrayList<>();

        // Non-object entries and items whose parse fails are skipped without ending the loop.
        for (int i = 0; i < array.length(); i++) {
            JSONObject json1 = array.optJSONObject(i);

            if (json1 == null) {
                continue;
            }
            VideoResInfo info = new VideoResInfo();
            if (info.parse(json1)) {
                info.tagLabel = tagLable;
                info.timelinePos = typeCode;
                info.sortIndex = subType;
                info.sourceTag = sourceTag;
                info.priority = priority;
                videos.add(info);
            }
        }

        return videos;
    }

    public static int getVideoCount (JSONObject json) {
        // Returns 0 when json, data or listNum is missing; errno is not checked.
        if (json == null) {
            return 0;
        }

        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return 0;
        }

        return data.optInt("listNum");
    }

}
