/*
 * Turns a channel-list response into CategoryInfo objects from data.channelList.online, keeping
 * only entries whose parse succeeds. A missing level or a non-zero errno yields null, while an
 * array with nothing usable yields an empty list.
 */
package com.dalvavex.video.datamanager.category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListParser {

    public static List<CategoryInfo> parseCategories(JSONObject json) {

        // optInt gives 0 for a missing "errno", so a response without that key passes this check.
        if (json == null || 0 != json.optInt("errno")) {
            return null;
        }

        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }

        JSONObject categories = data.optJSONObject("channelList");
        if (categories == null) {
            return null;
        }

        JSONArray array = categories.optJSONArray("online");
        if (array == null) {
            return null;
        }
        List<CategoryInfo> categories2 = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject json1 = array.optJSONObject(i);
            if (json1 == null) {
                continue;
            }
            CategoryInfo info = new CategoryInfo();
            // Non-object entries and type-1 categories, whose parse returns false, are left out.
            if (info.parse(json1)) {
                categories2.add(info);
            }
        }

        return categories2;
    }
}
