/*
 * Holds the fields a details page is opened with. Every field is public and stays null, zero or
 * false until it is set.
 */
package com.dalvavex.video.launch;

import android.view.View;

import com.dalvavex.video.datamanager.VideoResInfo;

/**
 * What the details page is opened with.
 */
public class VideoLaunchParams {
    public VideoResInfo videoInfo;
    public int position;
    public boolean isJumpFromHomePage;
    public boolean isScrollToCommentClicked;
    public String clickFrom;
    public String fromPkg;
    public String appId;
    public boolean fromOnNewIntent;
    public boolean isAutoPlay;
    public View transitionView;

    /**
     * Sets only the video and clickFrom; every other field keeps its default. build hands back the
     * same instance each time, so a setter called after build changes params that were already
     * returned.
     */
    public static class ShareParamsBuilder {
        private final VideoLaunchParams params = new VideoLaunchParams();

        public ShareParamsBuilder setVideo(VideoResInfo videoInfo) {
            params.videoInfo = videoInfo;
            return this;
        }

        public ShareParamsBuilder setFrom(String clickFrom) {
            params.clickFrom = clickFrom;
            return this;
        }

        public VideoLaunchParams build() {
            return params;
        }
    }
}
