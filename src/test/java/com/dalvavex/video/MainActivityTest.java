package com.dalvavex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.utils.SharedPrefs;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.datamanager.SubjectVideoResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.home.HomeFragment;
import com.dalvavex.video.income.NativeAdInfo;
import com.dalvavex.video.player.LocalServerManager;
import com.dalvavex.video.video.adapter.VideoListAdapter;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.videodetails.ui.fragment.VideoPgcDetailsFragment;
import com.dalvavex.video.widget.pulltorefresh.PullRefreshLayout;
import com.dalvavex.video.widget.video.VideoController;
import com.sharetarget.ShareTarget;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import appserver.AppServer;
import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

/**
 * The app as it starts (the manifest's Application, then MainActivity with its home page), against
 * the server stand-in: channel tabs, the channel feeds, taps on a row and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Its request log, read newest first by lastRequest, shows what the app asked for.
     */
    private AppServer server;
    /**
     * Null until start; the feed test replaces it with a second activity.
     */
    private ActivityController<MainActivity> app;

    @Before
    public void setUp() throws Exception {
        server = AppServerSupport.start();
        server.failNext(0);
    }

    @After
    public void tearDown() {
        // Clears any failures a test left and the tab filter it set, so the next test starts with
        // all channels and a working server.
        server.failNext(0);
        VideoHelper.get().SetVideoTabFilter(null);
        // Only an activity still alive is taken down the lifecycle.
        if (app != null && !app.get().isDestroyed()) {
            app.pause().stop().destroy();
        }
    }

    private void start(Intent intent) throws Exception {
        // setup runs the activity through create, start, resume and visible.
        app = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // the window manager's part, which Robolectric leaves out: the window is shown, so the
        // image views in it (Fresco's) ask for their pictures
        app.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // rows returns empty while the list is not there yet, so this polls through startup.
        AppServerSupport.await("feed shown", () -> !rows().isEmpty());
    }

    private HomeFragment home() {
        return (HomeFragment) app.get().getSupportFragmentManager().findFragmentById(R.id.home_fragment);
    }

    private List<String> tabs() {
        List<String> tabs = new ArrayList<>();
        // The tab titles sit in the first child of the tabs view, one child per tab, in the order
        // shown.
        ViewGroup strip = (ViewGroup) ((ViewGroup) app.get().findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            tabs.add(((TextView) strip.getChildAt(i).findViewById(R.id.tab_item_title)).getText().toString());
        }
        return tabs;
    }

    /** The list of the channel shown. */
    private ListView list() {
        // Null while the pager adapter, its current fragment or that fragment's view is not ready;
        // rows treats this as no rows.
        HomeFragment home = home();
        if (home.mPagerAdapter == null || home.mPagerAdapter.getCurrentFragment() == null
                || home.mPagerAdapter.getCurrentFragment().getView() == null) {
            return null;
        }
        return AppServerSupport.firstView(home.mPagerAdapter.getCurrentFragment().getView(), ListView.class);
    }

    private VideoListAdapter adapter() {
        // The list wraps its adapter for headers and footers, so the app's adapter is unwrapped;
        // this requires the list to exist.
        return (VideoListAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    /** The videos the shown list holds, in order. */
    private List<VideoResInfo> rows() {
        // Positions include headers, footers and other items, so only plain videos are kept.
        List<VideoResInfo> rows = new ArrayList<>();
        ListView list = list();
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof VideoResInfo && !(item instanceof SubjectVideoResInfo)) {
                rows.add((VideoResInfo) item);
            }
        }
        return rows;
    }

    /**
     * A set, so order and duplicates are dropped when comparing feeds.
     */
    private static Set<String> ids(List<VideoResInfo> videos) {
        Set<String> ids = new HashSet<>();
        for (VideoResInfo v : videos) {
            ids.add(v.videoId);
        }
        return ids;
    }

    /** The ids of the server's videos of a channel. */
    private static Set<String> channelVideos(int channel) throws Exception {
        InputStream in = AppServer.class.getResourceAsStream("/app-server-data.json");
        // The \A delimiter makes the scanner return the whole stream as one token, the full JSON
        // file.
        JSONArray videos = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("videos");
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getInt("channel") == channel) {
                ids.add(videos.getJSONObject(i).getString("id"));
            }
        }
        return ids;
    }

    /** The row view of the first video the list shows. */
    private View firstVideoRow() {
        // Only rows on screen are children; child i shows adapter position firstVisible + i.
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof VideoResInfo && !(item instanceof SubjectVideoResInfo)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test if no video row is on screen.
        throw new AssertionError("no video row shown");
    }

    /**
     * Newest request first; an empty string means none matched, which the awaits below test for.
     */
    private String lastRequest(String part) {
        List<String> requests = server.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).contains(part)) {
                return requests.get(i);
            }
        }
        return "";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A drag from y 10 down to y 400 with one down time, ending in a lift, as a finger pulling the
     * list's parent.
     */
    private void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void appStartsOnTheHomeScreenWithTheServersChannelTabs() throws Exception {
        start(null);
        assertTrue(RuntimeEnvironment.getApplication() instanceof VideoApplication);
        // The channel list request carries the app id.
        assertTrue(lastRequest("/api/sdk/channel").contains("appid=video_app"));
        // the server's type-1 channel is left out
        assertEquals(Arrays.asList("推荐", "萌宠", "音乐", "游戏"), tabs());
        assertEquals(View.VISIBLE, app.get().findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void channelFeedShowsRefreshesLoadsMoreSwitchesAndStartsFromTheCache() throws Exception {
        start(null);
        List<VideoResInfo> first = rows();
        Set<String> seen = ids(first);
        View row = firstVideoRow();
        assertEquals(first.get(0).title, ((TextView) row.findViewById(R.id.video_title)).getText().toString());
        // The cover of the first row is fetched only once the window is shown.
        AppServerSupport.await("cover fetched", () -> !lastRequest("/cover/" + first.get(0).videoId + ".png").isEmpty());

        // pull down from the top: newer videos come in front of those shown
        pull((View) list().getParent());
        // A refresh puts newer videos first, so the top row changes.
        AppServerSupport.await("refreshed", () -> !rows().get(0).equals(first.get(0)));
        assertTrue(lastRequest("/video/list").contains("direction=up"));
        // The new top video was not in the first feed, and the old first one is still in the list.
        assertFalse(seen.contains(rows().get(0).videoId));
        assertTrue(ids(rows()).contains(first.get(0).videoId));
        seen.addAll(ids(rows()));

        // scrolled to its end, the list asks for older ones and appends them
        list().setSelection(list().getCount() - 1);
        // Done when the last row is a video not seen before.
        AppServerSupport.await("more loaded", () -> !seen.contains(rows().get(rows().size() - 1).videoId));
        assertTrue(lastRequest("/video/list").contains("direction=down"));
        seen.addAll(ids(rows()));

        // another tab shows that channel's videos
        ViewGroup strip = (ViewGroup) ((ViewGroup) app.get().findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(2).performClick();
        // The third tab shows only videos the data file puts in channel 3.
        AppServerSupport.await("channel 3 shown", () -> !rows().isEmpty() && channelVideos(3).containsAll(ids(rows())));
        assertTrue(server.requests().toString().contains("channel_id=3"));
        strip.getChildAt(0).performClick();
        // Back on the first tab, the rows are no longer all channel 3 videos.
        AppServerSupport.await("channel 1 shown again", () -> !rows().isEmpty() && !channelVideos(3).containsAll(ids(rows())));
        Set<String> held = ids(rows());

        // the next start, with the server unreachable, shows the channel's stored videos
        app.pause().stop().destroy();
        // The server then fails the new start's requests, so any rows come from what the app
        // stored.
        server.failNext(1000);
        start(null);
        // At least one video held before the restart is shown again.
        assertFalse(Collections.disjoint(held, ids(rows())));
    }

    /** Taps the row of the video, as the first of the list shown, and waits for it to play. */
    private void play(VideoResInfo video, View row) throws Exception {
        VideoController controller = (VideoController) row.findViewById(R.id.video_controller_layout);
        // A tap on the idle cover makes this row's controller the current one.
        row.findViewById(R.id.video_idle).performClick();
        assertSame(controller, VideoController.currentController);
        // the play url is asked for once, and kept for the later plays of this JVM
        AppServerSupport.awaitPlay(row, () -> video.videoId.equals(PlayerHolder.getInstance().getPlayerView(app.get()).getVideoId())
                && lastRequest("/video/play?").contains("id=" + video.videoId));
    }

    @Test
    public void aVideoPlayingOnTheFirstPageStopsWhenItsRowScrollsAway() throws Exception {
        start(null);
        play(rows().get(0), firstVideoRow());
        PlayerView player = PlayerHolder.getInstance().getPlayerView(app.get());
        // While playing, the player view sits in the row.
        assertNotNull(player.getParent());
        list().setSelection(list().getCount() - 1);
        // Idling runs the layout and scroll handling that stop the player.
        idle();
        // stopped, the player leaves the row, which the list recycles for another video
        assertNull(player.getParent());
    }

    @Test
    public void aPlayingRowAndItsFullScreenPlayerShareTheVideo() throws Exception {
        start(null);
        VideoResInfo video = rows().get(0);
        View row = firstVideoRow();
        play(video, row);
        // the playing row shows its share buttons in place of its author
        View weixin = row.findViewById(R.id.share_weixin_home);
        AppServerSupport.await("share buttons", () -> weixin.isShown());
        // Tapped by touch at its centre, so anything drawn over it would take the tap.
        AppServerSupport.tap(weixin);
        // The newest recorded share; it must carry this video's share URL.
        ShareTarget.Shared shared = ShareTarget.getShared().get(ShareTarget.getShared().size() - 1);
        assertEquals(app.get().getString(R.string.share_weixin), shared.target);
        assertEquals(video.shareUrl, shared.url);

        PlayerView player = PlayerHolder.getInstance().getPlayerView(app.get());
        player.toggleFullScreen();
        // Full screen plus a landscape configuration change stand in for turning the device.
        RuntimeEnvironment.setQualifiers("+land");
        app.configurationChange();
        // The full-screen player has its own share button, which also shares this video.
        View sina = player.findViewById(R.id.video_player_share_sina);
        assertTrue(sina.isShown());
        AppServerSupport.tap(sina);
        shared = ShareTarget.getShared().get(ShareTarget.getShared().size() - 1);
        assertEquals(app.get().getString(R.string.share_sina), shared.target);
        assertEquals(video.shareUrl, shared.url);
    }

    @Test
    public void tappingARowPlaysItInlineAndItsTitleOpensItsDetails() throws Exception {
        start(null);
        VideoResInfo video = rows().get(0);
        View row = firstVideoRow();
        play(video, row);

        // The details block opens the details page for a result, passing the video as an extra.
        row.findViewById(R.id.detail_block).performClick();
        idle();
        Intent details = shadowOf(app.get()).getNextStartedActivityForResult().intent;
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(video, details.getParcelableExtra("param_video_info"));
    }

    @Test
    public void backLeavesFullScreenFirstThenExitsAndStopsTheLocalServer() throws Exception {
        start(null);
        // The local server is running once the app has started.
        assertTrue(LocalServerManager.isInitialized());
        PlayerView player = PlayerHolder.getInstance().getPlayerView(app.get());
        player.toggleFullScreen();
        assertFalse(player.isPortrait());

        // The first back press only leaves full screen; the activity is not finishing.
        app.get().onBackPressed();
        assertTrue(player.isPortrait());
        assertFalse(app.get().isFinishing());

        app.get().onBackPressed();
        assertTrue(app.get().isFinishing());
        // The second back press finishes the activity and stops the local server.
        assertFalse(LocalServerManager.isInitialized());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void aTabFilterKeepsOnlyItsChannelsInTheServersOrder() throws Exception {
        // A plain activity starts the video list with channels 3 and 2; the intent it started is
        // the one the app is launched with.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoHelper.get().showVideoListActivity(Arrays.asList(3, 2), host, null);
        start(shadowOf(host).getNextStartedActivity());
        // The tabs follow the server's order, not the order given, so channel 2 comes first and
        // its videos are shown.
        assertEquals(Arrays.asList("萌宠", "音乐"), tabs());
        assertTrue(channelVideos(2).containsAll(ids(rows())));
    }

    @Test
    public void aStoredHotWordGoesToTheServerEncoded() throws Exception {
        // kept from the last feed, the hot word goes with the next start's first request; a bare
        // "|" is not allowed in a URL, and the server refuses it
        SharedPrefs.putString("request_hot_word_str1", "猫|狗");
        start(null);
        // The stored word is sent percent-encoded, with each separator as %7C and one more
        // separator in front than the stored value has.
        assertTrue(lastRequest("channel_id=1").contains("interest=%7C%E7%8C%AB%7C%E7%8B%97"));
    }

    @Test
    public void anOfflineVideoFromTheDetailsPageLeavesTheList() throws Exception {
        start(null);
        VideoResInfo video = rows().get(0);
        firstVideoRow().findViewById(R.id.detail_block).performClick();
        idle();
        Intent details = shadowOf(app.get()).getNextStartedActivityForResult().intent;
        // The details page returns RESULT_OK with the video under the offline key.
        shadowOf(app.get()).receiveResult(details, Activity.RESULT_OK,
                new Intent().putExtra(VideoPgcDetailsFragment.OFFLINE_VIDEO_RES_INFO_KEY, video));
        // That video leaves the list while the other rows stay.
        assertFalse(ids(rows()).contains(video.videoId));
        assertNotEquals(0, rows().size());
    }

    @Test
    public void aVideoAdRowHasAViewTypeTheListCanRecycle() throws Exception {
        start(null);
        NativeAdInfo ad = new NativeAdInfo();
        ad.adType = NativeAdInfo.TYPE_VIDEO;
        // A copy of the adapter's items with the video ad put first.
        List<DataItem> items = new ArrayList<>(adapter().getItems());
        items.add(0, ad);
        adapter().setItems(items);
        idle();
        // ListView keeps recycled views by type and needs each type below the type count.
        assertTrue(adapter().getItemViewType(0) < adapter().getViewTypeCount());
        // laid out again, the list puts the row aside by its type before it binds the rows anew
        adapter().notifyDataSetChanged();
        idle();
        // After the relayout, the first position after the headers holds the ad.
        assertSame(ad, list().getItemAtPosition(list().getHeaderViewsCount()));
    }
}
