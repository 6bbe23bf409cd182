/*
 * Sets Logger2's logcat and file switches. When file logging is on, it points Logger2 at app.log
 * in the app's files directory; the other calls pass straight through to Logger2.
 */
package com.dalvavex.utils;

import android.content.Context;

import java.io.File;

/**
 * Switches the app log (Logger2) on and off and names its file; debug/assertTrue go to Logger2.
 */
public class LogUtils {

    private static final String LOG_FILE = "app.log";

    public static void setEnabled(boolean logcat, boolean file) {
        Logger2.logcatEnabled = logcat;
        Logger2.fileEnabled = file;
    }

    public static void init(Context context) {
        // The path is set only when file logging is already on, so setEnabled must come first. The
        // external files directory falls back to internal storage when it is unavailable.
        if (context != null && Logger2.fileEnabled) {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            Logger2.logFilePath = new File(dir, LOG_FILE).getAbsolutePath();
        }
    }

    public static boolean isEnabled() {
        return Logger2.isDebug();
    }

    public static void debug(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Logger2.debug(tag, msg, tr);
    }

    public static void assertTrue(boolean condition) {
        Logger2.assertTrue(condition);
    }
}
