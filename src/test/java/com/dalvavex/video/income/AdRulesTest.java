/*
 * Checks three rules of the ad code under Robolectric. AdSpaceManager gives no before-play slot
 * while VideoHelper's static instance is unset, and gives one once that instance is set. An app ad
 * built from JSON keeps its package and app name, and matches that name in any case. TickCountdown
 * ticks whole intervals and then finishes at its total time. The first test swaps static fields by
 * reflection, so it saves them first and restores them in a finally block, leaving the shared
 * process state as it found it.
 */
package com.dalvavex.video.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.navvideo.NativeVideoAd;
import com.dalvavex.video.VideoHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules under the ad jobs: slots before the app's setup, the app ad's name, the countdown's end.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Test
    public void slotsAreEmptyBeforeTheSetupAndBuiltOnceItHasRun() throws Exception {
        // setAccessible lets reflection read and write the private static _inst; get(null) and
        // set(null, ...) work because the field is static.
        Field inst = VideoHelper.class.getDeclaredField("_inst");
        inst.setAccessible(true);
        Object setUp = inst.get(null);
        AdSpaceManager manager = AdSpaceManager.instance;
        // Both statics are cleared, so the null result comes from the missing setup and not from a
        // manager built earlier.
        try {
            inst.set(null, null);
            AdSpaceManager.instance = null;
            assertNull(AdSpaceManager.getBeforePlaySlot());

            // Only _inst is put back while AdSpaceManager.instance stays null, so the non-null
            // slot shows it is produced once the setup exists.
            inst.set(null, setUp);
            assertNotNull(AdSpaceManager.getBeforePlaySlot());
        } finally {
            inst.set(null, setUp);
            AdSpaceManager.instance = manager;
        }
    }

    @Test
    public void appAdsKeepTheirAppNameWithoutAKey() throws Exception {
        // One JSON object feeds both the plain and the video factory, so both paths are checked
        // against the same app_info block.
        JSONObject ad = new JSONObject("{\"action_type\":1,\"content\":{\"title\":\"t\",\"video\":\"http://x/v.mp4\"},"
                + "\"app_info\":{\"app_pkg\":\"com.example.app\",\"app_name\":\"Game\"}}");
        NativeAdInfo info = NativeAdInfo.fromNativeAd(new NativeAd("s", ad));
        assertTrue(info.isAppAd());
        assertEquals("com.example.app", info.appPackage);
        // The stored name is "Game", so the lower-case "game" matching shows the comparison
        // ignores case.
        assertTrue(info.matchesAppName("game"));

        NativeAdInfo video = NativeAdInfo.fromNativeVideoAd(new NativeVideoAd("s", ad));
        assertTrue(video.isVideo());
        // The video form's title is the app name "Game", not the content title "t".
        assertEquals("Game", video.title);
        assertTrue(video.matchesAppName("GAME"));
    }

    @Test
    public void countdownTicksEachSecondAndRunsItsLastPartialSecond() {
        final List<String> ticks = new ArrayList<>();
        // With 2500 ms in 1000 ms steps, ticks fall at 0, 1000 and 2000 ms and report 2500, 1500
        // and 500; the finish falls at 2500 ms.
        new TickCountdown(2500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(String.valueOf(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                ticks.add("finish");
            }
        }.start();
        // Idling 2499 ms runs the three ticks but stops one millisecond before the finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2499));
        assertEquals("[2500, 1500, 500]", ticks.toString());
        // The last millisecond reaches 2500 ms, so onFinish runs after the partial 500 ms step
        // rather than after a full interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[2500, 1500, 500, finish]", ticks.toString());
    }
}
