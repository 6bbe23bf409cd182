package com.dalvavex.video.video;

import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.datamanager.parser.FeedListener;
import com.dalvavex.video.datamanager.parser.FeedLoader;
import com.dalvavex.video.datamanager.parser.FeedManager;

/**
 * A channel list's bridge to its FeedLoader. The first request of a loader shows the local cache
 * first; every later one, and every pull or page load, asks the server.
 */
public abstract class VideoDataLoader extends DataLoader implements FeedListener {

    private final FeedLoader feedLoader;
    private final boolean useCache;
    private LoadCallback loadCallback;
    private CacheLoadCallback cacheCallback;
    private boolean cacheRequested = false;
    private volatile boolean newData = false;
    private boolean autoLoad = false;
    private int action = 0;

    /**
     * @param categoryId the channel id the server lists
     * @param tabName    the key of the channel's local cache
     */
    public VideoDataLoader(int categoryId, String tabName, boolean useCache) {
        this.useCache = useCache;
        feedLoader = FeedManager.getInstance().getFeed(categoryId);
        feedLoader.setup(categoryId, tabName);
        feedLoader.setListener(this);
    }

    public <T extends LoadCallback & CacheLoadCallback> void setListener(T listener) {
        loadCallback = listener;
        cacheCallback = listener;
    }

    public FeedLoader getFeedLoader() {
        return feedLoader;
    }

    /**
     * A load the user asked for: "up" brings newer videos, "down" the next page of older ones.
     */
    public boolean load(boolean useCache, String direction, String params, int sortMode) {
        autoLoad = false;
        return loadFeed(true, useCache, direction, params, sortMode);
    }

    /**
     * The list's own load, when it is shown empty or its data is out of date.
     */
    protected void requestData(String params) {
        autoLoad = true;
        boolean fromNetwork = cacheRequested;
        cacheRequested = true;
        loadFeed(fromNetwork, useCache, VideoListFragment.DIRECTION_UP, params, 0);
    }

    private boolean loadFeed(boolean fromNetwork, boolean useCache, String direction, String params, int sortMode) {
        if (feedLoader.isLoading()) {
            if (loadCallback != null) {
                loadCallback.onSkipLoad();
            }
            return false;
        }
        action = VideoListFragment.DIRECTION_DOWN.equals(direction) ? 1 : 0;
        if (fromNetwork) {
            return feedLoader.loadMore(useCache, direction, params, sortMode);
        }
        return feedLoader.load(useCache, direction, params, sortMode);
    }

    /**
     * 1 when the last load asked for the next page, else 0.
     */
    public int getAction() {
        return action;
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    /**
     * Whether a result arrived that the list has not taken yet.
     */
    public boolean hasNewData() {
        return newData;
    }

    public void consume() {
        newData = false;
    }

    @Override
    public void onLocalLoaded() {
        newData = true;
        if (cacheCallback != null) {
            cacheCallback.onCacheLoaded();
        }
    }

    @Override
    public void onLoaded() {
        newData = true;
        if (loadCallback != null) {
            loadCallback.onDataLoaded();
        }
    }

    @Override
    public void onError(int errorCode) {
        if (loadCallback != null) {
            loadCallback.onRefreshFailed(errorCode);
        }
    }
}
