/*
 * Drives MainActivity under Robolectric against the AppServer started by AppServerSupport. setUp
 * registers shadow media for every video URL the server hands out, turns on Wi-Fi and resets
 * static player and network flags. Each test opens the feed, takes the first VideoController row
 * and plays it through the one PlayerView from PlayerHolder. Helpers count server requests by
 * regex, look up player views by resource name, and rotate the screen through Robolectric
 * qualifiers plus a configuration change. The tests cover the pre-roll ad, the progress and buffer
 * bars, pause, seek and mute, the end layer and replay with an expired URL, full screen, the
 * mobile-data prompt, play errors, no network, an offline video and an unset share setting.
 */
package tv.danmaku.ijk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvavex.video.AppServerSupport;
import com.dalvavex.video.MainActivity;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.income.AdSpaceManager;
import com.dalvavex.video.income.NativeAdInfo;
import com.dalvavex.video.income.listener.LinkedAdQueue;
import com.dalvavex.video.widget.video.VideoController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import appserver.AppServer;
import tv.danmaku.ijk.media.support.NetMonitor;

/**
 * A video of the home feed plays inline in its row, as the user taps it, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    private AppServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The single player view that moves between rows, fetched once the activity exists.
     */
    private PlayerView player;

    @Before
    public void setUp() throws Exception {
        server = AppServerSupport.start();
        wifi(true);
        // the device decodes each video the server hands out: 12 s, first frame after 100 ms,
        // 60 % buffered after 500 ms
        for (int i = 1; i <= 33; i++) {
            // %02d turns ids 1 to 33 into v01 to v33, each in hd and sd, so 66 URLs share the same
            // 12000 ms media with no preparation delay.
            for (String quality : new String[]{"hd", "sd"}) {
                ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(12000, 0);
                media.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                // The buffering listener sits in a private MediaPlayer field, so it is read by
                // reflection and called with 60. The secondary bar shows that as 600 of 1000.
                media.scheduleEventAtOffset(500, (mp, smp) -> ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(
                        mp, "mOnBufferingUpdateListener").onBufferingUpdate(mp, 60));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                        String.format("http://api.video.example/media/v%02d-%s.mp4", i, quality)), media);
            }
        }
        // no pre-roll ad is at hand until one is asked for; earlier tests' choices are undone
        AdSpaceManager.instance = null;
        // Global mute and NetMonitor's ignore flag are static, so each test starts with both off.
        PlayerView.setGlobalMute(false);
        NetMonitor.setIgnore(false);
    }

    private static void wifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: detailed state, network type, subtype 0, available, state. Only the type
        // differs between Wi-Fi and mobile.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the app on its home feed and gives the first video row. */
    private VideoController openFeed() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The feed arrives from the server asynchronously, so this waits until the list holds a
        // video row.
        AppServerSupport.await("feed rows", () -> firstRow() != null);
        player = PlayerHolder.getInstance().getPlayerView(activity);
        return firstRow();
    }

    private VideoController firstRow() {
        ListView list = AppServerSupport.firstView(activity.getWindow().getDecorView(), ListView.class);
        // Finds the first ListView in the window, then the first VideoController inside it. This
        // is null while either is missing.
        return list == null ? null : AppServerSupport.firstView(list, VideoController.class);
    }

    /** Taps the button of the row, skips the pre-roll ad when one shows, and waits for the row's video to play. */
    private void play(final VideoController row, int button) throws Exception {
        row.findViewById(button).performClick();
        // Done when the player is playing and its video id is this row's. Just playing is not
        // enough, because the player may still hold another row's video.
        AppServerSupport.awaitPlay(row, () -> player.isPlaying() && row.getVideoResInfo().videoId.equals(player.getVideoId()));
    }

    private VideoController playFirstRow() throws Exception {
        VideoController row = openFeed();
        play(row, R.id.img_ic_play);
        return row;
    }

    /** Requests to the server so far that match the pattern. */
    private int count(String pattern) {
        // Each match splits the request log once, so pieces minus one counts matches. For example,
        // "a X b X c" split on X gives 3 pieces, which is 2 matches. This relies on the log not
        // ending in a match, since split drops trailing empty pieces.
        return server.requests().toString().split(pattern).length - 1;
    }

    /** Play-url requests for the video so far (not the related-videos request that carries its play url). */
    private int fetches(String id) {
        // [^,]* keeps the match inside one logged request. The trailing & stops an id from
        // matching a longer id that begins with it.
        return count("GET http://[^/]*/api/sdk/video/play\\?[^,]*id=" + id + "&");
    }

    private View find(String name) {
        // The player's views are looked up by resource name through getIdentifier, not by a
        // compiled R field.
        return player.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void rotate(String orientation) {
        // setQualifiers changes the resource configuration, and configurationChange delivers it to
        // the activity. The 600 ms lets the player move between containers.
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange();
        idleFor(600);
    }

    @Test
    public void playsInlineAfterThePreRollWithProgressPauseSeekAndMute() throws Exception {
        VideoController row = openFeed();
        final AtomicBoolean loaded = new AtomicBoolean();
        AdSpaceManager.getBeforePlaySlot().setAdQueue(new LinkedAdQueue() {
            @Override
            public void addAll(List<NativeAdInfo> list) {
                super.addAll(list);
                loaded.set(true);
            }
        });
        AdSpaceManager.getBeforePlaySlot().loadAds(1);
        AppServerSupport.await("pre-roll ad loaded", loaded::get);
        String id = row.getVideoResInfo().videoId;
        int fetched = fetches(id);
        // An empty URL means the row has no play URL yet, so the play must fetch one from the
        // server.
        assertEquals("", row.getVideoResInfo().getUrl());

        row.findViewById(R.id.img_ic_play).performClick();
        // With an ad queued, the tap shows the pre-roll item first. Skipping it is what starts the
        // URL fetch and playback.
        assertEquals(View.VISIBLE, row.findViewById(R.id.premovie_item).getVisibility());
        row.findViewById(R.id.premovie_ad_skip_layout).performClick();
        AppServerSupport.await("play url fetched, playing", () -> player.isPlaying());
        // Exactly one new play-URL request was made for this video.
        assertEquals(fetched + 1, fetches(id));
        assertSame(row.findViewById(R.id.adapter_video_container), player.getParent());
        // On Wi-Fi the hd file is chosen.
        assertEquals("http://api.video.example/media/" + id + "-hd.mp4", player.getUrl());
        // The first frame is scheduled at 100 ms, so by 200 ms the cover and the loading view must
        // be gone.
        idleFor(200);
        assertEquals(View.GONE, find("view_jky_player_cover").getVisibility());
        assertFalse(find("app_video_loading").isShown());

        // the bars follow the player: the part of the 12 s played, and 60 % buffered
        idleFor(1300);
        SeekBar seekBar = (SeekBar) find("app_video_seekBar");
        assertTrue(player.getCurrentPos() > 1000);
        // The bottom bar runs from 0 to 1000: position × 1000 / 12000. At 1500 ms that is 125,
        // checked within 10. The buffer bar is 60 % of 1000, which is 600, and 12000 ms is shown
        // as "00:12".
        assertEquals(player.getCurrentPos() * 1000 / 12000, ((ProgressBar) find("bottom_progress")).getProgress(), 10);
        assertEquals(600, ((ProgressBar) find("bottom_progress")).getSecondaryProgress());
        assertEquals("00:12", text(find("app_video_endTime")));

        // a tap shows the panel; its centre button pauses and resumes
        player.operatorPanel();
        assertEquals(View.VISIBLE, find("app_video_bottom_box").getVisibility());
        find("view_jky_player_center_play").performClick();
        assertFalse(player.isPlaying());
        int paused = player.getCurrentPos();
        idleFor(1000);
        // While paused, a full second of looper time must not move the position.
        assertEquals(paused, player.getCurrentPos());
        find("view_jky_player_center_play").performClick();
        assertTrue(player.isPlaying());

        // dragging the seek bar to 3/4 seeks to 9 s
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(750);
        drag.onProgressChanged(seekBar, 750, true);
        assertEquals("00:09", text(find("app_video_currentTime")));
        drag.onStopTrackingTouch(seekBar);
        idleFor(100);
        assertTrue(player.getCurrentPos() >= 9000);

        ImageView mute = (ImageView) find("app_video_mute");
        mute.performClick();
        // The icon is checked by the drawable resource it was created from; the first click shows
        // mute_on and the second mute_off.
        assertEquals(R.drawable.mute_on, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(R.drawable.mute_off, shadowOf(mute.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theEndLayerReplaysFetchingTheExpiredUrlAndTheNextRowPlays() throws Exception {
        VideoController row = playFirstRow();
        // 12500 ms runs past the 12 s end. The end layer then shows and the player is detached
        // from the row.
        idleFor(12500);
        View end = row.findViewWithTag(PlayerView.PLAYER_CONTROL_END_TAG);
        assertEquals(View.VISIBLE, end.getVisibility());
        assertNull(player.getParent());

        // the cdn url was fetched an hour ago and has expired: replay fetches a new one
        VideoResInfo info = row.getVideoResInfo();
        // Moving the Wi-Fi resource's timestamp back by 3,600,000 ms, one hour, makes getUrl
        // return empty, so replay has to fetch again.
        info.wifiResource.timestamp -= 3600 * 1000;
        assertEquals("", info.getUrl());
        int fetched = fetches(info.videoId);
        play(row, R.id.video_end_replay);
        assertEquals(fetched + 1, fetches(info.videoId));
        // Replay starts from the beginning, not from the end position.
        assertTrue(player.getCurrentPos() < 1000);
        assertEquals(View.INVISIBLE, end.getVisibility());

        ListView list = AppServerSupport.firstView(activity.getWindow().getDecorView(), ListView.class);
        int position = list.getPositionForView(row) + 1;
        // Steps past list items that are not VideoResInfo until the next video row.
        while (!(list.getItemAtPosition(position) instanceof VideoResInfo)) {
            position++;
        }
        list.setSelection(position);
        idleFor(100);
        // Child views are indexed from the first visible position, so the adapter position is
        // converted before getChildAt.
        VideoController next = AppServerSupport.firstView(list.getChildAt(position - list.getFirstVisiblePosition()), VideoController.class);
        play(next, R.id.img_ic_play);
        assertSame(next.findViewById(R.id.adapter_video_container), player.getParent());
        // The row left behind shows its play button again.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_ic_play).getVisibility());
    }

    @Test
    public void goesFullScreenAndBack() throws Exception {
        VideoController row = playFirstRow();
        find("view_jky_player_fullscreen").performClick();
        // The button only requests landscape. rotate then applies the configuration change.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        rotate("+land");
        assertFalse(player.isPortrait());
        // In full screen the player sits in its full embed view, and that view is attached to the
        // activity's content frame.
        assertSame(player.getFullEmbedView(), player.getParent());
        assertSame(activity.findViewById(android.R.id.content), player.getFullEmbedView().getParent());

        // a tap on the picture shows the bars, whose buttons the share layout beside them leaves
        // free: "more" opens its sheet, and the full-screen button leaves full screen
        assertTrue(find("app_video_top_share").isShown());
        AppServerSupport.tap(player);
        // 400 ms lets the bars come in before their buttons are tapped.
        idleFor(400);
        AppServerSupport.tap(find("app_video_menu"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        AppServerSupport.tap(find("view_jky_player_fullscreen"));
        // Leaving full screen requests portrait, and the next rotation brings the player back into
        // its row, still playing.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        rotate("+port");
        assertTrue(player.isPortrait());
        assertSame(row.findViewById(R.id.adapter_video_container), player.getParent());
        assertTrue(player.isPlaying());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mobileDataAsksFirstThenPlaysTheMobileResource() throws Exception {
        wifi(false);
        VideoController row = openFeed();
        row.findViewById(R.id.img_ic_play).performClick();
        // On mobile data the tap shows a prompt instead of playing. The wait ends when the tip
        // layer is visible.
        AppServerSupport.await("prompt", () -> find("view_jky_player_tip_control").getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.net_check_text_1, "0.88M"), text(find("view_jky_player_tip_text")));
        assertEquals(activity.getString(R.string.btn_text_continue), text(find("view_jky_player_tv_continue")));
        assertFalse(player.isPlaying());

        find("view_jky_player_tv_continue").performClick();
        AppServerSupport.await("playing", () -> player.isPlaying());
        // After confirming, the sd file plays on mobile data instead of hd.
        assertEquals("http://api.video.example/media/" + row.getVideoResInfo().videoId + "-sd.mp4", player.getUrl());
        assertEquals(View.GONE, find("view_jky_player_tip_control").getVisibility());
    }

    @Test
    public void aPlayErrorShowsRetryThatPlaysAgain() throws Exception {
        VideoController row = openFeed();
        DataSource media = DataSource.toDataSource("http://api.video.example/media/" + row.getVideoResInfo().videoId + "-hd.mp4");
        // The working media is kept so it can be restored before the retry.
        ShadowMediaPlayer.MediaInfo good = ShadowMediaPlayer.getMediaInfo(media);
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(12000, 0);
        // The failing media reports MEDIA_ERROR_IO 500 ms after start, while the row is already
        // playing.
        failing.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(media, failing);
        play(row, R.id.img_ic_play);
        idleFor(1000);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, find("view_jky_player_tip_control").getVisibility());
        assertEquals(activity.getString(R.string.small_problem), text(find("view_jky_player_tip_text")));
        assertEquals(activity.getString(R.string.btn_text_retry), text(find("view_jky_player_tv_continue")));

        // The good media goes back in before the retry, so the second attempt plays.
        ShadowMediaPlayer.addMediaInfo(media, good);
        find("view_jky_player_tv_continue").performClick();
        AppServerSupport.await("playing again", () -> player.isPlaying());
        assertEquals(View.GONE, find("view_jky_player_tip_control").getVisibility());
    }

    @Test
    public void noNetworkOffersRetryAndAVideoTakenOfflineStopsWithAToast() throws Exception {
        final VideoController row = openFeed();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tap shows the row's own error tip, not the player prompt.
        shadowOf(cm).setActiveNetworkInfo(null);
        row.findViewById(R.id.img_ic_play).performClick();
        AppServerSupport.await("retry tip", () -> row.findViewById(R.id.error_tip_container).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.network_failed), text(row.findViewById(R.id.error_tip_text)));
        wifi(true);
        // Once Wi-Fi is back, the row's continue button starts playback.
        play(row, R.id.error_btn_continue);

        // it ends, and the server has since taken it offline (errno 200000): the replay starts
        // from the known url, and the check beside it stops it
        idleFor(12500);
        VideoResInfo info = row.getVideoResInfo();
        // The stored play URL's id is changed to v13, which the assertions below show the server
        // treats as taken offline.
        info.playUrl = info.playUrl.replace("id=" + info.videoId + "&", "id=v13&");
        row.findViewById(R.id.video_end_replay).performClick();
        AppServerSupport.await("offline toast", () -> activity.getString(R.string.text_error_offline_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_ic_play).getVisibility());
    }

    @Test
    public void anUnsetShareSettingHidesShareInLandscapeAndBackLeavesReverseLandscape() throws Exception {
        // a settings file without "useshareui" leaves the setting unset
        VideoHelper.get().getSetting().UseShareLayout = null;
        // finally puts the setting back to true, so later tests see the share layout.
        try {
            playFirstRow();
            find("view_jky_player_fullscreen").performClick();
            rotate("+land");
            assertFalse(player.isPortrait());
            assertEquals(View.GONE, find("app_video_top_share").getVisibility());

            // ROTATION_270 puts the display in reverse landscape. Back must then request portrait
            // and leave the activity running.
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
            activity.onBackPressed();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
            assertFalse(activity.isFinishing());
        } finally {
            VideoHelper.get().getSetting().UseShareLayout = true;
        }
    }
}
