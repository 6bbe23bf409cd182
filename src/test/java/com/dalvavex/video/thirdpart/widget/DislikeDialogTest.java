/*
 * Checks the no-interest path of the player's more menu on the details page. tapNoInterest opens
 * the video playing, opens the menu sheet and clicks its no-interest entry. When the video has
 * reasons, a dialog lists them, and picking one and pressing its button closes the dialog; when it
 * has none, the report goes out at once. Either way the test waits for a POST to dislikeVideo2 and
 * then opens author a3's page to check that the video is absent from its list.
 */
package com.dalvavex.video.thirdpart.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.video.AppServerSupport;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.mediapublisher.MediaPublisherActivity;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.videodetails.ui.fragment.VideoPgcDetailsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

/**
 * Disliking a video from the player's "more" sheet on its details page.
 */
@RunWith(RobolectricTestRunner.class)
public class DislikeDialogTest {

    @Test
    public void theChosenReasonIsSentAndTheVideoLeavesTheLists() throws Exception {
        // Each test starts its own server and keeps a reference to it, since the wait below reads
        // the requests it received.
        final AppServer server = AppServerSupport.start();
        VideoDetailsActivity details = tapNoInterest("v23");

        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup reasons = dialog.findViewById(R.id.dislike_layout_dislikechoices);
        // Video v23 comes with two reasons, and choosing the second changes the dialog's label to
        // the text checked next.
        assertEquals(2, reasons.getChildCount());
        reasons.getChildAt(1).performClick();
        assertEquals("完成", ((TextView) dialog.findViewById(R.id.dislike_dialog_notinterrest)).getText().toString());
        // Clicking dislike_dialog_cancel_view after the choice closes the dialog, and the report
        // is awaited only afterwards.
        dialog.findViewById(R.id.dislike_dialog_cancel_view).performClick();
        assertFalse(dialog.isShowing());
        // requests() is matched as text, so only the method and the URL are checked, not the body.
        AppServerSupport.await("sent", () -> server.requests().toString().contains("POST http://primary.video-service.example/hotrizon2/dislikeVideo2"));
        assertNotInAuthorsList(details, "v23");
    }

    @Test
    public void aVideoWithoutReasonsIsSentAtOnceAndLeavesTheLists() throws Exception {
        final AppServer server = AppServerSupport.start();
        // There is no choice step here: v27 has no reasons, and tapping the entry alone sends the
        // report.
        VideoDetailsActivity details = tapNoInterest("v27");
        AppServerSupport.await("sent", () -> server.requests().toString().contains("POST http://primary.video-service.example/hotrizon2/dislikeVideo2"));
        assertNotInAuthorsList(details, "v27");
    }

    private static VideoDetailsActivity tapNoInterest(String id) throws Exception {
        VideoDetailsActivity details = VideoPgcDetailsFragmentTest.openAndPlay(id);
        details.findViewById(R.id.app_video_menu).performClick();
        // Runs the menu click's posted work so the sheet is the latest dialog when it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewWithTag(details.getString(R.string.more_item_no_interest)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    private static void assertNotInAuthorsList(VideoDetailsActivity details, String id) throws Exception {
        // Opens the author page through VideoNavigator and replays its recorded intent into
        // MediaPublisherActivity.
        VideoNavigator.openMediaPublisher(details, "a3");
        Intent intent = shadowOf(details).getNextStartedActivity();
        Activity author = Robolectric.buildActivity(MediaPublisherActivity.class, intent).setup().get();
        final ListView list = author.findViewById(R.id.common_list_view);
        // Waits for more than 10 rows so the scan below does not run on an empty or partly loaded
        // list.
        AppServerSupport.await("author's videos", () -> list.getAdapter().getCount() > 10);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are not VideoResInfo pass, and every video row must carry a different id.
            assertTrue(!(item instanceof VideoResInfo) || !id.equals(((VideoResInfo) item).videoId));
        }
    }
}
