/*
 * Asynchronous daily file log: callers enqueue records as Object arrays of action, time, tag,
 * message and flush flag, and one low-priority daemon thread drains the queue. The first log call
 * after a start or stop launches the thread and queues two single-space lines and a device brand
 * and model line. Writing goes through handleLogD, which appends formatted lines to a buffered
 * stream cached until the next local midnight, so each day gets its own .bin file. Tags contained
 * in "crash_log" skip the queue and are written on the calling thread. The static synchronized
 * methods share the class monitor with the writer's idle flush.
 */
package com.qihoo.livecloud.tools;

import android.os.Build;
import android.text.format.DateFormat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 日志收集实现哦
 */
class LogToFile {
    /**
     * Only records with this action are written by the writer thread; any other record is dequeued
     * and dropped.
     */
    final static String ACTION_LOG_D = "com.qihoo.videoplayer.log.d";
    /**
     * Longest idle wait before the writer wakes to flush the cached stream.
     */
    private final static long MAX_IDLE_TIME = 60 * 1000;

    /**
     * Monitor used only for wait and notify between producers and the writer; it does not guard
     * the stream.
     */
    private static final Object LOCKER_WRITE_THREAD = new Object();
    private static WriteThread sWriteThread = null;
    private static ConcurrentLinkedQueue<Object[]> sQueuePool = new ConcurrentLinkedQueue<Object[]>();


    public static void log(final String action, final String tag, final String msg) {
        log(action, tag, msg, true);
    }

    /**
     * Synchronized on the class, so a writer thread and its header records are created once per
     * start. Each call notifies the writer so it wakes without waiting out the idle time. The
     * flush flag travels with the record and decides whether handleLogD flushes right after
     * writing.
     */
    public static synchronized void log(final String action, final String tag, final String msg, boolean flush) {
        long time = System.currentTimeMillis();
        // Tags contained in "crash_log", such as "crash_log" or "log", are written at once on this
        // thread instead of being queued.
        if ("crash_log".contains(tag)) {
            handleLogD(time, tag, msg, flush);
            return;
        }
        if (sWriteThread == null) {
            sWriteThread = new WriteThread();
            Thread thread = new Thread(sWriteThread);
            thread.setName("LogToFile.Thread");
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();

            final String BRAND = " ";
            final String MODEL = " ";
            sQueuePool.offer(new Object[]{action, time, tag, BRAND, flush});
            sQueuePool.offer(new Object[]{action, time, tag, MODEL, flush});

            String bmstr = "---- Phone=" + Build.BRAND + "/" + Build.MODEL + " ----";
            sQueuePool.offer(new Object[]{action, time, tag, bmstr, flush});
        }
        sQueuePool.offer(new Object[]{action, System.currentTimeMillis(), tag, msg, flush});
        synchronized (LOCKER_WRITE_THREAD) {
            LOCKER_WRITE_THREAD.notify();
        }
    }

    /**
     * Stops and forgets the current writer; a later log call creates a new thread and queues the
     * header lines again. Queued records are not cleared here.
     */
    public static synchronized void stop() {
        if (null != sWriteThread) {
            sWriteThread.stopRun();
            sWriteThread = null;
        }
    }

    private static class WriteThread implements Runnable {

        /**
         * Volatile so that stopRun on another thread is seen by the loop without locking.
         */
        private volatile boolean mRunning = true;

        public void stopRun() {
            mRunning = false;
            synchronized (LOCKER_WRITE_THREAD) {
                LOCKER_WRITE_THREAD.notify();
            }
        }

        @Override
        public void run() {
            while (mRunning) {
                try {
                    Object[] param = sQueuePool.poll();
                    if (null == param) {
                        // The emptiness check runs under the monitor that producers notify on, so
                        // a record offered just before the wait is not missed and the writer does
                        // not sleep the full idle time.
                        synchronized (LOCKER_WRITE_THREAD) {
                            if (mRunning && sQueuePool.isEmpty()) {
                                LOCKER_WRITE_THREAD.wait(MAX_IDLE_TIME);
                            }
                        }
                        // After waking with nothing queued, flushes under the class monitor so
                        // records logged without flushing reach the file within the idle time.
                        synchronized (LogToFile.class) {
                            if (sQueuePool.isEmpty() && null != sCachedOs) {
                                sCachedOs.flush();
                            }
                        }
                        continue;
                    }

                    if (ACTION_LOG_D.equals(param[0])) {
                        handleLogD((Long) param[1], (String) param[2], (String) param[3], (Boolean) param[4]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Local time at which the cached stream must be replaced; -1 while no stream has been opened.
     */
    private static long sCachedOsExpireTime = -1;
    private static OutputStream sCachedOs = null;

    /**
     * Returns the cached stream until its expiry, then flushes, closes and reopens. Returns null
     * when external storage is not mounted or is not a directory; missing folders are created on
     * the way. The file sits under external storage, a fixed folder and sDirName, is named by the
     * pattern yyyy-MM-dd plus .bin, and is opened in append mode with a 1024-byte buffer.
     */
    private static OutputStream getLogOutputStream() {
        OutputStream bs = null;
        Calendar c = Calendar.getInstance();
        if (null != sCachedOs) {
            if (c.getTimeInMillis() < sCachedOsExpireTime) {
                return sCachedOs;
            } else {
                try {
                    sCachedOs.flush();
                    sCachedOs.close();
                } catch (Exception e) {
                }
                sCachedOs = null;
            }
        }
        String sdPath = LogUtil.getSDCardPath();
        if (null == sdPath) {
            return null;
        }
        File sdCardPath = new File(sdPath);
        if (!sdCardPath.exists()) {
            return null;
        }
        if (!sdCardPath.isDirectory()) {
            return null;
        }

        File dir_360quick = new File(sdCardPath, "360LiveCloud");
        if (!dir_360quick.exists()) {
            dir_360quick.mkdir();
        }

        File dir_log = new File(dir_360quick, sDirName);
        if (!dir_log.exists()) {
            dir_log.mkdir();
        }

        String fname = String.format("%s.bin", DateFormat.format("yyyy-MM-dd", c));
        File f = new File(dir_log, fname);

        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f, true);

            // 从文件末尾追加
            bs = new BufferedOutputStream(fos, 1024);
            sCachedOs = bs;
            // Expiry is the next midnight: the calendar moves one day ahead and its time of day is
            // zeroed, so a stream opened at 23:59 lasts one minute.
            c.add(Calendar.DATE, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            sCachedOsExpireTime = c.getTimeInMillis();
        } catch (Exception e) {
            bs = null;
        }
        return bs;
    }

    /**
     * Subfolder under the fixed log folder, set through LogUtil.setFileLogDirName; it is read only
     * when a stream is opened, so a change applies at the next new stream.
     */
    static String sDirName = "undefined";

    /**
     * Null messages are skipped. Crash tags get one prefix, then the raw message with no added
     * newline, and are always flushed. Other messages are split on newlines and every line gets
     * the same time and tag prefix, with a tab before continuation lines, so "a\nb" becomes "pre
     * a" and "pre \tb", each ending in a newline. On a write failure the cached stream is closed
     * and cleared so the next call reopens the file.
     */
    private static synchronized void handleLogD(long time, String tag, String msg, Boolean flush) {

        if (null == msg) {
            return;
        }

        if ("crash_log".contains(tag)) {
            OutputStream os = null;
            try {
                os = getLogOutputStream();
                try {
                    String pre = String.format("%s D/%s:", DateFormat.format("MM-dd kk:mm:ss", time), tag);
                    os.write(pre.getBytes());
                } catch (Throwable t) {
                }
                os.write(msg.getBytes());
                os.flush();
            } catch (Throwable t) {
                close(sCachedOs);
                sCachedOs = null;
            }
            return;
        }

        OutputStream os = null;
        String[] lines = msg.split("\n");
        String[] records = new String[lines.length];

        String pre = String.format("%s D/%s:", DateFormat.format("MM-dd kk:mm:ss", time), tag);
        for (int i = 0; i < records.length; i++) {
            if (0 == i) {
                records[i] = String.format("%s %s\n", pre, lines[i]);
            } else {
                records[i] = String.format("%s \t%s\n", pre, lines[i]);
            }
        }

        os = getLogOutputStream();
        if (null != os) {
            try {
                for (int i = 0; i < records.length; i++) {
                    os.write(records[i].getBytes());
                }
                if (flush) {
                    os.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                close(sCachedOs);
                sCachedOs = null;
            }
        }
    }

    public static void close(OutputStream os) {
        if (null != os) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
