package com.dalvavex.video.cover;

import com.dalvavex.video.datamanager.VideoResInfo;

/**
 * Data structure that is used to store the state of showing current resource' cover.
 */
public class CoverState {
    /**
     * Holds both cover URLs; the cycler alternates between them by the parity of count.
     */
    VideoResInfo info;
    int count;                     // Number of cover switches so far.
    Runnable task;                 // To display next cover.

    public CoverState(VideoResInfo info) {
        this.info = info;
    }
}
