/*
 * Parses a block of recommended authors from the authorsListRecommend JSON array, and accepts the
 * block only when at least MIN_AUTHOR_COUNT of the entries parse.
 */
package com.dalvavex.video.video.bean;

import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.datamanager.MediaResInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 他人也关注.
 * 
 * @see #MIN_AUTHOR_COUNT
 */
public class RecommendAuthorsInfo extends DataItem {
    
    public final static int MIN_AUTHOR_COUNT = 3;

    public List<MediaResInfo> authors = new ArrayList<>(MIN_AUTHOR_COUNT);

    @Override
    public boolean parse(JSONObject data) {
        if (data == null) {
            return false;
        }
        JSONArray authorsJson = data.optJSONArray("authorsListRecommend");
        if (authorsJson == null || authorsJson.length() == 0) {
            return false;
        }

        // The list is cleared so that a repeat parse on the same object replaces the old authors
        // instead of appending to them.
        authors.clear();

        for (int i = 0; i < authorsJson.length(); i++) {
            JSONObject item = authorsJson.optJSONObject(i);
            if (item == null) {
                continue;
            }
            MediaResInfo author = new MediaResInfo();
            if (author.parse(item)) {
                this.authors.add(author);
            }
        }

        // Entries that are null or fail to parse are skipped. Five raw entries with three valid
        // ones pass, while two valid ones fail.
        return authors.size() >= MIN_AUTHOR_COUNT;
    }
}
