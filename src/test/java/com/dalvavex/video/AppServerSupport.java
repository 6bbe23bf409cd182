package com.dalvavex.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.sdk.VideoOption;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import appserver.AppServer;

/**
 * The server stand-in, shared by the tests of this JVM and made the HTTP proxy, and the app
 * started as its process start does.
 */
public final class AppServerSupport {
    private static AppServer server;

    public static synchronized AppServer start() throws Exception {
        if (server == null) {
            server = AppServer.start();
        }
        server.useAsHttpProxy();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        VideoHelper.get().Init(RuntimeEnvironment.getApplication(), null, new VideoOption());
        return server;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.call());
    }
}
