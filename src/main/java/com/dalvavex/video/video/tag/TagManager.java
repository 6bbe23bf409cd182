package com.dalvavex.video.video.tag;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Badges by a video's tag type: the type the server sends is the badge's word, shown on the theme
 * colour.
 */
public class TagManager {

    private static final String TAG_COLOR = "#d33d3e";

    private static final TagManager INSTANCE = new TagManager();

    private final Map<String, TagInfo> tags = new HashMap<>();

    public static TagManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null for a video without a tag.
     */
    public synchronized TagInfo getTag(String tagType) {
        if (TextUtils.isEmpty(tagType)) {
            return null;
        }
        TagInfo tag = tags.get(tagType);
        if (tag == null) {
            tag = new TagInfo(tagType, TAG_COLOR);
            tags.put(tagType, tag);
        }
        return tag;
    }
}
