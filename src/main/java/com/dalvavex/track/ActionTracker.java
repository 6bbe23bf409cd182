package com.dalvavex.track;

import com.dalvavex.stat.StatReporter;

/**
 * Records each user action on a video (play, auto play, ...) with the page, category and source
 * it came from, as an "action" stats event.
 */
public class ActionTracker {

    public static void onAction(String action, String page, String category, String source) {
        StatReporter.onEvent(null, "action", action, page, category, source);
    }
}
