/*
 * Provides a "lightsky" directory on external storage, created when the class loads, and the path
 * of a "lastcrash" file inside it.
 */
package com.dalvavex.utils;

import android.os.Environment;

import java.io.File;

public class CrashStorage {
    public static final String dirName = "lightsky";

    private static File dir = null;
    
    static{
        // Runs once at class load, so dir is already set before either getter can run.
        ensureDir();
    }
    
    public static String getCrashFilePath(){
        return new File(dir.getPath(), "lastcrash").getAbsolutePath();
    }

    public static String getDirPath() {
        return dir.getAbsolutePath();
    }

    /**
     * The null check makes repeated calls return early; here it is only reached from the static
     * block.
     */
    private static void ensureDir() {
        if (dir != null) {
            return;
        } else {
            String sdCardPath = Environment.getExternalStorageDirectory().getPath();
            dir = new File(sdCardPath, dirName);
            createIfNotExist(dir);
        }
    }

    private static void createIfNotExist(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
