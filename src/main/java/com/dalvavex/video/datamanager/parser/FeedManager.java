/*
 * Keeps one FeedLoader per integer type for the whole process, creating it on first request. A new
 * loader is returned without setup, so callers must call setup on it.
 */
package com.dalvavex.video.datamanager.parser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedManager {

    protected Map<Integer, FeedLoader> feeds = new ConcurrentHashMap<>();

    private static final FeedManager INSTANCE = new FeedManager();

    public static FeedManager getInstance() {
        return INSTANCE;
    }

    /**
     * 根据类型, 创建&&获取Feed
     * @param type 类型
     * @return FeedLoader
     */
    public synchronized FeedLoader getFeed(int type) {

        // The method is synchronized, so two threads cannot each create a loader for the same
        // type.
        FeedLoader loader = feeds.get(type);

        if (loader == null) {
            loader = new FeedLoader();
            feeds.put(type, loader);
        }

        return loader;
    }

    /**
     * 移除某个Feed
     * @param type type
     */
    public void removeFeed(int type) {
        // A removed loader keeps any request it has in flight; the next getFeed for that type
        // returns a fresh loader with no setup.
        feeds.remove(type);
    }

}
