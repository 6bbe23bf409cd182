/*
 * Receives the outcome of a keyword request: an error or a JSON array, each tagged with its
 * keyword.
 */
package com.dalvavex.video.search.remind;

import com.dalvavex.video.base.network.HttpError;

import org.json.JSONArray;

/**
 * 搜索提醒
 */
public interface SearchRemindListener {
    void onError(String keyword, HttpError error);

    void onSuccess(String keyword, JSONArray jsonArray);
}
