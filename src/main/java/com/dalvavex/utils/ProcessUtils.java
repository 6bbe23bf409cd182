/*
 * Returns the current process's name, read from /proc/self/cmdline and cached after the first
 * successful read.
 */
package com.dalvavex.utils;

import java.io.FileInputStream;

public class ProcessUtils {

    private static String processName;

    /**
     * This process's name, read once from /proc/self/cmdline.
     */
    public static String getProcessName() {
        if (processName == null) {
            FileInputStream in = null;
            try {
                in = new FileInputStream("/proc/self/cmdline");
                byte[] buf = new byte[256];
                int len = in.read(buf);
                int end = 0;
                // The name ends at the first NUL byte and is at most 256 bytes long; an empty read
                // gives "". A failed read returns "" without caching, so the next call tries
                // again.
                while (end < len && buf[end] != 0) {
                    end++;
                }
                processName = new String(buf, 0, end);
            } catch (Exception e) {
                Logger2.error("ProcessUtils", "getProcessName", e);
                return "";
            } finally {
                com.dalvavex.utils.file.FileUtils2.closeQuietly(in);
            }
        }
        return processName;
    }
}
