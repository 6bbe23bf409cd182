package com.dalvavex.video.video.init;

import com.dalvavex.video.device.StorageUtils;

/**
 * The part of the start that may run off the main thread: prepares the module's storage folder.
 */
public class VideoInitManager {

    private static final VideoInitManager INSTANCE = new VideoInitManager();

    private boolean initialized = false;

    public static VideoInitManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (initialized) {
            return;
        }
        StorageUtils.getStorageDir();
        initialized = true;
    }
}
