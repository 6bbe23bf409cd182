/*
 * Logging facade that sends each message both to Android's log and, through LogUtil, to the daily
 * log file. Most methods record the calling method's name and line number from a fresh stack trace
 * into shared static fields, then prefix the message with "[method:line]". Because those fields
 * are shared, those methods are synchronized on the class. Android's log tag is the caller's
 * source file name, while the file log uses the tag that was passed in.
 */
package com.qihoo.livecloud.recorder.hc;

import android.util.Log;

import java.util.Locale;

public class Logger {

    public static final String TAG = "Logger";
    public static boolean LOG_ENABLE = true;
    public static final String CRASHTAG = "crash_log";

    public static void enable() {
        LOG_ENABLE = true;
    }

    public static void disable() {
        LOG_ENABLE = false;
    }

    /**
     * Scratch state for the call in progress, valid only while the class lock is held. className
     * actually holds the source file name.
     */
    static String className;
    static String methodName;
    static int lineNumber;

    private static String createLog(String str) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        buffer.append(methodName);
        buffer.append(":");
        buffer.append(lineNumber);
        buffer.append("]");
        buffer.append(" ");
        buffer.append(str);

        return buffer.toString();
    }

    /**
     * Index 1 is the caller of the Logger method, because index 0 is the Logger method that
     * created the Throwable.
     */
    private static void getMethodNames(StackTraceElement[] sts) {
        className = sts[1].getFileName();
        methodName = sts[1].getMethodName();
        lineNumber = sts[1].getLineNumber();
    }

    public static synchronized void e(String tag, String msg) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        getMethodNames(trace);
        Log.e(className, createLog(msg));
        LogUtil.log(tag, createLog(msg));
    }

    /**
     * Splits long text into 2000-character pieces, because long messages can be cut short in
     * logcat. A message of 4500 characters is logged as 2000, 2000 and 500; one of exactly 2000 is
     * logged whole. This method logs only to logcat.
     */
    public static void longLengthE(String tag, String msg) {
        int length = 2000;
        long count = msg.length();
        if (count < length || count == length) {
            Log.e(tag, msg);
        } else {
            String data = msg;
            while (data.length() > length) {
                String nextSubstring = data.substring(0, length);
                data = data.substring(length);
                Log.e(tag, nextSubstring);
            }
            Log.e(tag, data);
        }
    }

    public static synchronized void efmt(String tag, String fmt, Object... arg) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        getMethodNames(trace);
        // Formats with Locale.US so that numbers always use '.' as the decimal separator.
        String result = String.format(Locale.US, fmt, arg);
        Log.e(className, createLog(result));
        LogUtil.log(tag, createLog(result));
    }

    /**
     * Logs only to logcat under the fixed "Logger" tag and touches no shared state, so it needs no
     * lock.
     */
    public static void d(String tag, String msg, Throwable th) {
        msg = "[ " + tag + " ] " + msg;
        Log.d(TAG, msg, th);
    }

    public static synchronized void d(String tag, String msg) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        getMethodNames(trace);
        Log.i(className, createLog(msg));
        LogUtil.log(tag, createLog(msg));
    }

    /**
     * The file-log tag is the simple class name of the object passed in.
     */
    public static synchronized void d(Object classTag, String msg) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        getMethodNames(trace);
        Log.i(className, createLog(msg));
        LogUtil.log(classTag.getClass().getSimpleName(), createLog(msg));
    }

    public static synchronized void w(String tag, String msg) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        getMethodNames(trace);
        Log.w(className, createLog(msg));
        LogUtil.log(tag, createLog(msg));
    }

    public static synchronized void v(String tag, String msg) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        getMethodNames(trace);
        Log.v(className, createLog(msg));
        LogUtil.log(tag, createLog(msg));
    }

    public static synchronized void i(String tag, String msg) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        getMethodNames(trace);
        Log.i(className, createLog(msg));
        LogUtil.log(tag, createLog(msg));
    }

}
