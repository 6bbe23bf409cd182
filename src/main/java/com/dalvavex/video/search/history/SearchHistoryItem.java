package com.dalvavex.video.search.history;

/**
 * One row of the search history list: a keyword, or the "more" or "delete all" row.
 */
public class SearchHistoryItem {
    public String text;
    public int type = HistoryTypeResolver.TYPE_NORMAL;
    public boolean visible;

    public SearchHistoryItem(String text, boolean visible) {
        this.text = text;
        this.visible = visible;
    }

    public SearchHistoryItem(String text, int type, boolean visible) {
        this(text, visible);
        this.type = type;
    }
}
