/*
 * Tests the details page of a video against the AppServer and also serves as the way other tests
 * reach that page. build puts the device on Wi-Fi and registers the id's HD stream URL with
 * Robolectric's media player. It then fetches the video's item from the server and parses it into
 * the intent extra. open builds and sets up the activity, and openAndPlay then waits for playback.
 * The tests cover the loaded info, related videos, comment pages, replies, posting and voting,
 * leaving before an answer arrives, a missing extra, and a refused reply.
 */
package com.dalvavex.video.videodetails.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.net.NetworkMonitor;
import com.dalvavex.video.AppServerSupport;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.mediapublisher.MediaPublisherActivity;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;
import com.dalvavex.video.videodetails.beans.LoadMoreBean;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import appserver.AppServer;
import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

/**
 * The details page of a video against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPgcDetailsFragmentTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Kept in a field so tests can read the requests and comments it recorded and make calls
        // fail.
        server = AppServerSupport.start();
    }

    /**
     * Opens the page of the video as the lists open it, on a device on Wi-Fi that decodes the
     * video the server hands out for it.
     */
    public static VideoDetailsActivity open(String id) throws Exception {
        // setup runs the activity through create, start and resume, so the page starts loading
        // before this returns.
        return build(id).setup().get();
    }

    private static ActivityController<VideoDetailsActivity> build(String id) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network becomes the active one, so the page sees the device as online
        // on Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Re-reads the network info right after the shadow change, before the activity is built.
        NetworkMonitor.getNetworkInfo(true);
        // The media is 127000 ms long with no preparation delay, and its rendering-start info
        // fires 100 ms into playback; this is why callers idle 200 ms to see the first frame.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(127000, 0);
        media.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.video.example/media/" + id + "-hd.mp4"), media);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class);
        // The page reads its video from the param_video_info extra, and
        // aPageOpenedWithoutItsVideoCloses passes null there.
        intent.putExtra("param_video_info", video(id));
        return Robolectric.buildActivity(VideoDetailsActivity.class, intent);
    }

    /**
     * Opens the page and waits for its video to play, skipping the pre-roll ad when one was
     * ready (ads load in the background, so that depends on the earlier tests of this JVM).
     */
    public static VideoDetailsActivity openAndPlay(String id) throws Exception {
        final VideoDetailsActivity activity = open(id);
        // Returns only once the player that PlayerHolder holds for this activity reports that it
        // is playing.
        AppServerSupport.awaitPlay(activity.getWindow().getDecorView(), () -> isPlaying(activity));
        return activity;
    }

    private static boolean isPlaying(VideoDetailsActivity activity) {
        PlayerView player = PlayerHolder.getInstance().getPlayerView(activity);
        // When no player is registered yet, that counts as not playing.
        return player != null && player.isPlaying();
    }

    /** The video as a list holds it: the server's item, parsed as the lists parse it. */
    private static VideoResInfo video(String id) throws Exception {
        // The item is fetched over HTTP, so the server must already be running.
        InputStream in = new URL("http://api.videosdk.example/api/sdk/video/detail?id=" + id).openStream();
        // The \A delimiter makes next() return the whole body as one token; an empty body makes
        // next() throw NoSuchElementException.
        JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        VideoResInfo video = new VideoResInfo();
        // Only data.videoInfo is parsed, and a response without it throws JSONException.
        video.parse(json.getJSONObject("data").getJSONObject("videoInfo"));
        return video;
    }

    /**
     * Counts rows of the given class; the waits call this on every poll because rows are added as
     * pages load.
     */
    private static int count(ListAdapter adapter, Class<?> type) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            n += type.isInstance(adapter.getItem(i)) ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the index of the first row of the given class, or -1 when there is none.
     */
    private static int find(ListAdapter adapter, Class<?> type) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void showsPlaysListsCommentsRepliesAndOpensTheAuthor() throws Exception {
        final VideoDetailsActivity activity = openAndPlay("v01");
        // its first frame takes the loading circle away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // 200 ms of looper time passes the 100 ms rendering-start offset set in build.
        assertFalse(activity.findViewById(R.id.app_video_loading).isShown());
        final TextView title = activity.findViewById(R.id.tv_video_title);
        // The list is looked up as the first ListView under list_container rather than by its own
        // id.
        final ListView list = AppServerSupport.firstView(activity.findViewById(R.id.list_container), ListView.class);
        // The wait holds until the title is set and at least one comment row is in the adapter.
        AppServerSupport.await("info and lists", () -> title.getText().length() > 0
                && list.getAdapter() != null && find(list.getAdapter(), CommentsDecodeBean.Comment.class) >= 0);
        assertEquals("猫咪第一次见雪", title.getText().toString());
        // its server time, 1700003600 s
        String released = ((TextView) activity.findViewById(R.id.tv_video_release_time)).getText().toString();
        // Only the year and month prefix is checked.
        assertTrue(released, released.startsWith("2023-11-"));

        ListAdapter adapter = list.getAdapter();
        final int related = count(adapter, VideoResInfo.class);
        int more = find(adapter, LoadMoreBean.class);
        // performItemClick on the load-more row asks for more related videos, and the wait passes
        // once the video count is above the count taken before.
        list.performItemClick(adapter.getView(more, null, list), more, 0);
        AppServerSupport.await("more related", () -> count(list.getAdapter(), VideoResInfo.class) > related);

        final int comments = count(list.getAdapter(), CommentsDecodeBean.Comment.class);
        // Selecting the last row triggers the next page of comments, which is checked by the
        // comment count growing.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppServerSupport.await("next comments", () -> count(list.getAdapter(), CommentsDecodeBean.Comment.class) > comments);

        // the newest comment, with three replies: the list shows two and a time, and opens them all
        View row = list.getAdapter().getView(comment(list.getAdapter(), "c6"), null, list);
        // comment() finds c6 by its id, and the row built for it shows its second reply line and a
        // non-empty time text.
        assertEquals(View.VISIBLE, row.findViewById(R.id.sub2).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.tv_tag)).getText().length() > 0);
        // Clicking the first reply line opens the reply panel, which must become visible and then
        // list 4 rows.
        row.findViewById(R.id.sub1).performClick();
        AppServerSupport.await("replies", () -> activity.findViewById(R.id.comment_container).getVisibility() == View.VISIBLE);
        AppServerSupport.await("replies loaded", () -> activity.findViewById(R.id.comment_sub_list) != null
                && ((ListView) activity.findViewById(R.id.comment_sub_list)).getCount() == 4);

        ((TextView) activity.findViewById(R.id.comment_sub_input)).setText("好看");
        activity.findViewById(R.id.comment_sub_send).performClick();
        AppServerSupport.await("posted", () -> !server.postedComments().isEmpty());
        // The first comment the server recorded must name c6 as its parent, in the pid field.
        assertEquals("c6", server.postedComments().get(0).getString("pid"));
        final TextView like = activity.findViewById(R.id.comment_sub_like);
        like.performClick();
        // The wait passes once the like text reads 7.
        AppServerSupport.await("voted", () -> "7".equals(like.getText().toString()));
        activity.findViewById(R.id.comment_sub_close).performClick();

        // Tapping the author area starts MediaPublisherActivity with the author's id a1 in the qid
        // extra.
        activity.findViewById(R.id.user_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPublisherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a1", next.getStringExtra("qid"));
    }

    @Test
    public void leftBeforeItsRelatedVideosAnswerThePageIsNotRebuilt() throws Exception {
        // Built by hand to keep the controller, which later drives pause, stop and destroy.
        ActivityController<VideoDetailsActivity> page = build("v01").setup();
        final TextView title = page.get().findViewById(R.id.tv_video_title);
        AppServerSupport.await("info", () -> title.getText().length() > 0);
        // the related videos are asked for; their answer waits for the page's looper, not run here
        for (int i = 0; i < 400 && !server.requests().toString().contains("/video/relate?id=v01"); i++) {
            // Polls up to 400 times at 25 ms each, about 10 s, for the related-videos request to
            // reach the server.
            Thread.sleep(25);
        }
        // A further 300 ms gives the answer time to come back before the page is left.
        Thread.sleep(300);
        page.get().onBackPressed();
        // After the back press, the lifecycle is ended in the order pause, stop, destroy.
        page.pause().stop().destroy();
        // the answer, parsed in the background, comes back after the page has gone
        final long later = System.currentTimeMillis() + 1000;
        // Waits one second of wall time so a late answer has its chance to arrive; the test has no
        // assertion and fails only if something throws.
        AppServerSupport.await("a second", () -> System.currentTimeMillis() > later);
    }

    @Test
    public void aPageOpenedWithoutItsVideoCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class);
        // The cast selects the Parcelable overload of putExtra, so the extra is present but null.
        intent.putExtra("param_video_info", (Parcelable) null);
        VideoDetailsActivity activity = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        // setup alone is enough for the page to finish when its video is missing.
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the row index of the comment with this commentId, or -1; rows that are not comments
     * are skipped.
     */
    private static int comment(ListAdapter adapter, String id) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CommentsDecodeBean.Comment && id.equals(((CommentsDecodeBean.Comment) item).commentId)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void onlyACommentWithMoreRepliesOpensThemAndARefusedReplyIsNotAdded() throws Exception {
        final VideoDetailsActivity activity = open("v01");
        final ListView list = AppServerSupport.firstView(activity.findViewById(R.id.list_container), ListView.class);
        AppServerSupport.await("comments", () -> list.getAdapter() != null && comment(list.getAdapter(), "c5") >= 0);
        // Clicking c5's row leaves the reply panel hidden, and assertNotEquals accepts either
        // INVISIBLE or GONE.
        list.getAdapter().getView(comment(list.getAdapter(), "c5"), null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.comment_container).getVisibility());

        // c6 does open the panel; at least 4 rows are awaited, and the exact count is kept for the
        // check after the refused post.
        list.getAdapter().getView(comment(list.getAdapter(), "c6"), null, list).performClick();
        AppServerSupport.await("replies loaded", () -> activity.findViewById(R.id.comment_sub_list) != null
                && ((ListView) activity.findViewById(R.id.comment_sub_list)).getCount() >= 4);
        int replies = ((ListView) activity.findViewById(R.id.comment_sub_list)).getCount();
        // Makes the next single call to /comment/post fail.
        server.failNext(1, "/comment/post");
        ((TextView) activity.findViewById(R.id.comment_sub_input)).setText("好看");
        activity.findViewById(R.id.comment_sub_send).performClick();
        // The failure shows the comment_post_fail toast, after which the reply list keeps its size
        // and the typed text stays in the input.
        AppServerSupport.await("refused", () -> activity.getString(R.string.comment_post_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(replies, ((ListView) activity.findViewById(R.id.comment_sub_list)).getCount());
        assertEquals("好看", ((TextView) activity.findViewById(R.id.comment_sub_input)).getText().toString());
    }
}
