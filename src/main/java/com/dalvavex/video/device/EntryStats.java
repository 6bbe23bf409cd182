package com.dalvavex.video.device;

import com.dalvavex.config.AppPrefs;

/**
 * Counts the starts of the video module and keeps the time of the first one, where the build-info
 * dialog (SearchHelper) reads them.
 */
public class EntryStats {

    public static void recordEntry() {
        AppPrefs.putInt(AppPrefs.PREFS_FILE_NAME, AppPrefs.KEY_ENTRY_ACTIVITY_COUNT,
                AppPrefs.getInt(AppPrefs.PREFS_FILE_NAME, AppPrefs.KEY_ENTRY_ACTIVITY_COUNT, 0) + 1);
        if (!AppPrefs.hasKey(AppPrefs.PREFS_FILE_NAME, AppPrefs.KEY_ENTRY_ACTIVITY_TIME)) {
            AppPrefs.putLong(AppPrefs.PREFS_FILE_NAME, AppPrefs.KEY_ENTRY_ACTIVITY_TIME, System.currentTimeMillis());
        }
    }
}
