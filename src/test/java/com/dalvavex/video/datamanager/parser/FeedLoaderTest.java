package com.dalvavex.video.datamanager.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvavex.video.AppServerSupport;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.cache.VideoCacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FeedLoaderTest {
    /**
     * Sent as channel_id in the feed request, which the first load checks.
     */
    private static final int CHANNEL = 2;
    private AppServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppServerSupport.start();
    }

    /**
     * Every loader the test creates writes to the same events list, so one list keeps the order of
     * events across loaders.
     */
    private FeedLoader newLoader(String tab) {
        FeedLoader loader = new FeedLoader();
        loader.setup(CHANNEL, tab);
        loader.setListener(new FeedListener() {
            @Override
            public void onLocalLoaded() {
                events.add("local");
            }

            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onError(int errorCode) {
                events.add("error " + errorCode);
            }
        });
        return loader;
    }

    /** The feed requests so far (the app's start sends its ads and stats besides). */
    private List<String> feedRequests() {
        List<String> feed = new ArrayList<>();
        for (String request : server.requests()) {
            if (request.contains("/api/sdk/video/list")) {
                feed.add(request);
            }
        }
        return feed;
    }

    /**
     * events only grows, so count is the total number of events expected so far, not the number of
     * new ones.
     */
    private void awaitEvent(int count) throws Exception {
        AppServerSupport.await("feed answered", () -> events.size() >= count);
    }

    /**
     * Feeds are compared by video id only; the set ignores order and duplicates.
     */
    private static Set<String> ids(List<VideoResInfo> videos) {
        Set<String> ids = new HashSet<>();
        for (VideoResInfo v : videos) {
            ids.add(v.videoId);
        }
        return ids;
    }

    @Test
    public void feedLoadsRefreshesLoadsMoreAndIsShownFromTheCacheOnTheNextStart() throws Exception {
        FeedLoader loader = newLoader("tab_feed");
        loader.load(false, "up", "", 0);
        awaitEvent(1);
        assertEquals("loaded", events.get(0));
        List<VideoResInfo> first = loader.getVideos();
        assertFalse(first.isEmpty());
        assertTrue(feedRequests().get(feedRequests().size() - 1).contains("channel_id=" + CHANNEL));
        // the list keeps what it shows in the SQLite cache, as the channel list does
        VideoCacheManager.getInstance().replaceList("tab_feed", first, 20);

        // A refresh with direction up must bring videos whose ids are disjoint from the first
        // page; getVideos now returns the new ones.
        loader.loadMore(false, "up", "", 0);
        awaitEvent(2);
        Set<String> newer = ids(loader.getVideos());
        assertFalse(newer.isEmpty());
        // retainAll leaves only ids found in both lists, so an empty result means no overlap.
        newer.retainAll(ids(first));
        assertTrue("a refresh brings other videos", newer.isEmpty());

        loader.loadMore(true, "down", "", 0);
        awaitEvent(3);
        assertEquals("loaded", events.get(2));
        assertTrue(feedRequests().get(feedRequests().size() - 1).contains("direction=down"));

        // next start: the memory cache is gone, the rows are on disk
        final List<VideoResInfo> stored = new ArrayList<>();
        // The cache is written asynchronously, so it is re-read until it holds as many rows as the
        // first page; each callback clears stored first so repeated reads do not pile up.
        AppServerSupport.await("cache written", () -> {
            VideoCacheManager.getInstance().loadForward("tab_feed", (result, end) -> {
                stored.clear();
                stored.addAll(result);
            }, 20, true);
            return stored.size() == first.size();
        });
        // Dropping the tab's in-memory copy makes the next loader read the rows from disk.
        VideoCacheManager.getInstance().release("tab_feed");
        int before = feedRequests().size();
        FeedLoader next = newLoader("tab_feed");
        next.load(true, "up", "", 0);
        awaitEvent(4);
        assertEquals("local", events.get(3));
        assertEquals(ids(first), ids(next.getLocalVideos()));
        assertEquals(first.get(0).title, next.getLocalVideos().get(0).title);
        // No feed request went out, so the local rows came from the cache alone.
        assertEquals(before, feedRequests().size());
    }

    @Test
    public void aFailedFeedIsReportedWithItsCode() throws Exception {
        FeedLoader loader = newLoader("tab_fail");
        // The only feed request fails with 500; that code reaches the listener and isSuccess stays
        // false.
        server.failNext(1, "/api/sdk/video/list");
        loader.loadMore(false, "up", "", 0);
        awaitEvent(1);
        assertEquals("error 500", events.get(0));
        assertFalse(loader.isSuccess());
    }
}
