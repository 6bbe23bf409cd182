/*
 * Drives the player that QHVCPlayerBuilder returns through a VOD session and records each listener
 * callback as a string in events. Tests then assert on the names present or on the whole list.
 * setUp turns the native plugin off and registers two URLs with Robolectric's media player: one
 * plays, and the other never finishes preparing. It also captures the shadow of each new
 * MediaPlayer so a test can raise errors on it. The last test initializes the SDK and turns the
 * plugin on to get the other kind of player, and tearDown turns it off again.
 */
package com.qihoo.videocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** VOD playback through the player the builder hands out (the system player, as no native plugin is installed). */
@RunWith(RobolectricTestRunner.class)
public class QHVCPlayerBuilderTest {
    private static final String URL = "http://media.example/v/1.mp4";
    private static final String BAD_URL = "http://media.example/v/missing.mp4";

    /**
     * JUnit creates a new instance for each test method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private Context context;
    /**
     * Holds the shadow of the most recently created MediaPlayer, set by the create listener.
     */
    private ShadowMediaPlayer lastShadow;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false);
        // The host's part: describe the media as a device would decode it.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
        // The media is 5000 ms long, with rendering start scheduled 100 ms into playback.
        info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
        // A negative preparation delay means preparing this source never completes by itself, so
        // only the error raised in the test reaches the listeners.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BAD_URL), new ShadowMediaPlayer.MediaInfo(5000, -1));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastShadow = shadow);
    }

    @After
    public void tearDown() {
        QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false);
    }

    private IQHVCPlayerAdvanced newPlayer() {
        // The listeners are set before any data source, so no callback is missed.
        IQHVCPlayerAdvanced player = QHVCPlayerBuilder.getInstance().getPlayer(context);
        player.setOnPreparedListener(() -> events.add("prepared"));
        player.setOnInfoListener((handle, what, extra) -> events.add("info " + what));
        // Only total is logged, so a "progress 5000" entry shows that a progress callback saw the
        // full duration.
        player.setOnProgressChangeListener((handle, total, progress) -> events.add("progress " + total));
        player.setOnSeekCompleteListener(handle -> events.add("seek"));
        player.setOnCompletionListener(handle -> events.add("complete"));
        player.setOnErrorListener((handle, what, extra) -> events.add("error " + what + " " + extra));
        return player;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsPausesSeeksAndCompletes() throws Exception {
        IQHVCPlayerAdvanced player = newPlayer();
        assertTrue(player.isSystemMediaPlayer());
        Map<String, Object> options = new HashMap<>();
        options.put("position", 0);
        // VOD playback starting at position 0 from the options map; the bad-URL test passes null
        // options instead.
        player.setDataSource(IQHVCPlayerAdvanced.PLAYTYPE_VOD, URL, "channel", "", options);
        player.prepareAsync();
        // Preparation has no delay, so a single idle delivers the prepared callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("prepared"));

        player.start();
        // 200 ms passes the 100 ms rendering-start offset.
        idleFor(200);
        assertTrue(player.isPlaying());
        assertTrue(events.contains("info 2001"));
        assertTrue(events.contains("info 2011"));
        // Progress comes from a one-second timer thread.
        for (int i = 0; i < 400 && !events.contains("progress 5000"); i++) {
            Thread.sleep(50);
            // Each pass idles the main looper so callbacks posted from the timer thread run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.contains("progress 5000"));

        player.pause();
        assertFalse(player.isPlaying());
        assertTrue(player.isPaused());
        player.start();
        assertTrue(player.isPlaying());

        // 4000 ms plus the 1500 ms idled below passes the 5000 ms end, so the completion callback
        // fires.
        player.seekTo(4000);
        idleFor(10);
        assertTrue(events.contains("seek"));
        assertTrue(player.getCurrentPosition() >= 4000);
        idleFor(1500);
        assertTrue(events.contains("complete"));
        player.release();
    }

    @Test
    public void badUrlReachesErrorListener() throws Exception {
        IQHVCPlayerAdvanced player = newPlayer();
        player.setDataSource(IQHVCPlayerAdvanced.PLAYTYPE_VOD, BAD_URL, "channel", "", null);
        player.prepareAsync();
        // The device cannot open the stream.
        lastShadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        shadowOf(Looper.getMainLooper()).idle();
        // The exact list shows that the error is the only event: what is 1 (MEDIA_ERROR_UNKNOWN),
        // extra MEDIA_ERROR_IO is passed through unchanged, and no prepared event appears.
        assertEquals("[error 1 " + MediaPlayer.MEDIA_ERROR_IO + "]", events.toString());
        assertFalse(player.isPlaying());
        player.release();
    }

    @Test
    public void nativePluginGivesNativePlayer() {
        // The SDK is initialized with a config before the plugin is marked installed and the
        // player is requested.
        QHVCSdk.getInstance().init(new QHVCSdkConfig.Builder(context).setBusinessId("bid").setAppVersion("1").setUserId("u").build());
        QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(true);
        IQHVCPlayerAdvanced player = QHVCPlayerBuilder.getInstance().getPlayer(context);
        assertFalse(player.isSystemMediaPlayer());
        player.release();
    }
}
