/*
 * Maps RecyclerView scroll states onto pause and resume calls of the Fresco ImagePipeline it is
 * given, then passes each event to the wrapped listener. Only the idle state resumes loading. A
 * drag or settle pauses loading only when its flag is set; otherwise the pipeline stays as it was.
 */
package com.dalvavex.video.image;

import android.support.v7.widget.RecyclerView;

import com.facebook.imagepipeline.core.ImagePipeline;

/**
 * The RecyclerView form of PauseOnScrollListener: image loading pauses while the list drags or
 * settles, and every event goes on to the list's own listener.
 */
public class ImageScrollListener extends RecyclerView.OnScrollListener {

    private final ImagePipeline imagePipeline;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    /**
     * May be null; each callback checks for that before forwarding.
     */
    private final RecyclerView.OnScrollListener externalListener;

    public ImageScrollListener(ImagePipeline imagePipeline, boolean pauseOnScroll, boolean pauseOnFling,
                               RecyclerView.OnScrollListener externalListener) {
        this.imagePipeline = imagePipeline;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.externalListener = externalListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Idle resumes whatever the flags are. Example: with pauseOnScroll true and pauseOnFling
        // false, a drag pauses loading, the settle that follows leaves it paused, and idle resumes
        // it.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            imagePipeline.resume();
        } else if ((newState == RecyclerView.SCROLL_STATE_DRAGGING && pauseOnScroll)
                || (newState == RecyclerView.SCROLL_STATE_SETTLING && pauseOnFling)) {
            imagePipeline.pause();
        }
        // Forwarding comes after the pipeline change and happens for every state.
        if (externalListener != null) {
            externalListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (externalListener != null) {
            externalListener.onScrolled(recyclerView, dx, dy);
        }
    }
}
