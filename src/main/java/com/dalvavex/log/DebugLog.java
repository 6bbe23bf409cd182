/*
 * Keeps a tiny in-memory list of timestamped log lines and can also show each message as a long
 * Toast. log trims the list and appends to it under the class lock, and getLogs hands out a copy.
 * Any exception raised while logging is swallowed.
 */
package com.dalvavex.log;

import android.text.TextUtils;
import android.widget.Toast;

import com.dalvavex.utils.AppContextHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DebugLog {
    /**
     * log trims the list below this size before each add, so it holds at most 3 entries: with 3
     * present it drops the oldest to reach 2, then the add brings it back to 3.
     */
    protected final static int MAX_LOG_SIZE = 3;
    protected static boolean toastEnabled = false;
    static List<String> logEntries = Collections.synchronizedList(new ArrayList<String>());

    public static void log(String tag, String msg) {
        // Skipped only when both tag and msg are empty; either one alone is still recorded.
        if (TextUtils.isEmpty(tag) && TextUtils.isEmpty(msg)) {
            return;
        }

        try {
            synchronized (DebugLog.class) {
                trimLogs();
                logEntries.add(formatEntry(tag, msg));
            }
            // Shown outside the lock, and carries only msg, without the tag or timestamp.
            if (toastEnabled) {
                Toast.makeText(AppContextHolder.getContext(),
                        msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {

        }
    }

    public static void setToastEnabled(boolean enabled) {
        toastEnabled = enabled;
    }

    public static List<String> getLogs() {
        // A snapshot copy, so callers can iterate without holding the synchronized list's lock.
        return new ArrayList<String>(logEntries);
    }

    protected static synchronized void trimLogs() {
        if (logEntries.size() < MAX_LOG_SIZE) {
            return;
        }

        while (logEntries.size() >= MAX_LOG_SIZE) {
            logEntries.remove(0);
        } ;
    }

    protected static String formatEntry(String tag, String msg) {
        return String.format("%s [%s]: %s", currentTimestamp(), tag, msg);
    }

    private static String currentTimestamp() {
        String formatTime = null;

        try {
            // Month-day and time with milliseconds, such as "03-07 14:05:09:042". If formatting
            // throws, null is returned and the entry starts with "null".
            formatTime = new SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatTime;
    }
}
