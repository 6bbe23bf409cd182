package com.dalvavex.video.sdk;

/**
 * What a share sheet shares: a video, a poster made from a video, or a topic page.
 */
public class ShareHelper {

    public enum ShareType {
        SHARE_VIDEO,
        SHARE_POSTER,
        SHARE_TOPIC
    }
}
