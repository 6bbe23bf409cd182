/*
 * Wraps the Android log with switchable output that also feeds the file log. The v, d, i, w and e
 * methods run only while LOG_ENABLE is set; each uses the calling file name as the Android tag,
 * prefixes the message with the caller's method and line, and passes that text to LogUtil.log. The
 * f methods send text to a numbered native logger through LogEntry when LOG_WRITE_FILE_LOG_ENABLE
 * is set, and iif and ef do both, with levels 2 and 4.
 */
package com.qihoo.livecloud.tools;

import android.util.Log;

import java.util.Locale;

/**
 * 日志管理
 */
public class Logger {

    public static final String TAG = "Logger";
    private static final String CLASS_FILE_NAME = "Logger.java";
    /**
     * Same string that LogToFile checks to write a tag directly instead of through its queue.
     */
    public static final String CRASHTAG = "crash_log";
    public static boolean LOG_ENABLE = false;
    /**
     * Separate switch from LOG_ENABLE; only the f methods read it.
     */
    public static boolean LOG_WRITE_FILE_LOG_ENABLE = false;

    public static void enable() {
        LOG_ENABLE = true;
    }

    public static void disable() {
        LOG_ENABLE = false;
    }

    /**
     * stack[0] is the Logger method that created the Throwable, so stack[1] is its caller. When
     * that caller is Logger itself, as when a format overload calls the plain one, one more frame
     * is skipped. The result looks like "[onCreate:42] message"; an empty stack gives "".
     */
    private static String createLog(StackTraceElement[] stack, String msg) {
        String className = "";
        String methodName = "";
        int lineNum = 0;
        StringBuffer sb = new StringBuffer();
        if (stack == null || stack.length < 1) {
            return "";
        }
        className = stack[1].getFileName();
        methodName = stack[1].getMethodName();
        lineNum = stack[1].getLineNumber();
        try {
            if (className != null && className.endsWith(CLASS_FILE_NAME) && stack.length > 2) {
                className = stack[2].getFileName();
                methodName = stack[2].getMethodName();
                lineNum = stack[2].getLineNumber();
            }
        } catch (Throwable t) {
        }

        sb.append("[");
        sb.append(methodName);
        sb.append(":");
        sb.append(lineNum);
        sb.append("] ");
        sb.append(msg);

        return sb.toString();
    }

    /**
     * Picks the caller's source file name by the same frame rule as createLog; it becomes the
     * Android tag, so the tag argument only reaches the file log.
     */
    private static String getClassName(StackTraceElement[] stack) {
        String className = "";
        if (stack == null || stack.length < 1) {
            return "";
        }
        className = stack[1].getFileName();
        try {
            if (className != null && className.endsWith(CLASS_FILE_NAME) && stack.length > 2) {
                className = stack[2].getFileName();
            }
        } catch (Throwable t) {
        }
        return className;
    }

    public static void v(String tag, String msg) {
        if (!LOG_ENABLE) {
            return;
        }
        // The Throwable is created here and not in a helper, so the frame indexes in createLog
        // point at the caller.
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        String logMsg = Logger.createLog(stacks, msg);
        Log.v(getClassName(stacks), logMsg);
        LogUtil.log(tag, logMsg);

    }

    public static void v(String tag, String format, Object... args) {
        if (!LOG_ENABLE) {
            return;
        }
        // Formats with the US locale so decimals use a dot whatever the device settings.
        String msg = String.format(java.util.Locale.US, format, args);
        Logger.v(tag,msg);
    }

    public static void d(String tag, String msg) {
        if (!LOG_ENABLE) {
            return;
        }
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        String logMsg = Logger.createLog(stacks, msg);
        Log.d(getClassName(stacks), logMsg);
        LogUtil.log(tag, logMsg);
    }

    public static void d(String tag, String format, Object... args) {
        if (!LOG_ENABLE) {
            return;
        }
        String msg = String.format(java.util.Locale.US, format, args);
        Logger.d(tag,msg);
    }

    /**
     * Goes only to the Android log, under the fixed Logger tag with the caller's tag in brackets
     * and the throwable's trace; nothing reaches the file log.
     */
    public static void d(String tag, String msg, Throwable e) {
        if (!LOG_ENABLE) {
            return;
        }
        Log.d(Logger.TAG, "[ " + tag + " ] " + msg, e);
    }

    public static void i(String tag, String msg) {
        if (!LOG_ENABLE) {
            return;
        }
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        String logMsg = Logger.createLog(stacks, msg);
        Log.i(getClassName(stacks), logMsg);
        LogUtil.log(tag, logMsg);
    }

    public static void i(String tag, String format, Object... args) {
        if (!LOG_ENABLE) {
            return;
        }
        String msg = String.format(java.util.Locale.US, format, args);
        i(tag,msg);
    }

    public static void w(String tag, String msg) {
        if (!LOG_ENABLE) {
            return;
        }
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        String logMsg = Logger.createLog(stacks, msg);
        Log.w(getClassName(stacks), logMsg);
        LogUtil.log(tag, logMsg);
    }

    public static void w(String tag, String format, Object... args) {
        if (!LOG_ENABLE) {
            return;
        }
        String msg = String.format(java.util.Locale.US, format, args);
        w(tag,msg);
    }

    public static void e(String tag, String msg) {
        if (!LOG_ENABLE) {
            return;
        }
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        String logMsg = Logger.createLog(stacks, msg);
        Log.e(getClassName(stacks), logMsg);
        LogUtil.log(tag, logMsg);
    }

    public static void e(String tag, String format, Object... args) {
        if (!LOG_ENABLE) {
            return;
        }
        String msg = String.format(java.util.Locale.US, format, args);
        e(tag,msg);
    }

    /**
     * The message is formatted again through "[%s] %s", so the tag is bracketed and a percent sign
     * in msg stays literal.
     */
    public static void f(int logID, int level, String tag, String msg) {
        if (LOG_WRITE_FILE_LOG_ENABLE) {
            LogEntry.logFile(logID, level, "[%s] %s", tag, msg);
        }
    }

    /**
     * Formats at once with the default locale, even when file logging is off.
     */
    public static void f(int logID, int level, String tag, String fmt, Object... txt) {
        String msg = String.format(fmt, txt);
        f(logID,level,tag,msg);
    }

    /**
     * Passes level 2 for file output, the same number createLogger sets as the file level of new
     * loggers; ef passes 4.
     */
    public static void iif(int logID, String tag, String msg) {
        Logger.i(tag, msg);
        Logger.f(logID, 2, tag, msg);
    }

    /**
     * The text is formatted twice, with the US locale for the Android log and the default locale
     * for the file log, so decimals can differ between them.
     */
    public static void iif(int logID, String tag, String fmt, Object... txt) {
        Logger.i(tag, String.format(Locale.US, fmt, txt));
        Logger.f(logID, 2, tag, fmt, txt);
    }

    public static void ef(int logID, String tag, String msg) {
        Logger.e(tag, msg);
        Logger.f(logID, 4, tag, msg);
    }

    public static void ef(int logID, String tag, String fmt, Object... txt) {
        Logger.e(tag, String.format(Locale.US, fmt, txt));
        Logger.f(logID, 4, tag, fmt, txt);
    }
}
