/*
 * Front end for the file log: turns file logging on or off, sets the log folder name and passes
 * formatted messages to the queued writer. Removal of old daily files runs on a lazily started
 * handler thread and keeps only the files named for the newest few days. Small helpers give stack
 * trace text, readable durations and the external storage path shared with the writer.
 */
package com.qihoo.livecloud.tools;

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

    /**
     * Cleared by the first log call, so the single-space line and device line are queued only once
     * per process.
     */
    private static boolean firstLog = true;

    /**
     * Off by default, so log calls drop everything until setUseFileLog(true).
     */
    private static boolean useFileLog = false;
    private static boolean useAndroidLog = true;

    /**
     * Turning file logging off also stops the writer thread; turning it on starts nothing until
     * the next log call.
     */
    public static void setUseFileLog(boolean use) {
        useFileLog = use;
        if (!useFileLog) {
            LogToFile.stop();
        }
    }

    public static void setAndroidLog(boolean use) {
        useAndroidLog = use;
    }

    public static void setFileLogDirName(String name) {
        LogToFile.sDirName = name;
    }

    public static String getFileLogDirName() {
        return LogToFile.sDirName;
    }


    /**
     * Formats only when arguments are given, so a message with a literal percent sign and no
     * arguments passes through unchanged; formatting uses the default locale.
     */
    public static void log(final String tag, final String format, final Object... args) {
        if (!useFileLog) {
            return;
        }
        String msg = format;
        if (null != args && args.length > 0) {
            msg = String.format(format, args);
        }

        if (firstLog) {
            firstLog = false;
            String bmstr = "---- Phone=" + Build.BRAND + "/" + Build.MODEL + " ----";

            if (useFileLog) {
                LogToFile.log(LogToFile.ACTION_LOG_D, tag, " ");

                LogToFile.log(LogToFile.ACTION_LOG_D, tag, bmstr);
            }
        }

        LogToFile.log(LogToFile.ACTION_LOG_D, tag, msg);
    }

    /**
     * 获得Throwable的栈信息
     *
     * @param t must not null
     */
    public static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer, true);
        t.printStackTrace(pw);
        pw.flush();
        writer.flush();
        return writer.toString();
    }

    /**
     * Picks a unit by size: under 1000 gives whole milliseconds, under a minute one-decimal
     * seconds, under an hour minutes, else hours. For example 1500 gives 1.5 sec and 90000 gives
     * 1.5 min; hours come from whole minutes, so 5400000 gives 1.5 hour.
     */
    public static String translateDuration(long millSeconds) {
        String s = null;
        if (millSeconds < 1000) {
            s = millSeconds + " ms";
        } else {
            long nTmp = millSeconds / 1000;
            if (nTmp < 60) {
                s = String.format("%.1f sec", millSeconds / 1000f);
            } else {
                long seconds = nTmp;
                nTmp /= 60;
                if (nTmp < 60) {
                    s = String.format("%.1f min", seconds / 60f);
                } else {
                    s = String.format("%.1f hour", nTmp / 60f);
                }
            }
        }
        return s;
    }

    /**
     * Number of daily files to keep, counting today; -1 turns removal off.
     */
    static int maxKeepLogDateCount = -1;

    private static class OutOfDateHandler extends Handler {

        public OutOfDateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                removeOutOfDateLogFile();
            } catch (Exception e) {
            }
        }

        /**
         * Builds the names to keep, today and the previous count minus one days, with the writer's
         * date pattern, then deletes every other entry in the log folder. With a count of 3 the
         * files for today, yesterday and the day before stay; a count of 0 keeps nothing. Missing
         * storage or folders end the pass without deleting.
         */
        private void removeOutOfDateLogFile() {
            if (maxKeepLogDateCount == -1) {
                return;
            }
            Vector<String> saveLogFilelist = new Vector<String>();
            final Calendar c = Calendar.getInstance();
            for (int i = 0; i < maxKeepLogDateCount; i++) {
                if (0 != i) {
                    c.add(Calendar.DATE, -1);
                }
                try {
                    String name = String.format("%s.bin", DateFormat.format("yyyy-MM-dd", c));
                    saveLogFilelist.add(name);
                } catch (Throwable t) {
                    continue;
                }
            }

            String sdPath = LogUtil.getSDCardPath();
            if (null == sdPath) {
                return;
            }
            File sdCardPath = new File(sdPath);
            if (null == sdCardPath || !sdCardPath.exists() || !sdCardPath.isDirectory()) {
                return;
            }


            File dir_360quick = new File(sdCardPath, "360LiveCloud");
            if (!dir_360quick.exists()) {
                return;
            }

            File dir_log = new File(dir_360quick, LogToFile.sDirName);
            if (!dir_log.exists()) {
                return;
            }

            File[] probableOutOfDateLogFileFileList = dir_log.listFiles();

            for (File f : probableOutOfDateLogFileFileList) {
                if (!saveLogFilelist.contains(f.getName())) {
                    // 过期的
                    f.delete();
                }
            }
        }
    }

    private static HandlerThread sOutOfDateHandlerThread = null;
    private static OutOfDateHandler sOutOfDateHandler = null;

    /**
     * Starts the handler thread once and schedules a cleanup pass 5 seconds later; each call
     * schedules another pass, which uses the count current when it runs.
     */
    public static synchronized void setMaxKeepLogDateCount(int count) {
        maxKeepLogDateCount = count;
        if (null == sOutOfDateHandlerThread) {
            sOutOfDateHandlerThread = new HandlerThread("LogUtil.OutOfDate.HandlerThread");
            sOutOfDateHandlerThread.setPriority(Thread.MIN_PRIORITY);
            sOutOfDateHandlerThread.start();
        }

        if (null == sOutOfDateHandler) {
            sOutOfDateHandler = new OutOfDateHandler(sOutOfDateHandlerThread.getLooper());
        }

        sOutOfDateHandler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    /**
     * Returns the external storage root only when it is mounted for reading and writing; otherwise
     * null, which callers treat as no place to log.
     */
    public static String getSDCardPath() {
        File sdDir = null;
        String FLAG_SDCARD_STATUS = Environment.getExternalStorageState();// 判断sd卡是否存在
        if (FLAG_SDCARD_STATUS.equals(Environment.MEDIA_MOUNTED)) {
            // sd存在，则获得路径目录
            sdDir = Environment.getExternalStorageDirectory();
        }
        return null == sdDir ? null : sdDir.toString();
    }
}
