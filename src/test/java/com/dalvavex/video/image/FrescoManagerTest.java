package com.dalvavex.video.image;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dalvavex.video.AppServerSupport;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/**
 * Cover images go through Fresco's pipeline (set up by the app's start) to FrescoManager's own
 * network fetcher, which reaches the server stand-in. Decoding needs Fresco's native library,
 * which does not load under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class FrescoManagerTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServerSupport.start();
    }

    @Test
    public void coverRequestReachesTheServerThroughThePipeline() throws Exception {
        final String cover = "http://api.video.example/cover/v01.png";
        Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(Uri.parse(cover)), null);
        AppServerSupport.await("cover requested", () -> server.requests().contains("GET " + cover));
    }

    @Test
    public void failedCoverIsReportedByTheProjectFetcher() throws Exception {
        final DataSource<?> source = Fresco.getImagePipeline().fetchEncodedImage(
                ImageRequest.fromUri(Uri.parse("http://api.video.example/missing.png")), null);
        AppServerSupport.await("cover failed", () -> source.isFinished());
        assertTrue(source.hasFailed());
        assertTrue(source.getFailureCause().getMessage().contains("Image UID http://api.video.example/missing.png returned HTTP code 404"));
    }
}
