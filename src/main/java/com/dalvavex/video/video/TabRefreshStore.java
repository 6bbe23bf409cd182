package com.dalvavex.video.video;

import com.dalvavex.utils.SharedPrefs;

/**
 * Remembers the tab whose list was refreshed last.
 */
public class TabRefreshStore {

    public static void save(String tabName) {
        SharedPrefs.putString("last_refreshed_tab", tabName);
    }
}
