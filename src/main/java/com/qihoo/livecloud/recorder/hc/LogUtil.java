/*
 * Public switches and helpers around LogToFile. It turns file logging on and off, sets the log
 * subdirectory, formats messages and passes them on, and schedules deletion of old daily log
 * files. The deletion runs on its own HandlerThread 5 seconds after each setMaxKeepLogDateCount
 * call. It keeps only the files named for the last N days and deletes everything else in the log
 * subdirectory. It also resolves the external storage path that LogToFile uses and provides small
 * text helpers for stack traces and durations.
 */
package com.qihoo.livecloud.recorder.hc;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Vector;

public final class LogUtil {

    private static boolean firstLog = true;
    private static boolean useFileLog = false;
    private static boolean useAndroidLog = true;
    /**
     * Number of daily files to keep, counting today; -1 disables cleanup.
     */
    static int maxKeepLogDateCount = -1;

    /**
     * Turning file logging off also stops the writer thread, and a later log call restarts it.
     */
    public static void setUseFileLog(boolean enable) {
        useFileLog = enable;
        if (!useFileLog) {
            LogToFile.stop();
        }
    }

    public static void setAndroidLog(boolean enable) {
        useAndroidLog = enable;
    }

    /**
     * Written directly into LogToFile's static field, so it takes effect when the next day's
     * stream, or the next reopened stream, is created.
     */
    public static void setFileLogDirName(String name) {
        LogToFile.sDirName = name;
    }

    public static String getFileLogDirName() {
        return LogToFile.sDirName;
    }

    /**
     * Returns early while file logging is off, so nothing is formatted or queued. Arguments are
     * applied with String.format only when at least one is given, so a message containing '%' with
     * no arguments is passed as is.
     */
    public static void log(String tag, String message, Object... arguments) {
        if (!useFileLog) {
            return;
        }

        if (arguments != null && arguments.length > 0) {
            message = String.format(message, arguments);
        }

        // Runs once per process, and only on the first call made while file logging is enabled.
        if (firstLog) { // 首次调用 log 时，打印手机相关的信息
            firstLog = false;
            String device = String.format("---- Phone=%s/%s ----", Build.BRAND, Build.MODEL);
            if (useFileLog) {
                LogToFile.log(LogToFile.ACTION_LOG_D, tag, " ");
                LogToFile.log(LogToFile.ACTION_LOG_D, tag, device);
            }
        }

        LogToFile.log(LogToFile.ACTION_LOG_D, tag, message);
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);

        pw.flush();
        sw.flush();

        return sw.toString();
    }

    /**
     * Picks the largest unit that keeps the value below 60, with one decimal place. 999 gives "999
     * ms", 1500 gives "1.5 sec", 90000 gives "1.5 min" and 5400000 gives "1.5 hour". The min and
     * hour values are computed from truncated seconds and minutes.
     */
    public static String translateDuration(long millis) {
        if (millis < 1000) {
            return millis + " ms";
        }

        long seconds = millis / 1000;
        if (seconds < 60) {
            return String.format("%.1f sec", millis / 1000f);
        }

        long minute = seconds / 60;
        if (minute < 60) {
            return String.format("%.1f min", seconds / 60f);
        }

        return String.format("%.1f hour", minute / 60f);
    }

    private static class OutOfDateHandler extends Handler {

        public OutOfDateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception in cleanup, including a null listing of the directory, is swallowed so
            // the handler thread keeps running.
            try {
                removeOutOfDateLogFile();
            } catch (Exception e) {
            }
        }

        private void removeOutOfDateLogFile() {
            if (maxKeepLogDateCount == -1) {
                return;
            }

            Vector<String> keepLogFileName = new Vector<String>();
            try {
                Calendar calendar = Calendar.getInstance();
                // Builds the names to keep, working back from today. A count of 3 keeps today's,
                // yesterday's and the day before's yyyy-MM-dd.bin. A count of 0 keeps none, so
                // every file is deleted.
                for (int i = 0; i < maxKeepLogDateCount; ++i) {
                    if (i != 0) {
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                    }

                    try {
                        keepLogFileName.add(String.format("%s.bin", DateFormat.format("yyyy-MM-dd", calendar)));
                    } catch (Throwable e) {
                    }
                }
            } catch (Throwable e) {
                return;
            }

            String sdPath = LogUtil.getSDCardPath();
            File sdcard = sdPath == null ? null : new File(sdPath);

            // 不存在备份路径，系统异常
            if (sdcard == null) {
                return;
            }

            // 备份路径不存在，或者不是有效目录
            if (!sdcard.exists() || !sdcard.isDirectory()) {
                return;
            }

            // 360LiveCloud目录
            File live = new File(sdcard, "360LiveCloud");
            if (!live.exists()) {
                return;
            }

            // 指定名字的目录
            File qhplayer = new File(live, LogToFile.sDirName);
            if (!qhplayer.exists()) {
                return;
            }

            // Deletes every entry in the subdirectory whose name is not in the keep list, whatever
            // its extension.
            for (File inner : qhplayer.listFiles()) {
                if (!keepLogFileName.contains(inner.getName())) {
                    inner.delete();
                }
            }
        }
    }

    private static HandlerThread sOutOfDateHandlerThread = null;
    private static OutOfDateHandler sOutOfDateHandler = null;

    /**
     * The handler thread and handler are created once and reused. Each call sets the new count and
     * queues one more cleanup message, due 5 seconds later.
     */
    public static synchronized void setMaxKeepLogDateCount(int count) {
        maxKeepLogDateCount = count;

        // 延迟5秒后处理过期文件的清理工作
        if (sOutOfDateHandlerThread == null) {
            sOutOfDateHandlerThread = new HandlerThread("LogUtil.OutOfDate.HandlerThread");
            sOutOfDateHandlerThread.setPriority(Thread.MIN_PRIORITY);
            sOutOfDateHandlerThread.start();
        }
        if (sOutOfDateHandler == null) {
            sOutOfDateHandler = new OutOfDateHandler(sOutOfDateHandlerThread.getLooper());
        }

        sOutOfDateHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Returns null unless external storage reports MEDIA_MOUNTED.
     */
    public static String getSDCardPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir == null ? null : sdDir.toString();
    }

}
