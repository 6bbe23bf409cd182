/*
 * Parses the hot-word card from a whole list response: card text from data.hotWord, and words from
 * data.hotWords, each parsed by the nested HotWord with color defaults. Parsing sets only server
 * fields; selected, clicked, outState and pageNum keep their defaults for other code to change.
 */
package com.dalvavex.video.datamanager.hotword;

import com.dalvavex.video.base.dataloader.DataItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表响应中的兴趣词卡片: data.hotWord 为服务器返回的 hotword 字段, data.hotWords 为词列表
 */
public class HotWordInfo extends DataItem {

    public String hotWord;

    public List<HotWord> words = new ArrayList<>();

    /**
     * 解析整个列表响应; 没有 data 时返回 false
     */
    @Override
    public boolean parse(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data == null) {
            return false;
        }
        hotWord = data.optString("hotWord");
        // Clears earlier words, so parsing twice into the same object replaces rather than
        // appends.
        words.clear();
        JSONArray array = data.optJSONArray("hotWords");
        for (int i = 0; array != null && i < array.length(); i++) {
            HotWord word = new HotWord();
            // optJSONObject returns null for non-object entries, and those are skipped; for
            // example, [{...}, 5] keeps one word.
            if (word.parse(array.optJSONObject(i))) {
                words.add(word);
            }
        }
        return true;
    }

    public static class HotWord extends DataItem {
        public String word;
        public String textColor;
        public String bgColor;
        public String clickedTextColor;
        public String clickedBgColor;
        public boolean selected;
        public boolean clicked;
        /**
         * -1 表示未标记为不感兴趣
         */
        public int outState = -1;
        public int pageNum;

        @Override
        public boolean parse(JSONObject json) {
            if (json == null) {
                return false;
            }
            word = json.optString("word");
            // Missing color keys fall back to fixed hex colors, and a missing word becomes empty
            // text.
            textColor = json.optString("textColor", "#333333");
            bgColor = json.optString("bgColor", "#f2f2f2");
            clickedTextColor = json.optString("clickedTextColor", "#ffffff");
            clickedBgColor = json.optString("clickedBgColor", "#ff6a00");
            return true;
        }
    }
}
