package com.dalvavex.video.device;

import com.dalvavex.utils.SharedPrefs;

/**
 * Counts the starts of the video module and keeps the time of the last one.
 */
public class EntryStats {

    public static void recordEntry() {
        SharedPrefs.putInt("video_entry_count", SharedPrefs.getInt("video_entry_count", 0) + 1);
        SharedPrefs.putLong("video_entry_last_time", System.currentTimeMillis());
    }
}
