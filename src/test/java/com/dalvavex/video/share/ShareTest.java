/*
 * Drives the video details page through its sharing paths and checks what reaches ShareTarget's
 * record of shares. setUp opens video v01 already playing and waits for its title, so every test
 * starts from a loaded page, and lastShared reads the newest recorded share after each action. The
 * sheet tests open the share dialog from the player and click targets by their label tags. The
 * poster and screenshot tests replay the started intent into PosterShareActivity or
 * PlayerViewShareActivity, and the full-screen test uses the player's own share buttons.
 */
package com.dalvavex.video.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.video.AppServerSupport;
import com.dalvavex.video.R;
import com.dalvavex.video.share.activity.PlayerViewShareActivity;
import com.dalvavex.video.share.activity.PosterShareActivity;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.videodetails.ui.fragment.VideoPgcDetailsFragment;
import com.dalvavex.video.videodetails.ui.fragment.VideoPgcDetailsFragmentTest;
import com.sharetarget.ShareTarget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

/**
 * Sharing from the details page of a video: its share sheet, its poster, and the player's
 * screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private VideoDetailsActivity details;

    @Before
    public void setUp() throws Exception {
        // openAndPlay fetches the video's data over HTTP, so the server is started first.
        AppServerSupport.start();
        details = VideoPgcDetailsFragmentTest.openAndPlay("v01");
        final TextView title = details.findViewById(R.id.tv_video_title);
        // The title fills in only after the page's details arrive, and the shared text checked
        // below is that title.
        AppServerSupport.await("details", () -> title.getText().length() > 0);
    }

    /**
     * Returns the newest entry of ShareTarget's list; with no share recorded, get(-1) throws
     * IndexOutOfBoundsException and the test fails there.
     */
    private static ShareTarget.Shared lastShared() {
        List<ShareTarget.Shared> all = ShareTarget.getShared();
        return all.get(all.size() - 1);
    }

    /** The player's share button opens the sheet. */
    private Dialog openSheet() {
        details.findViewById(R.id.app_video_shgk).performClick();
        // Runs the click's posted work so the dialog is already showing when ShadowDialog is asked
        // for the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    @Test
    public void aTargetOfTheSheetSharesTheVideoAndClosesTheSheet() {
        Dialog sheet = openSheet();
        // Targets in the sheet are found by a tag equal to their label string, here the Weixin
        // label.
        sheet.getWindow().getDecorView().findViewWithTag(details.getString(R.string.share_weixin)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShareTarget.Shared shared = lastShared();
        assertEquals(details.getString(R.string.share_weixin), shared.target);
        assertEquals("SHARE_VIDEO", shared.type);
        // The text is the video's title that setUp waited for, and the URL ends in the video id
        // v01.
        assertEquals("猫咪第一次见雪", shared.text);
        assertEquals("http://api.video.example/share/v01", shared.url);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void thePosterIsMadeFromTheVideoAndShared() throws Exception {
        Dialog sheet = openSheet();
        sheet.getWindow().getDecorView().findViewWithTag(details.getString(R.string.share_item_haibao)).performClick();
        // Choosing the poster dismisses the sheet at once, before the poster activity runs.
        assertFalse(sheet.isShowing());
        // Robolectric records started activities without launching them, so the recorded intent is
        // built into a real PosterShareActivity here.
        Intent intent = shadowOf(details).getNextStartedActivity();
        final Activity poster = Robolectric.buildActivity(PosterShareActivity.class, intent).setup().get();
        assertTrue(((TextView) poster.findViewById(R.id.count)).getText().toString().endsWith("次播放"));
        // 02 and 07 match a length of 127 seconds, the 127000 ms the media for this video is
        // registered with in VideoPgcDetailsFragmentTest.build.
        assertEquals("02分07秒", ((TextView) poster.findViewById(R.id.duration)).getText().toString());

        poster.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The poster page opens its own share sheet, and its Weixin entry is again found by its
        // label tag.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewWithTag(poster.getString(R.string.share_weixin)).performClick();
        ShareTarget.Shared shared = lastShared();
        assertEquals("SHARE_POSTER", shared.type);
        assertNotNull(shared.image);
        // Sharing the poster ends the poster page.
        assertTrue(poster.isFinishing());
    }

    @Test
    public void theScreenshotOfThePlayerIsShown() throws Exception {
        // the player's renderer wrote the frame
        File shot = new File(details.getCacheDir(), "KSP1.png");
        FileOutputStream out = new FileOutputStream(shot);
        // Writes a blank 32×18 ARGB_8888 PNG; the width 32 is checked later both on the image
        // shown and on the image shared.
        Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        VideoPgcDetailsFragment fragment = (VideoPgcDetailsFragment) details.getSupportFragmentManager()
                .findFragmentById(R.id.common_content_layout);
        // Calls the fragment's screenshot callback directly with the file's path, and the details
        // activity then starts PlayerViewShareActivity.
        fragment.onVideoPlayerShareFileCreated(0, true, "", shot.getPath(), false);

        Intent intent = shadowOf(details).getNextStartedActivity();
        // Built from the recorded intent, as in the poster test.
        Activity share = Robolectric.buildActivity(PlayerViewShareActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        assertEquals(32, shown.getWidth());
        // The close button finishes the page without sharing anything.
        share.findViewById(R.id.close_image).performClick();
        assertTrue(share.isFinishing());

        // opened again, a platform's button shares the screenshot there, and the page closes
        share = Robolectric.buildActivity(PlayerViewShareActivity.class, intent).setup().get();
        share.findViewById(R.id.share_weibo_image).performClick();
        ShareTarget.Shared shared = lastShared();
        // The Weibo button records its share under the share_sina label string, and the shared
        // image is the 32-pixel-wide screenshot.
        assertEquals(details.getString(R.string.share_sina), shared.target);
        assertEquals(32, shared.image.getWidth());
        assertTrue(share.isFinishing());
    }

    @Test
    public void thePlayersShareButtonsInFullScreenShareTheVideo() {
        // full screen once the video shows its first frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // 200 ms of looper time passes the rendering-start event scheduled 100 ms into the media
        // in VideoPgcDetailsFragmentTest.build.
        PlayerView player = PlayerHolder.getInstance().getPlayerView(details);
        player.toggleFullScreen();
        View circle = player.findViewById(R.id.video_player_share_weixin_circle);
        // The weixin_circle button is shown only once the player is in full screen, so it must be
        // visible before it is tapped.
        assertTrue(circle.isShown());
        AppServerSupport.tap(circle);
        ShareTarget.Shared shared = lastShared();
        assertEquals(details.getString(R.string.share_weixin_circle), shared.target);
        // This is the same share URL as the sheet's Weixin share, so both paths share video v01.
        assertEquals("http://api.video.example/share/v01", shared.url);
    }
}
