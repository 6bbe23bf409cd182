package com.dalvavex.video.base.dataloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvavex.video.AppServerSupport;
import com.dalvavex.video.api.UrlBuilder;
import com.dalvavex.video.datamanager.MediaResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.parser.VideoListParser;
import com.dalvavex.video.prefetch.RelatedVideoCache;
import com.dalvavex.video.video.bean.VideoUrlFetcher;
import com.dalvavex.video.videodetails.request.TopicRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaders behind the details, author and topic pages, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailLoadersTest {
    /**
     * Each parsed page the loader hands over, in the order it arrives; the waits below count these
     * entries.
     */
    private final List<JSONObject> pages = new ArrayList<>();
    /**
     * Codes passed to onError; the topic test expects this to stay empty through both pages.
     */
    private final List<Integer> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppServerSupport.start();
    }

    /**
     * Builds a NetDataLoader for a TopicRequest on the given URL that records into the test's
     * lists rather than updating a page.
     */
    private NetDataLoader loader(String url) {
        return new NetDataLoader(new TopicRequest(url)) {
            @Override
            protected void onDataParsed(JSONObject json, int firstPage) {
                pages.add(json);
            }

            @Override
            protected void onError(int errorCode) {
                errors.add(errorCode);
            }

            // Empty until the first page arrives, judged by the collected pages rather than any
            // data the loader keeps.
            @Override
            public boolean isEmpty() {
                return pages.isEmpty();
            }
        };
    }

    /**
     * Makes a VideoResInfo that carries only an id, by parsing a one-field JSON object; the
     * checked exception from parse is rethrown unchecked so tests can call this plainly.
     */
    private static VideoResInfo video(String id) {
        VideoResInfo info = new VideoResInfo();
        try {
            info.parse(new JSONObject().put("id", id));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return info;
    }

    @Test
    public void relatedVideosArePrefetchedForAVideo() throws Exception {
        // The fetch runs asynchronously, so the next line polls peekVideo until the cache holds
        // something for v01.
        RelatedVideoCache.getInstance().prefetchIfEmpty("v01", "");
        AppServerSupport.await("related loaded", () -> RelatedVideoCache.getInstance().peekVideo("v01") != null);
        // takeVideo hands out one related video; it must be some video other than v01 itself and
        // carry a non-empty title.
        VideoResInfo related = RelatedVideoCache.getInstance().takeVideo("v01");
        assertFalse("v01".equals(related.videoId));
        assertFalse(related.title.isEmpty());
    }

    @Test
    public void playUrlsAreFetchedIntoTheVideo() throws Exception {
        final VideoResInfo info = video("v02");
        // A one-element array so the lambda can set it; a plain local boolean could not be
        // assigned from inside the lambda.
        final boolean[] done = {false};
        // The callback only flips the flag, while the fetched URL is written into info itself,
        // which is why the assertions read info afterwards.
        VideoUrlFetcher.fetchPlayUrl(RuntimeEnvironment.getApplication(), info, () -> done[0] = true);
        AppServerSupport.await("play url", () -> done[0]);
        assertTrue(info.getUrl().startsWith("http://api.video.example/media/v02-"));
    }

    @Test
    public void anOfflineVideoKeepsTheServersCode() throws Exception {
        final VideoResInfo info = video("v13");
        final boolean[] done = {false};
        VideoUrlFetcher.fetchPlayUrl(RuntimeEnvironment.getApplication(), info, () -> done[0] = true);
        AppServerSupport.await("play url", () -> done[0]);
        // For v13 no play URL comes back: the URL stays empty and the server's code ends up in the
        // type field.
        assertEquals("", info.getUrl());
        assertEquals(200000, info.type);
    }

    @Test
    public void authorPageLoadsTheAuthorAndTheirVideos() throws Exception {
        NetDataLoader loader = loader(UrlBuilder.getAuthorPortalUrl("a2", ""));
        loader.setPaged(true);
        loader.loadData();
        AppServerSupport.await("author page", () -> !pages.isEmpty());
        MediaResInfo author = new MediaResInfo();
        // The author sits under data.authorInfo of the first page; parse returns true when it
        // accepts that object.
        assertTrue(author.parse(pages.get(0).getJSONObject("data").getJSONObject("authorInfo")));
        assertEquals("弦上人", author.authorName);
        List<VideoResInfo> videos = VideoListParser.parseVideos(pages.get(0));
        // The author's videos are parsed from the same page: ten of them, the first naming a2 as
        // its author.
        assertEquals(10, videos.size());
        assertEquals("a2", videos.get(0).authorInfo.authorId);
    }

    @Test
    public void topicVideosArePagedToTheLastPageWhoseItemsAreKept() throws Exception {
        NetDataLoader loader = loader(com.dalvavex.video.base.url.UrlBuilder.buildTopicDetailUrl("t1"));
        loader.setPaged(true);
        // The loader keeps its own page position, so the identical call below fetches the next
        // page rather than the first again.
        loader.loadPage(1, 3, 0);
        AppServerSupport.await("first page", () -> pages.size() == 1);
        // State 1 after a full first page; with four videos at three per page the second page
        // holds only one, and the state becomes 4.
        assertEquals(1, loader.getLoadState());
        assertEquals(3, VideoListParser.parseVideos(pages.get(0)).size());

        loader.loadPage(1, 3, 0);
        AppServerSupport.await("last page", () -> pages.size() == 2);
        // four topic videos: the second page holds the last one, with errno 200004
        assertEquals(200004, pages.get(1).getInt("errno"));
        assertEquals(4, loader.getLoadState());
        assertEquals(1, VideoListParser.parseVideos(pages.get(1)).size());
        assertTrue(errors.isEmpty());
    }
}
