package com.dalvavex.video.video;

import com.dalvavex.utils.SharedPrefs;

/**
 * Time of the last refresh that brought videos, per tab.
 */
public class TabTimeStore {

    public static long getLastRefreshTime(String tabName, long defValue) {
        return SharedPrefs.getLong("tab_last_refresh_time_" + tabName, defValue);
    }

    public static void setLastRefreshTime(String tabName, long time) {
        SharedPrefs.putLong("tab_last_refresh_time_" + tabName, time);
    }
}
