/*
 * Turns the "specialList" array of a feed response into SubjectVideoResInfo items, keeping only
 * entries whose parse succeeds. A non-zero errno or a missing data object or array yields null.
 */
package com.dalvavex.video.datamanager.parser;

import com.dalvavex.video.datamanager.SubjectVideoResInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectResParser {

    public static List<SubjectVideoResInfo> parseSubjects(JSONObject json) {
        return parseSubjects(json, -1, -1);
    }

    public static List<SubjectVideoResInfo> parseSubjects(JSONObject json, int typeCode, int subType) {

        // Unlike VideoListParser, this rejects errno 200004, so FeedLoader keeps its old subjects
        // on such a reply.
        if (json == null || 0 != json.optInt("errno")) {
            return null;
        }

        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }

        JSONArray array = data.optJSONArray("specialList");
        if (array == null) {
            return null;
        }

        List<SubjectVideoResInfo> subjects = new ArrayList<>();

        // An empty array gives an empty list, not null; FeedLoader treats both alike.
        for (int i = 0; i < array.length(); i++) {
            JSONObject json1 = array.optJSONObject(i);

            if (json1 == null) {
                continue;
            }
            SubjectVideoResInfo info = new SubjectVideoResInfo();
            if (info.parse(json1)) {
                // typeCode goes into timelinePos and subType into sortIndex. The one-argument overload
                // passes -1 for both.
                info.timelinePos = typeCode;
                info.sortIndex = subType;
                subjects.add(info);
            }
        }

        return subjects;
    }
}
