/*
 * Exercises PlayerViewProxy against Robolectric's ShadowMediaPlayer. setUp registers a 60-second
 * source at URL whose rendering-start info arrives 100 ms into playback, marks the SDK's default
 * plugin as not installed, and records the start, first-frame and error callbacks in events. The
 * tests drive the proxy and advance the main looper by hand. They check play state, mute, position
 * and whether the latest wake lock is held.
 */
package com.dalvavex.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dalvavex.utils.AppContextHolder;
import com.qihoo.videocloud.QHVCPlayerPlugin;
import com.qihoo.videocloud.view.QHVCTextureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app drives the SDK player through PlayerViewProxy. */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewProxyTest {
    private static final String URL = "http://media.example/v/2.mp4";

    private final List<String> events = new ArrayList<>();
    private PlayerViewProxy proxy;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.setContext(activity.getApplicationContext());
        QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false);
        // MediaInfo(60000, 0) gives a 60000 ms duration and no preparation delay, so preparing
        // completes as soon as the looper runs.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // This rendering-start info, due 100 ms in, is what the proxy turns into onFirstFrame; the
        // 200 ms idles in the tests cover it.
        info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
        proxy = new PlayerViewProxy(activity, new QHVCTextureView(activity));
        // Only three callbacks are overridden, so events holds just those names in the order they
        // fire.
        proxy.setEventListener(new PlayerEventAdapter() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onFirstFrame() {
                events.add("first frame");
            }

            @Override
            public void onError(int errorCode, long extra) {
                events.add("error");
            }
        });
    }

    /**
     * The paused main looper only moves its clock when idled, so each test decides exactly how
     * much playback time passes.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startsPausesResumesMutesAndStops() {
        proxy.setMute(true);
        // Playback starts at 1000 ms, so after 200 ms of idling the position must be at least
        // 1000, which shows the start offset was applied.
        proxy.startPlay(URL, 1000);
        idleFor(200);
        assertTrue(proxy.isPlaying());
        assertEquals("[start, first frame]", events.toString());
        assertTrue(proxy.getCurrentPosition() >= 1000);
        assertTrue(proxy.isMuted());
        // The wake lock is held while playing and released on pause and on stop, as the checks
        // below show.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        proxy.pause();
        assertTrue(proxy.isPaused());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        proxy.resume();
        assertTrue(proxy.isPlaying());

        proxy.setMute(false);
        assertFalse(proxy.isMuted());

        proxy.stopPlay();
        assertFalse(proxy.isPlaying());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aSourceThatFailsToOpenIsReportedAsAnError() {
        String gone = "http://media.example/v/gone.mp4";
        // addException makes opening this source throw an IOException, which the proxy must report
        // through onError, with no start or first frame.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("gone"));
        proxy.startPlay(gone, 0);
        idleFor(200);
        assertEquals("[error]", events.toString());
        assertFalse(proxy.isPlaying());
    }
}
