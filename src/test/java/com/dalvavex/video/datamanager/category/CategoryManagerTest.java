package com.dalvavex.video.datamanager.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalvavex.video.AppServerSupport;
import com.dalvavex.video.sdk.CategoryInfoBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryManagerTest {
    private AppServer server;
    private final List<Boolean> results = new ArrayList<>();
    private final List<List<CategoryInfoBase>> lists = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppServerSupport.start();
        CategoryManager.getInstance().addListener(new CategoryQueryNotify() {
            @Override
            public void onCategoryQueryFinish(boolean success, List<CategoryInfoBase> categories) {
                // Each finish appends to both lists together, so equal indexes belong to the same
                // load.
                results.add(success);
                lists.add(categories);
            }
        });
    }

    @Test
    public void channelsLoadFromTheServerAndAreCachedForTheNextLoad() throws Exception {
        CategoryManager.getInstance().load(true);
        AppServerSupport.await("channels loaded", () -> !results.isEmpty());
        assertTrue(results.get(0));
        // the server has five channels; the one of type 1 is dropped
        assertEquals(4, lists.get(0).size());
        assertEquals("推荐", lists.get(0).get(0).name);
        // Waits until the first load has written its cache, so the second load has something to
        // read while the server fails.
        AppServerSupport.await("channels cached", () -> CategoryCache.read() != null);

        // a later load is answered from the cache first, with the server down
        server.failNext(10);
        CategoryManager.getInstance().load(true);
        AppServerSupport.await("channels from cache", () -> results.size() > 1);
        server.failNext(0);
        assertTrue(results.get(1));
        assertEquals(4, lists.get(1).size());
    }

    @Test
    public void aFailedFirstLoadReportsNoChannels() throws Exception {
        // With an empty JSON object in the cache and the server failing, nothing usable is left:
        // the load reports failure with an empty list, not null.
        CategoryCache.write(new org.json.JSONObject());
        server.failNext(10);
        CategoryManager.getInstance().load(true);
        AppServerSupport.await("load finished", () -> !results.isEmpty());
        server.failNext(0);
        assertTrue(!results.get(0));
        assertNotNull(lists.get(0));
        assertTrue(lists.get(0).isEmpty());
    }
}
