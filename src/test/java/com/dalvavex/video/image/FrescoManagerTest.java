package com.dalvavex.video.image;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.dalvavex.utils.AppContextHolder;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import appserver.AppServer;

/**
 * Cover images go through Fresco's pipeline to FrescoManager's own network fetcher, which reaches
 * the server stand-in through the HTTP proxy setting. (Decoding needs Fresco's native library,
 * which does not load under Robolectric.)
 */
@RunWith(RobolectricTestRunner.class)
public class FrescoManagerTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start().useAsHttpProxy();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        FrescoManager.initialize(app);
    }

    @After
    public void tearDown() {
        Fresco.shutDown();
        server.stop();
    }

    @Test
    public void coverRequestReachesTheServerThroughThePipeline() throws Exception {
        String cover = "http://api.video.example/cover/v01.png";
        Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(Uri.parse(cover)), null);
        for (int i = 0; i < 100 && !server.requests().contains("GET " + cover); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.requests().contains("GET " + cover));
    }

    @Test
    public void failedCoverIsReportedByTheProjectFetcher() throws Exception {
        DataSource<?> source = Fresco.getImagePipeline().fetchEncodedImage(
                ImageRequest.fromUri(Uri.parse("http://api.video.example/missing.png")), null);
        for (int i = 0; i < 100 && !source.isFinished(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(source.hasFailed());
        assertTrue(source.getFailureCause().getMessage().contains("Image UID http://api.video.example/missing.png returned HTTP code 404"));
    }
}
