package com.dalvavex.video.video;

/**
 * Local cache results of a list's data loader.
 */
public interface CacheLoadCallback {
    void onCacheLoaded();
}
