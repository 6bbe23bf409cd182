/*
 * Opens topic t3 through VideoNavigator with the application context and replays the recorded
 * intent into TopicActivity. It checks the header texts, then checks that the video list grows
 * from a first page of 10 to 12 once it is scrolled to its end.
 */
package com.dalvavex.video.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

/**
 * The topic page, opened as the app opens it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

    @Before
    public void setUp() throws Exception {
        AppServerSupport.start();
    }

    /**
     * Counts only VideoResInfo rows, so other kinds of rows in the adapter do not affect the page
     * sizes checked.
     */
    private static int videos(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += list.getAdapter().getItem(i) instanceof VideoResInfo ? 1 : 0;
        }
        return n;
    }

    @Test
    public void showsTheHeaderAndPagesTheVideos() throws Exception {
        VideoNavigator.openTopic(RuntimeEnvironment.getApplication(), "t3");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        final TextView name = activity.findViewById(R.id.topic_header_name);
        final ListView list = activity.findViewById(R.id.common_list_view);
        // The header and the first page must both be in before the texts are read; exactly 10
        // videos means only the first page has loaded.
        AppServerSupport.await("first page", () -> name.getText().length() > 0 && videos(list) == 10);
        assertEquals("周末看什么", name.getText().toString());
        assertEquals("编辑精选", ((TextView) activity.findViewById(R.id.topic_header_desc)).getText().toString());

        // Selecting the last row asks for the next page, and a total of 12 means the second page
        // added 2 videos.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppServerSupport.await("second page", () -> videos(list) == 12);
    }
}
