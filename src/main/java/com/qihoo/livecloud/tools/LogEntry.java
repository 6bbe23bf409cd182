/*
 * Java front end to native logging routines, loaded by the static initializer, that manage
 * numbered loggers writing to files. Every entry point first checks that the native library is
 * loaded and otherwise returns early, or returns -1 or null. The usual order is logStart to start
 * native logging and hook the callback, then init to pick a directory and configure the transport
 * and player loggers, then createLogger for more named loggers. Known logger IDs are cached by
 * name in mLoggerIDs, and mLogDir, set only by init, gates createLogger and getLogFiles().
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogEntry {


    private static final String TAG = "LogEntry";

    /**
     * Listener set by logSetLogCb and read by the forwarding callback on each native log line;
     * while it is null, forwarded lines are dropped.
     */
    static LogPrintCallBack mLogPrintCallBack;

    /**
     * Directory chosen by init; while it is empty, createLogger returns -1 and getLogFiles()
     * returns null.
     */
    private static String mLogDir;
    /**
     * Name-to-ID cache: "trans" and "player" are filled by init and other names by createLogger,
     * so a repeated name gets the same ID without a native call.
     */
    private static ConcurrentHashMap<String, Integer> mLoggerIDs;

    /**
     * Passed as singleSize to every configured logger, while FILE_LOG_COUNT is passed as
     * persistenceNum.
     */
    private static final int FILE_LOG_LENGTH = 3;
    private static final int FILE_LOG_COUNT = 2;

    /**
     * Single forwarder handed to the native side; it reads mLogPrintCallBack on each call, so the
     * listener can be swapped later without registering again.
     */
    private static LogPrintCallBack logPrintCallBack;

    private static void loadLibrary(Context context) {
        SDKUtils.loadLibrary(context, "transcore");
    }

    private static native void logstart();

    private static native void logsetlogcb(LogPrintCallBack cb);

    private static native void logsetloglevel(int mode, int level);

    private static native int loggettransportid();

    private static native int loggetplayerid();

    private static native int loggetcameraid();

    static {
        mLoggerIDs = new ConcurrentHashMap<>();
        // Loaded here with no context so native calls can work before logStart, which loads again
        // with the application context.
        loadLibrary(null);
        logPrintCallBack = new LogPrintCallBack() {
            @Override
            public void logPrint(int logID, int Level, String logStr) {
                if (mLogPrintCallBack != null) {
                    mLogPrintCallBack.logPrint(logID, Level, logStr);
                }
            }
        };
    }


    /**
     * Needs a non-null context. Native logging is started before the forwarder is registered, and
     * nothing happens if the library is still not loaded.
     */
    public static void logStart(Context context) {
        loadLibrary(context.getApplicationContext());
        if (!isSoLoaded()) {
            return;
        }

        logstart();
        logSetLogCb();
    }


    private static void logSetLogCb() {
        if (!isSoLoaded()) {
            return;
        }

        logsetlogcb(logPrintCallBack);
    }

    /**
     * Only the Java field changes, so no library check is needed; passing null stops forwarding.
     */
    public static void logSetLogCb(LogPrintCallBack cb) {
        if (mLogPrintCallBack != null) {
            mLogPrintCallBack = null;
        }
        mLogPrintCallBack = cb;
    }

    /**
     * The request is logged through Logger before the library check, so it is traced even when the
     * native call is skipped.
     */
    public static void logSetLogLevel(int mode, int level) {
        Logger.d(TAG, "loggerID : " + mode + " logLevel : " + level);
        if (!isSoLoaded()) {
            return;
        }

        logsetloglevel(mode, level);
    }

    /**
     * Returns -1 both when the library is not loaded and when the native symbol cannot be linked,
     * so callers can treat -1 as no logger.
     */
    public static int logGetTransportId() {
        if (!isSoLoaded()) {
            return -1;
        }
        try {
            return loggettransportid();
        } catch (UnsatisfiedLinkError e) {
            return -1;
        }

    }

    public static int logGetPlayerId() {
        if (!isSoLoaded()) {
            return -1;
        }
        try {
            return loggetplayerid();
        } catch (UnsatisfiedLinkError e) {
            return -1;
        }
    }


    /**
     * Does nothing without the library or with a null context. For each cached logger it sets the
     * path to the chosen directory, file level 6 and the size and count parameters; a failure in
     * any of these calls is reported under the same label and the loop moves on. An ID of -1 from
     * the getters is still stored and configured.
     */
    static void init(Context context, String dirName) {
        if (!isSoLoaded()) {
            return;
        }

        if (context != null) {
            mLogDir = DirUtil.getLogDir(context, dirName);

            mLoggerIDs.put("trans", logGetTransportId());
            mLoggerIDs.put("player", logGetPlayerId());

            for (Map.Entry<String, Integer> e : mLoggerIDs.entrySet()) {
                int loggerID = e.getValue();
                try {
                    logsetlogpath(loggerID, mLogDir);
                    logsetloglevelforfile(loggerID, 6);
                    LogFileParams logFileParams = new LogFileParams();
                    logFileParams.singleSize = FILE_LOG_LENGTH;
                    logFileParams.persistenceNum = FILE_LOG_COUNT;
                    logsetlogparams(loggerID, logFileParams);
                } catch (Throwable ex) {
                    SoErrorReport.report("logsetlogpath", -1, false, false);
                }

            }
        } else {

            Logger.d(TAG, "LogEntry init param context is null!");
        }


    }

    /**
     * Cached names return their ID first, even before the library check. New loggers need init to
     * have run; they get file level 2 and display turned off, and a display failure is reported
     * but does not stop setup. A negative ID from the native call is returned without caching, so
     * a later call tries again; a failure after caching still returns the cached ID.
     */
    public static int createLogger(String name) {
        if (mLoggerIDs.containsKey(name)) {
            return mLoggerIDs.get(name);
        }

        if (!isSoLoaded()) {
            return -1;
        }

        if (TextUtils.isEmpty(mLogDir)) {
            return -1;
        }

        int loggerID = -1;
        try {
            loggerID = logcreatelogger(name);
            if (loggerID >= 0) {
                mLoggerIDs.put(name, loggerID);

                logsetlogpath(loggerID, mLogDir);
                logsetloglevelforfile(loggerID, 2);
                try {
                    logsetlogdisplay(loggerID, false);
                } catch (Throwable t) {
                    SoErrorReport.report("logsetlogdisplay", -1, false, false);
                }
                LogFileParams logFileParams = new LogFileParams();
                logFileParams.singleSize = FILE_LOG_LENGTH;
                logFileParams.persistenceNum = FILE_LOG_COUNT;
                logsetlogparams(loggerID, logFileParams);
            }
        } catch (Throwable ex) {
            SoErrorReport.report("logsetlogpath", -1, false, false);
        }

        return loggerID;
    }

    /**
     * Formats with the default locale; format or native errors are printed and swallowed so the
     * caller never sees an exception.
     */
    static void logFile(int logID, int logLevel, String fmt, Object... txt) {
        if (!isSoLoaded()) {
            return;
        }

        try {
            log(logID, logLevel, String.format(fmt, txt));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists entries in the init directory that pass the filter below; returns null when no
     * directory has been set or it does not exist.
     */
    public static File[] getLogFiles() {
        if (TextUtils.isEmpty(mLogDir)) {
            return null;
        }

        File logDir = new File(mLogDir);
        if (!logDir.exists()) {
            return null;
        }

        File[] files = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String fileName) {
                // Accepts only non-empty names containing ".log" in any letter case that also pass
                // the length check on a File built from the bare name.
                if (TextUtils.isEmpty(fileName)) {
                    return false;
                }
                File file = new File(fileName);
                if (!file.getName().toLowerCase().contains(".log")) {
                    return false;
                }

                if (file.length() > 6) {
                    return false;
                }
                return true;
            }
        });

        return files;

    }

    /**
     * The native side returns one comma-separated string that is split into names; an empty result
     * or a missing library gives null.
     */
    public static String[] getLogFiles(int loggerID) {
        if (!isSoLoaded()) {
            return null;
        }

        String str = loggetlogfiles(loggerID);
        if (!TextUtils.isEmpty(str)) {
            return str.split(",");
        }

        return null;


    }

    private static boolean isSoLoaded() {
        //当so库没有加载,防止发生异常,返回一些固定值
        return SoLoadTool.isSoLoaded();
    }


    private static native int logcreatelogger(String name);

    private static native void logsetlogpath(int loggerID, String path);

    private static native void logsetloglevelforfile(int loggerID, int level);

    private static native String loggetlogfiles(int loggerID);

    private static native void logsetlogdisplay(int loggerID, boolean display);

    private static native void logsetlogparams(int loggerID, LogFileParams logFileParams);

    private static native void log(int loggerID, int level, String msg);

    /**
     * Holder passed to logsetlogparams; both fields are filled from FILE_LOG_COUNT and
     * FILE_LOG_LENGTH before each call.
     */
    private static class LogFileParams {
        int persistenceNum;
        int singleSize;
    }


}
