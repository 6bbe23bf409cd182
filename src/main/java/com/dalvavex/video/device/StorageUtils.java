package com.dalvavex.video.device;

import com.dalvavex.utils.AppContextHolder;

import java.io.File;

/**
 * Where the module keeps its files (the image cache among them).
 */
public class StorageUtils {

    public static File getStorageDir() {
        File dir = new File(AppContextHolder.getContext().getCacheDir(), "video");
        dir.mkdirs();
        return dir;
    }
}
