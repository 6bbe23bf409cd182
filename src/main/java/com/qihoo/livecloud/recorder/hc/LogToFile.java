/*
 * Buffers debug text into one log file per day under external storage, in the 360LiveCloud
 * directory and then a named subdirectory. Ordinary entries go into a lock-free queue that a
 * single low-priority daemon writer thread drains, sleeping up to a minute when idle and flushing
 * once the queue is empty. Entries whose tag matches the crash tag skip the queue and are written
 * and flushed on the calling thread. All writes share one cached buffered stream, which is
 * reopened after midnight.
 */
package com.qihoo.livecloud.recorder.hc;

import android.os.Build;
import android.text.format.DateFormat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

class LogToFile {

    /**
     * Action key for queued entries; the writer thread writes only entries whose first element
     * equals this string and drops the rest.
     */
    static final String ACTION_LOG_D = "com.qihoo.videoplayer.log.d";

    /**
     * 60,000 ms: the longest the idle writer sleeps before it wakes, checks again and flushes
     * buffered bytes to disk.
     */
    private static final long MAX_IDLE_TIME = 1000 * 60;

    private static final Object LOCKER_WRITE_THREAD = new Object(); // 写线程锁

    private static WriteThread sWriteThread = null;

    /**
     * Each entry is a five-element array: action, timestamp as Long, tag, text and flush flag as
     * Boolean, in the order the writer casts them.
     */
    private static ConcurrentLinkedQueue<Object[]> sQueuePool = new ConcurrentLinkedQueue<Object[]>();
    /**
     * Name of the subdirectory under 360LiveCloud; a change applies the next time a stream is
     * opened.
     */
    static String sDirName = "undefined";

    public static void log(String action, String tag, String log) {
        log(action, tag, log, true);
    }

    /**
     * Synchronized on the class, so starting the writer and queueing its header entries cannot
     * interleave with another caller. Only the writer's creation and the final offer depend on
     * this lock; the writer itself reads the queue without it.
     */
    public static synchronized void log(String action, String tag, String log, boolean flush) {
        long now = System.currentTimeMillis();
        // String.contains tests whether the tag is a substring of "crash_log", so tags such as
        // "crash" or "log" also take the direct path. A null tag throws here.
        if (Logger.CRASHTAG.contains(tag)) {
            // 如果是闪退日志，直接写入
            handleLogD(Long.valueOf(now), tag, log, flush);
            return;
        } else {
            // 否则，压入队列，让WriteThread去写入
            if (sWriteThread == null) {
                // 如果写线程为空，则初始化并启动写线程
                sWriteThread = new WriteThread();
                // The writer is a daemon at minimum priority, so it never keeps the process alive
                // and yields to other threads.
                Thread thread = new Thread(sWriteThread);
                thread.setName("LogToFile.Thread");
                thread.setDaemon(true);
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
                // 每次刚启动写线程的时候，压入进来三条记录
                String NEW_LINE = " ";
                sQueuePool.offer(new Object[]{
                        action, Long.valueOf(now), tag, NEW_LINE, Boolean.valueOf(flush),
                });
                sQueuePool.offer(new Object[]{
                        action, Long.valueOf(now), tag, NEW_LINE, Boolean.valueOf(flush),
                });
                String device = String.format("---- Phone=%s/%s ----", Build.BRAND, Build.MODEL);
                sQueuePool.offer(new Object[]{
                        action, Long.valueOf(now), tag, device, Boolean.valueOf(flush),
                });
            }
        }
        // Stamped with a fresh time rather than `now`, so it can be a few milliseconds later than
        // the header entries queued above.
        sQueuePool.offer(new Object[]{
                action, Long.valueOf(System.currentTimeMillis()), tag, log, Boolean.valueOf(flush),
        });

        // 唤醒写线程
        synchronized (LOCKER_WRITE_THREAD) {
            // The writer checks the queue under this lock before it waits, so no notify is lost.
            LOCKER_WRITE_THREAD.notify();
        }
    }

    /**
     * After stop, the next log call starts a new writer and queues the header lines again. Entries
     * still in the queue wait for that new writer.
     */
    public static synchronized void stop() {
        if (sWriteThread != null) {
            sWriteThread.stopRun();
            sWriteThread = null;
        }
    }

    private static class WriteThread implements Runnable {

        private volatile boolean mRunning = true;

        public void stopRun() {
            mRunning = false;

            synchronized (LOCKER_WRITE_THREAD) {
                LOCKER_WRITE_THREAD.notify();
            }
        }

        @Override
        public void run() {
            // Exceptions are caught for each entry inside the loop, so one bad entry or a failed
            // write does not end the thread.
            while (mRunning) {
                try {
                    Object[] params = sQueuePool.poll();
                    if (params == null) {
                        // 消息队列为空，尝试等待新的消息过来
                        synchronized (LOCKER_WRITE_THREAD) {
                            if (mRunning && sQueuePool.isEmpty()) {
                                LOCKER_WRITE_THREAD.wait(MAX_IDLE_TIME);
                            }
                        }
                        // 如果队列已没有其它消息的话，将写入缓冲区中的内容刷出至磁盘
                        synchronized (LogToFile.class) {
                            // Takes the class lock that handleLogD also holds, so this idle flush
                            // never overlaps a write into the same buffered stream.
                            if (sQueuePool.isEmpty() && sCachedOs != null) {
                                sCachedOs.flush();
                            }
                        }
                    } else {
                        // 写入日志文件
                        if (ACTION_LOG_D.equals(params[0])) {
                            // The casts assume the array layout built in log(); a differently
                            // shaped entry throws and is skipped by the catch below.
                            handleLogD(
                                    (Long) params[1],
                                    (String) params[2],
                                    (String) params[3],
                                    (Boolean) params[4]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Epoch millis of the next local midnight after the cached stream was opened; -1 until a
     * stream first opens.
     */
    private static long sCachedOsExpireTime = -1;
    private static OutputStream sCachedOs = null;

    private static OutputStream getLogOutputStream() {
        Calendar calendar = Calendar.getInstance();

        // 如果已有缓冲，就使用现成的缓冲
        if (sCachedOs != null) {
            // Until the cached day ends, every call returns the same stream. After that it is
            // flushed and closed so that a new file for the current date opens.
            if (calendar.getTimeInMillis() < sCachedOsExpireTime) {
                return sCachedOs;
            }
            try {
                sCachedOs.flush();
                sCachedOs.close();
            } catch (Exception e) {
            }
            sCachedOs = null;
        }

        // 不存在备份路径，系统异常
        String sdPath = LogUtil.getSDCardPath();
        // Returns null when external storage is not mounted; callers treat null as "skip this
        // write".
        if (sdPath == null) {
            return null;
        }
        File sdcard = new File(sdPath);

        // 备份路径不存在，或者不是有效目录
        if (!sdcard.exists() || !sdcard.isDirectory()) {
            return null;
        }

        // 360LiveCloud目录
        File live = new File(sdcard, "360LiveCloud");
        if (!live.exists()) {
            live.mkdir();
        }

        // 创建指定名字的目录
        File qhplayer = new File(live, sDirName);
        if (!qhplayer.exists()) {
            qhplayer.mkdir();
        }

        // 创建日志文件
        String fileName = String.format("%s.bin", DateFormat.format("yyyy-MM-dd", calendar));
        // One file per day named yyyy-MM-dd.bin, opened in append mode so that restarts on the
        // same day add to it.
        File logFile = new File(qhplayer, fileName);

        // 打开文件，使用缓冲
        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            // A 1024-byte buffer: unflushed entries reach disk when the buffer fills, on an
            // explicit flush, on the idle flush, or at day rollover.
            sCachedOs = new BufferedOutputStream(new FileOutputStream(logFile, true), 1024);

            // Moves the calendar to 00:00:00.000 of the following day. A stream opened at 23:10
            // therefore expires 50 minutes later, and one opened at 00:05 lasts almost 24 hours.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            sCachedOsExpireTime = calendar.getTimeInMillis();

            return sCachedOs;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs on the writer thread for queued entries and on the caller's thread for crash entries;
     * synchronized so the two never write into the shared stream at once.
     */
    private static synchronized void handleLogD(long now, String tag, String log, Boolean flush) {
        if (log == null) {
            return;
        }

        if (Logger.CRASHTAG.contains(tag)) {
            // 闪退日志直接写入并立即刷出
            OutputStream currentOs = null;
            try {
                currentOs = getLogOutputStream();
                try {
                    // Header is "MM-dd kk:mm:ss D/tag:". Crash text is written after it without a
                    // newline and is always flushed.
                    String prefix = String.format(
                            "%s D/%s:",
                            DateFormat.format("MM-dd kk:mm:ss", now),
                            tag
                    );
                    currentOs.write(prefix.getBytes());
                } catch (Throwable e) {
                }
                currentOs.write(log.getBytes());
                currentOs.flush();
            } catch (Throwable e) {
                // close os
                close(sCachedOs);
                sCachedOs = null;
            }
        } else {
            // Each line of the text gets its own header, and continuation lines are indented with
            // a tab. For "a\nb" this writes "hdr a\n" then "hdr \tb\n". Trailing newlines produce
            // no extra lines because split drops trailing empty strings.
            String[] strings = log.split("\n");
            String[] lines = new String[strings.length];

            String prefix = String.format(
                    "%s D/%s:",
                    DateFormat.format("MM-dd kk:mm:ss", now),
                    tag
            );

            for (int i = 0; i < lines.length; ++i) {
                if (i == 0) {
                    lines[i] = String.format("%s %s\n", prefix, strings[i]);
                } else {
                    lines[i] = String.format("%s \t%s\n", prefix, strings[i]);
                }
            }

            OutputStream currentOs = getLogOutputStream();
            try {
                if (currentOs != null) {
                    for (int i = 0; i < lines.length; ++i) {
                        currentOs.write(lines[i].getBytes());
                    }

                    // Without a flush the bytes stay buffered until one of the later flush points
                    // listed at the stream's creation.
                    if (flush) {
                        currentOs.flush();
                    }
                }
            } catch (Exception e) {
                // On a write error the cached stream is closed and cleared, so the next write
                // reopens the day's file.
                e.printStackTrace();
                // log it and close os
                close(sCachedOs);
                sCachedOs = null;
            }
        }
    }

    /**
     * Null is ignored, and an IOException is printed rather than thrown.
     */
    public static void close(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
