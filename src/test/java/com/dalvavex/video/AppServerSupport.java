package com.dalvavex.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavex.net.NetworkMonitor;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.sdk.VideoOption;
import com.dalvavex.video.video.bean.VideoUrlFetcher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import appserver.AppServer;
import tv.danmaku.ijk.media.PlayerView;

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
        server.failNext(0);
        // the feeds start on their first page, whatever earlier tests were handed or disliked
        server.forgetDevices();
        server.useAsHttpProxy();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // the network state an earlier test left in the app's cache is read anew
        NetworkMonitor.getNetworkInfo(true);
        VideoHelper.get().Init(RuntimeEnvironment.getApplication(), null, new VideoOption());
        // the app opens a page for a tap only a second after the last page it opened (a static of
        // VideoNavigator): as in a new process, the taps of earlier tests don't count
        Field lastTap = VideoNavigator.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0);
        // Nor is a play url that an earlier test asked for still in flight (its answer came to a
        // looper no longer run), nor a play position that its players kept.
        clear(VideoUrlFetcher.class, "startTimeByUrl");
        clear(PlayerView.class, "urlHolder");
        return server;
    }

    private static void clear(Class<?> type, String staticMap) throws Exception {
        Field map = type.getDeclaredField(staticMap);
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
    }

    /**
     * Runs the main looper until the condition holds (30 s at most: the machine may be busy). The
     * tasks due are run a bounded number at a time, as a feed that keeps loading never leaves the
     * looper idle.
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1200 && !condition.call(); i++) {
            Thread.sleep(25);
            for (int n = 0; n < 500 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            if (looper.isIdle()) {
                looper.idle();
            }
        }
        assertTrue(what, condition.call());
    }

    /**
     * Waits for the video of a tapped row (or an opened page) to play; a pre-roll, when its ad has
     * come by the time the video would start, plays first: the ads' part, skipped here.
     */
    public static void awaitPlay(View row, Callable<Boolean> playing) throws Exception {
        Callable<Boolean> preRoll = () -> row.findViewById(R.id.premovie_item) != null
                && row.findViewById(R.id.premovie_item).isShown();
        await("video or pre-roll", () -> preRoll.call() || playing.call());
        if (preRoll.call()) {
            row.findViewById(R.id.premovie_ad_skip_layout).performClick();
        }
        await("playing", playing);
    }

    /**
     * Taps the view as a finger does: the window is laid out, and a touch goes down and up at the
     * view's centre, so a view drawn over it takes the tap.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the tree under root (depth first), or null. */
    public static <T extends View> T firstView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = firstView(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
