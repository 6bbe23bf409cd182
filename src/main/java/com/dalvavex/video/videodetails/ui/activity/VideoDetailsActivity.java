/*
 * Hosts the video details fragment on top of the player activity base. A new intent that carries a
 * video rebuilds the fragment from that intent's extras. Every touch event goes to the registered
 * listeners before normal dispatch.
 */
package com.dalvavex.video.videodetails.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.dalvavex.video.R;
import com.dalvavex.video.base.VideoPlayerActivity;
import com.dalvavex.video.videodetails.ui.fragment.VideoPgcDetailsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the details page. The intent's extras (param_*) are the fragment's arguments; the
 * fragment sets the result (offline_video_res_info) itself.
 */
public class VideoDetailsActivity extends VideoPlayerActivity {

    private static final String PARAM_VIDEO_INFO = "param_video_info";

    private final List<TouchListener> touchListeners = new ArrayList<TouchListener>();

    @Override
    protected boolean isContentValid() {
        return getIntent() != null && getIntent().getParcelableExtra(PARAM_VIDEO_INFO) != null;
    }

    @Override
    protected Fragment createFragment() {
        return VideoPgcDetailsFragment.newInstance(getIntent().getExtras());
    }

    /**
     * Started again while on top (single top): the page shows the new video.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without the video extra leaves the current page as it is.
        if (intent == null || !intent.hasExtra(PARAM_VIDEO_INFO)) {
            return;
        }
        // setIntent makes later getIntent calls, such as isContentValid, see the new video.
        setIntent(intent);
        // commitAllowingStateLoss lets the swap happen even after the state has been saved; the
        // saved state then lacks the new fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.common_content_layout,
                VideoPgcDetailsFragment.newInstance(intent.getExtras())).commitAllowingStateLoss();
    }

    public void addTouchListener(TouchListener listener) {
        // Duplicates are ignored, so a listener is told only once per event.
        if (listener != null && !touchListeners.contains(listener)) {
            touchListeners.add(listener);
        }
    }

    public void removeTouchListener(TouchListener listener) {
        touchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // Iterating over a copy lets listeners add or remove listeners during the call. Every
        // listener is called, even after one returns true.
        for (TouchListener listener : new ArrayList<TouchListener>(touchListeners)) {
            handled |= listener.onUserTouch(ev);
        }
        // When any listener returns true, super is not called and the views never receive the
        // event.
        return handled || super.dispatchTouchEvent(ev);
    }

    public interface TouchListener {
        boolean onUserTouch(MotionEvent motionEvent);
    }
}
