/*
 * Ties an AbsListView's scroll states to pausing and resuming the given ImagePipeline, and passes
 * each callback on to an optional wrapped listener. ImageScrollListener keeps the same rules for
 * RecyclerView. Only SCROLL_STATE_IDLE resumes loading.
 */
package com.dalvavex.video.image;

import android.widget.AbsListView;

import com.facebook.imagepipeline.core.ImagePipeline;

/**
 * Pauses image loading while a list scrolls or flings, resumes it when the list stops, and hands
 * every event on to the list's own listener.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    private final ImagePipeline imagePipeline;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    /**
     * May be null; both callbacks check for that before forwarding.
     */
    private final AbsListView.OnScrollListener externalListener;

    public PauseOnScrollListener(ImagePipeline imagePipeline, boolean pauseOnScroll, boolean pauseOnFling,
                                 AbsListView.OnScrollListener externalListener) {
        this.imagePipeline = imagePipeline;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.externalListener = externalListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Resumes even when nothing paused loading. Example: with pauseOnFling true and
        // pauseOnScroll false, a touch scroll leaves loading on, a fling pauses it, and idle
        // resumes it.
        if (scrollState == SCROLL_STATE_IDLE) {
            imagePipeline.resume();
        } else if ((scrollState == SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll)
                || (scrollState == SCROLL_STATE_FLING && pauseOnFling)) {
            // A state whose flag is false changes nothing here, so a pause from a fling lasts
            // through a later touch scroll until idle.
            imagePipeline.pause();
        }
        if (externalListener != null) {
            externalListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll positions are not used here; they only go to the wrapped listener.
        if (externalListener != null) {
            externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
