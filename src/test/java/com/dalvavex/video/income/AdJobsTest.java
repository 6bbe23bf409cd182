package com.dalvavex.video.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.video.AppServerSupport;
import com.dalvavex.video.MainActivity;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.income.download.ApkDownloadListener;
import com.dalvavex.video.income.download.ApkDownloadManager;
import com.dalvavex.video.income.listener.LinkedAdQueue;
import com.dalvavex.video.income.loader.AdLoader;
import com.dalvavex.video.income.view.videolist.CategoryNativeIncomeView;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.widget.video.VideoController;
import com.qihoo.quickvideo.report.QHConfig;
import com.qihoo.quickvideo.report.ServerConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import appserver.AppServer;
import tv.danmaku.ijk.media.PlayerHolder;

/**
 * The ad jobs as the app's pages show them (a channel's feed, the details page and its player),
 * with the reports and stats they send, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private AppServer server;
    private Context context;
    /**
     * The three sizes are noted at the end of setUp; the helpers look only past them, so traffic
     * from the app's start and from setUp does not count.
     */
    private int requestsBefore;
    private int reportsBefore;
    private int statsBefore;

    @Before
    public void setUp() throws Throwable {
        server = AppServerSupport.start();
        context = RuntimeEnvironment.getApplication();
        ServerConfig stats = new ServerConfig();
        // Stats and app-key requests both go to this one host, so what the reporter sends shows up
        // in server.stats().
        stats.statServer = "http://stat.video.example";
        stats.appKeyServer = stats.statServer;
        QHConfig.setServerConfig(stats);
        QHConfig.setReportIntervalChecked(context, 1);
        QHConfig.setReportInterval(context, 0);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made the active one, so code that checks the connection
        // sees Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (String quality : new String[]{"hd", "sd"}) {
            // 12000 ms long with no preparation delay, reporting rendering start 100 ms in; both
            // the hd and sd URLs are registered, so either one the player picks is known to the
            // shadow player.
            ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(12000, 0);
            media.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.video.example/media/v01-" + quality + ".mp4"), media);
        }
        // The app's start asked for its ads before the server stand-in was its proxy: ask again,
        // and let them come before the pages ask for theirs, as the app's start asks first.
        AdSpaceManager.getInstance().refreshAds();
        // At least four feed ads, one pre-roll and one details image ad: the slots the tests below
        // draw on.
        AppServerSupport.await("the ads the start asks for loaded", () -> held(AdSpaceManager.getVideoListSlot()) >= 4
                && held(AdSpaceManager.getBeforePlaySlot()) >= 1 && held(AdSpaceManager.getDetailBigImageSlot()) >= 1);
        requestsBefore = server.requests().size();
        reportsBefore = server.adReports().size();
        statsBefore = server.stats().size();
    }

    /**
     * Sleeps in 50 ms steps and idles the main looper after each, so results posted from other
     * threads run; a time that is not a multiple of 50 is rounded up, so 120 gives three steps,
     * 150 ms.
     */
    private static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The ads the slot holds. */
    private static Collection<NativeAdInfo> ads(AdLoader slot) throws Exception {
        // Reads the slot's private adQueue and the private queue inside it; a null queue gives an
        // empty list, and otherwise a copy of the held ads is returned.
        Field queue = AdLoader.class.getDeclaredField("adQueue");
        Field ads = LinkedAdQueue.class.getDeclaredField("queue");
        queue.setAccessible(true);
        ads.setAccessible(true);
        Collection<NativeAdInfo> held = (Collection<NativeAdInfo>) ads.get(queue.get(slot));
        return held == null ? new ArrayList<NativeAdInfo>() : new ArrayList<>(held);
    }

    /** How many ads the slot holds. */
    private static int held(AdLoader slot) throws Exception {
        return ads(slot).size();
    }

    /** How much of the video the page's player has told its controller it played. */
    private static int watched(Activity page) throws Exception {
        // Reads the private watchedDuration of the VideoController that sits in the page's video
        // layout, in milliseconds, as the 10000 check below reads it.
        Field watched = VideoController.class.getDeclaredField("watchedDuration");
        watched.setAccessible(true);
        return watched.getInt(page.findViewById(R.id.adapter_video_layout));
    }

    /**
     * Moves the main looper's clock by ms and runs whatever falls due, with no real sleep; unlike
     * settle, it does not wait for other threads.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Opens the page as the app does: a bare Activity asks VideoNavigator to start v01, and the
     * intent it started builds VideoDetailsActivity; the method returns only once the pre-roll
     * view exists and is visible.
     */
    private ActivityController<VideoDetailsActivity> openDetails() throws Exception {
        VideoResInfo info = new VideoResInfo();
        info.parse(new JSONObject().put("id", "v01"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoNavigator.startVideo(from, info, "test");
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<VideoDetailsActivity> page = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup();
        AppServerSupport.await("pre-roll shown", () -> page.get().findViewById(R.id.premovie_item) != null
                && page.get().findViewById(R.id.premovie_item).getVisibility() == View.VISIBLE);
        return page;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether this test reported the ad's event. */
    private boolean reported(String space, String ad, String event) {
        // Reports are matched as whole strings of the form space=…&ad=…&event=…, among those
        // logged since setUp.
        List<String> reports = server.adReports();
        return reports.subList(reportsBefore, reports.size()).contains("space=" + space + "&ad=" + ad + "&event=" + event);
    }

    /** How many requests of this test hold the text. */
    private int requested(String part) {
        // A count rather than a flag, so the replay test can compare against an earlier count.
        int n = 0;
        List<String> requests = server.requests();
        for (String request : requests.subList(requestsBefore, requests.size())) {
            n += request.contains(part) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void preRollCountsDownAndSkipStartsTheVideo() throws Exception {
        Activity page = openDetails().get();
        View ad = page.findViewById(R.id.premovie_item);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("新游上线", text(page, R.id.premovie_title_view));
        assertEquals("5", text(page, R.id.premovie_ad_timer));
        // One second of looper time takes the countdown from 5 to 4.
        idleFor(1000);
        assertEquals("4", text(page, R.id.premovie_ad_timer));
        assertTrue(reported("before_play_ad", "ad3", "show"));
        // The play URL is not asked for while the pre-roll runs.
        assertFalse(requested("/video/play?") > 0);

        // Skipping hides the pre-roll, fetches the play URL and reports close for ad3.
        page.findViewById(R.id.premovie_ad_skip_layout).performClick();
        AppServerSupport.await("the video's play url fetched", () -> requested("/video/play?") > 0);
        assertEquals(View.GONE, ad.getVisibility());
        AppServerSupport.await("close reported", () -> reported("before_play_ad", "ad3", "close"));
    }

    @Test
    public void detailsPageShowsTheImageAdAndTheListAd() throws Exception {
        // the page asks for its list ad as it opens, before its related videos: here it has come first
        AdSpaceManager.getDetailListSlot().loadAds(1);
        AppServerSupport.await("list ad loaded", () -> held(AdSpaceManager.getDetailListSlot()) >= 1);
        Activity page = openDetails().get();
        AppServerSupport.await("image ad shown", () -> reported("detail_image_ad", "ad5", "show"));
        assertEquals("耳机新品", text(page, R.id.adtitle));
        page.findViewById(R.id.bigimage).performClick();
        AppServerSupport.await("image ad clicked", () -> reported("detail_image_ad", "ad5", "click"));
        // The click opens ad5's landing URL as the data of the next started activity.
        assertEquals("http://api.video.example/ad/landing/ad5", shadowOf(page).getNextStartedActivity().getDataString());

        // The first ListView in the window holds the related videos; the wait lasts until a video
        // row is among its items.
        ListView list = AppServerSupport.firstView(page.getWindow().getDecorView(), ListView.class);
        AppServerSupport.await("related videos listed", () -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof VideoResInfo) {
                    return true;
                }
            }
            return false;
        });
        // The first item after the headers must be the list ad, which is why that ad was loaded
        // before the page opened.
        int position = list.getHeaderViewsCount();
        assertTrue(list.getItemAtPosition(position) instanceof NativeAdInfo);
        // Selecting the row and idling lays it out, and it must then be reported as shown.
        list.setSelection(position);
        idleFor(100);
        AppServerSupport.await("list ad shown", () -> reported("detail_list_ad", "ad6", "show"));
        // The row's child view is found by subtracting the first visible position: with the ad at
        // position 2 and position 2 first visible, that is child 0.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        AppServerSupport.await("list ad clicked", () -> reported("detail_list_ad", "ad6", "click"));
    }

    /** Plays the video (12 s) to its end with the page's auto play off, past the pre-roll. */
    private Activity playToTheEnd() throws Exception {
        Activity page = openDetails().get();
        ((CheckBox) page.findViewById(R.id.auto_play_checkbox)).setChecked(false);
        page.findViewById(R.id.premovie_ad_skip_layout).performClick();
        AppServerSupport.await("the video plays", () -> requested("/video/play?") > 0
                && PlayerHolder.getInstance().getPlayerView(page).isPlaying());
        // The player tells its progress each second of the wall clock.
        idleFor(5000);
        AppServerSupport.await("after-play ad asked for after 4 s watched",
                () -> requested("space=after_play_ad") > 0);
        // The after-play ad must be in its slot before the video ends so it can be shown then.
        AppServerSupport.await("after-play ad loaded", () -> held(AdSpaceManager.getAfterPlaySlot()) >= 1);
        // 5 plus 6 seconds of looper time reach at least 10 s watched; 1.5 s more passes the 12 s
        // end, where the ad view shows again.
        idleFor(6000);
        AppServerSupport.await("10 s watched", () -> watched(page) >= 10000);
        idleFor(1500);
        AppServerSupport.await("the end", () -> page.findViewById(R.id.premovie_item).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void afterPlayAdShowsAtTheEndAndOffersReplay() throws Exception {
        Activity page = playToTheEnd();
        assertEquals(View.VISIBLE, page.findViewById(R.id.premovie_item).getVisibility());
        assertEquals("像素冒险", text(page, R.id.premovie_title_view));
        assertEquals(context.getString(R.string.ad_downloadimedately), text(page, R.id.premovie_ad_detail));
        assertEquals(View.VISIBLE, page.findViewById(R.id.premovie_finish_btn).getVisibility());
        AppServerSupport.await("after-play ad shown", () -> reported("after_play_ad", "ad4", "show"));

        // Play requests so far; the replay must add at least one more.
        int plays = requested("/video/play?");
        page.findViewById(R.id.premovie_ad_replay).performClick();
        // Lets the replay's work finish before checking that the ad view is hidden.
        settle(300);
        assertEquals(View.GONE, page.findViewById(R.id.premovie_item).getVisibility());
        AppServerSupport.await("the video plays again", () -> requested("/video/play?") > plays);
    }

    @Test
    public void appAdDownloadProgressReachesApkDownloadManager() throws Exception {
        // Each event is the app name, status and progress; the first must be status 1 at 0, and
        // the awaited last one status 3 at 100.
        final List<String> events = new ArrayList<>();
        ApkDownloadManager.getInstance().addListener(new ApkDownloadListener() {
            @Override
            public void onApkStatusChanged(String appName, int status, int progress) {
                events.add(appName + " " + status + " " + progress);
            }
        });
        Activity page = playToTheEnd();
        page.findViewById(R.id.premovie_ad_detail).performClick();
        AppServerSupport.await("downloaded", () -> events.contains("像素冒险 3 100"));
        assertEquals("像素冒险 1 0", events.get(0));
        // More than three events means at least two progress steps came between the first and the
        // finished one.
        assertTrue(events.toString(), events.size() > 3);
        AppServerSupport.await("click reported", () -> reported("after_play_ad", "ad4", "click"));
    }

    @Test
    public void adClickAndPageTimeReachTheStatsServer() throws Exception {
        ActivityController<VideoDetailsActivity> controller = openDetails();
        Activity page = controller.get();
        page.findViewById(R.id.premovie_ad_detail).performClick();
        // The pre-roll's detail button opens ad3's landing page.
        assertEquals("http://api.video.example/ad/landing/ad3", shadowOf(page).getNextStartedActivity().getDataString());
        // The wait runs only after pause and looks for both the click and the page's time entry
        // among the stats sent since setUp.
        controller.pause();
        AppServerSupport.await("ad click and page time sent", () -> {
            List<String> all = server.stats();
            String stats = all.subList(statsBefore, all.size()).toString();
            return stats.contains("\"ad_after_patch\",\"args\":[\"click\"") && stats.contains("\"page\":\"DC_detail\"");
        });
    }

    @Test
    public void feedHasAnAdRowAsItsFifthItemShownAndClicked() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppServerSupport.await("feed shown", () -> {
            ListView list = AppServerSupport.firstView(home.getWindow().getDecorView(), ListView.class);
            // Position headers + 4 is the fifth item, so the list must hold more than that many
            // items before it can be checked.
            return list != null && list.getCount() > list.getHeaderViewsCount() + 4;
        });
        ListView feed = AppServerSupport.firstView(home.getWindow().getDecorView(), ListView.class);
        int position = feed.getHeaderViewsCount() + 4;
        assertTrue(feed.getItemAtPosition(position) instanceof NativeAdInfo);
        assertFalse(feed.getItemAtPosition(position - 1) instanceof NativeAdInfo);
        feed.setSelection(position);
        // laid out and tapped as it shows: shown at the end, the list loads more, and the next page
        // drops the rows not drawn before it, ads among them
        feed.measure(View.MeasureSpec.makeMeasureSpec(feed.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(feed.getHeight(), View.MeasureSpec.EXACTLY));
        feed.layout(feed.getLeft(), feed.getTop(), feed.getRight(), feed.getBottom());
        // Clicks the first ad row view in the list as it is now laid out.
        AppServerSupport.firstView(feed, CategoryNativeIncomeView.class).performClick();
        AppServerSupport.await("landing page opened", () -> shadowOf(home).peekNextStartedActivity() != null);
        String landing = shadowOf(home).getNextStartedActivity().getDataString();
        // Either of the feed space's two ads may be the one in this row.
        assertTrue(landing, landing.matches("http://api\\.video\\.example/ad/landing/ad[12]"));
        // The ad id is the last part of the landing path, e.g. ad2 from …/landing/ad2, and is used
        // to match its reports.
        String ad = landing.substring(landing.lastIndexOf('/') + 1);
        AppServerSupport.await("list ad shown", () -> reported("list_ad", ad, "show"));
        AppServerSupport.await("list ad clicked", () -> reported("list_ad", ad, "click"));
    }

    @Test
    public void theFeedSlotHoldsTheSpacesAdsInTurn() throws Exception {
        // the start asks for a feed ad four times, one at a time: the space's two ads come in turn
        AppServerSupport.await("both feed ads held", () -> {
            List<String> titles = new ArrayList<>();
            // Polls the slot by reflection until both titles are held at the same time.
            for (NativeAdInfo ad : ads(AdSpaceManager.getVideoListSlot())) {
                titles.add(ad.title);
            }
            return titles.contains("学吉他就上弦音课堂") && titles.contains("猫粮限时优惠");
        });
    }
}
