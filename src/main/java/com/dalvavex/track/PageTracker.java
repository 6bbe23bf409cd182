package com.dalvavex.track;

import com.dalvavex.stat.StatReporter;

/**
 * Records each item shown on a page as a "page_show" stats event, with the item's url and the
 * query that tells where it came from (e.g. "&referer=relate") appended.
 */
public class PageTracker {

    public static void trackShow(String page, String url, String query) {
        StatReporter.onEvent(null, "page_show", page, url == null ? null : url + (query == null ? "" : query));
    }
}
