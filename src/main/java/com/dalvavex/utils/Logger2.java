/*
 * Writes log lines to logcat and, optionally, to a file, gated by two switches that LogUtils sets.
 * Debug and info calls, with all their aliases, do nothing unless either switch is on. Errors are
 * always written to logcat, and also to the file when file logging is on. Every path ends in
 * write, which formats the message together with any stack trace.
 */
package com.dalvavex.utils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log over android.util.Log. Debug output is off until LogUtils.setEnabled turns it on; errors
 * always go to logcat. With file logging on, lines are also appended to the file LogUtils.init set.
 */
public class Logger2 {

    private static final String DEFAULT_TAG = "Logger2";

    /**
     * Volatile, so changes made by LogUtils on any thread take effect at the next call;
     * logFilePath stays null until LogUtils.init sets it.
     */
    static volatile boolean logcatEnabled = false;
    static volatile boolean fileEnabled = false;
    static volatile String logFilePath;

    public static boolean isDebug() {
        return logcatEnabled || fileEnabled;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isLogEnabled() {
        return isDebug();
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (isDebug()) {
            write(Log.DEBUG, tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (isDebug()) {
            write(Log.INFO, tag, msg, null);
        }
    }

    public static void print(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        debug(tag, msg, tr);
    }

    /**
     * Logs under the default tag; force writes it even while debug output is off.
     */
    public static void log(boolean force, String msg) {
        if (isDebug()) {
            write(Log.DEBUG, DEFAULT_TAG, msg, null);
        } else if (force) {
            // The forced line goes straight to logcat and never to the file.
            Log.println(Log.DEBUG, DEFAULT_TAG, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    /**
     * Throws while debugging; otherwise the failure is only logged.
     */
    public static void assertTrue(boolean condition) {
        if (condition) {
            return;
        }
        if (isDebug()) {
            throw new AssertionError();
        }
        // The new Throwable records in the logged stack trace where the assertion failed.
        error(DEFAULT_TAG, "assertion failed", new Throwable());
    }

    public static String intentToString(Intent intent) {
        if (intent == null) {
            return "null";
        }
        // Appends each extra as " key=value" after the intent's own text.
        StringBuilder sb = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return sb.toString();
    }

    private static void write(int priority, String tag, String msg, Throwable tr) {
        // A throwable adds a newline and its full stack trace to the message.
        String text = tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr);
        // Errors pass this check even with logcat output off.
        if (logcatEnabled || priority >= Log.ERROR) {
            Log.println(priority, tag, text);
        }
        String path = logFilePath;
        if (fileEnabled && path != null) {
            // Locks the class so lines from different threads don't interleave in the file. A new
            // date format is made for each call because SimpleDateFormat isn't thread-safe. A
            // failed file write goes to logcat and is not rethrown.
            synchronized (Logger2.class) {
                try (FileWriter writer = new FileWriter(path, true)) {
                    writer.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                            + " " + tag + ": " + text + "\n");
                } catch (Exception e) {
                    Log.e(DEFAULT_TAG, "write log file", e);
                }
            }
        }
    }
}
