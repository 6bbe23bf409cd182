/*
 * Opens the author page the way the app does. VideoNavigator builds the launch Intent, Robolectric
 * captures it, and MediaPublisherActivity is started with it. Each test then polls with
 * AppServerSupport until the page has loaded. The tests check three cases: a loaded author with
 * ten videos, that recreating the activity leaves a single MediaPublisherFragment, and that the
 * author id a4 shows the violation view and hides the block around the name.
 */
package com.dalvavex.video.mediapublisher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.video.AppServerSupport;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.navigation.VideoNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The author page, opened as the app opens it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPublisherActivityTest {

    @Before
    public void setUp() throws Exception {
        // Started before each test, because every test opens a page that loads its data through
        // it.
        AppServerSupport.start();
    }

    private static ActivityController<MediaPublisherActivity> build(String qid) {
        // openMediaPublisher only asks to start an activity. Robolectric records the Intent
        // instead of launching it, and getNextStartedActivity hands it back, so the page gets the
        // same extras the app sends.
        VideoNavigator.openMediaPublisher(RuntimeEnvironment.getApplication(), qid);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test looks them up.
        return Robolectric.buildActivity(MediaPublisherActivity.class, intent).setup();
    }

    private static Activity open(String qid) {
        return build(qid).get();
    }

    @Test
    public void showsTheAuthorAndTheirVideos() throws Exception {
        Activity activity = open("a1");
        final TextView name = activity.findViewById(R.id.personal_info_name);
        final ListView list = activity.findViewById(R.id.common_list_view);
        // Loading is asynchronous, so await polls until the name is filled and the list has more
        // than ten rows. The row count can include rows that are not videos, so the exact video
        // count is checked separately below.
        AppServerSupport.await("author and videos", () -> name.getText().length() > 0
                && list.getAdapter().getCount() > 10);
        assertEquals("喵星人日记", name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.personal_info_name).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.author_violation).getVisibility());
        int videos = 0;
        // Only VideoResInfo rows are counted, so other row types don't change the total; each
        // counted video must belong to author a1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof VideoResInfo) {
                videos++;
                assertEquals("a1", ((VideoResInfo) item).authorInfo.authorId);
            }
        }
        assertEquals(10, videos);
    }

    @Test
    public void aRebuiltPageKeepsOneAuthorPage() throws Exception {
        ActivityController<MediaPublisherActivity> controller = build("a1");
        // recreate() destroys and rebuilds the activity from saved state, where the fragment
        // manager restores the earlier fragments; the count checks that no second author page is
        // added on top.
        controller.recreate();
        int pages = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MediaPublisherFragment) {
                pages++;
            }
        }
        assertEquals(1, pages);
    }

    @Test
    public void anAuthorInViolationShowsTheViolationView() throws Exception {
        final Activity activity = open("a4");
        AppServerSupport.await("violation", () -> activity.findViewById(R.id.author_violation).getVisibility() == View.VISIBLE);
        // The name's parent is checked, because in the violation case the whole info block around
        // the name is hidden.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.personal_info_name).getParent()).getVisibility());
    }
}
