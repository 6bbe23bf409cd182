package com.dalvavex.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    /**
     * Free bytes on the external storage, 0 when it can't be read.
     */
    public static long getAvailableSize() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            Logger2.error("StorageUtils", "getAvailableSize", e);
            return 0;
        }
    }
}
