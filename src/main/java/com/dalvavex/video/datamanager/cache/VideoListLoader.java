/*
 * Pages through one key's cached table: each load asks VideoCacheManager.loadForward for up to 20
 * rows not yet in that key's memory list. Delivered rows are merged into memory, so the next load
 * continues after them, and items saved through the manager are skipped. Once a page reports the
 * end, later loads return an empty list at once. The other DataLoader hooks do nothing.
 */
package com.dalvavex.video.datamanager.cache;

import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoListLoader extends DataLoader {
    private String key;
    private boolean isEnd = false;
    private static final int PAGE_SIZE = 20;

    private boolean cancelled;

    public VideoListLoader(String key) {
        this.key = key;
    }

    public interface LoadCallback {
        void onResult(List<VideoResInfo> items, boolean isEnd);
    }

    public void load(LoadCallback callback) {

        // Clearing the flag lets a load after cancel deliver again.
        cancelled = false;
        // The end flag latches, so this loader never reads again after reaching the end.
        if (isEnd) {
            callback.onResult(new ArrayList<VideoResInfo>(), isEnd);
            return;
        }

        VideoCacheManager.getInstance().loadForward(key, new VideoCacheManager.QueryCallback() {
            @Override
            public void onResult(List<VideoResInfo> items, boolean _isEnd) {
                // Recorded even when cancelled, so a late result can still end paging.
                isEnd = _isEnd;
                if (!cancelled) {
                    callback.onResult(items, isEnd);
                }
            }
        }, PAGE_SIZE, false);
    }

    @Override
    public void loadData() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void cancel() {
        cancelled = true;
        // Cancels whatever read is pending for this key, since the manager tracks only one task
        // per key.
        VideoCacheManager.getInstance().cancelTask(key);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void reload() {

    }

    public boolean isEnd() {
        return isEnd;
    }

    public String getKey() {
        return key;
    }
}
