/*
 * Builds the address for posting a comment. The video id is stored under video_id, which is
 * declared the one required parameter, and the scheme is switched to the base class's fallback
 * scheme before the parameter is added.
 */
package com.dalvavex.video.videodetails.url;

import com.dalvavex.video.base.dataloader.UrlBuilder;

/**
 * 发表评论: POST /comment/post?video_id=视频id, 评论内容以表单参数 message 提交. 评论接口走 http.
 */
public class PostCommentUrl extends UrlBuilder {
    public static final String KEY_VIDEO_ID = "video_id";
    private static final String[] REQUIRED = {KEY_VIDEO_ID};

    public PostCommentUrl(String videoId, String message) {
        setCustomScheme(fallbackScheme);
        addParam(KEY_VIDEO_ID, videoId);
    }

    @Override
    protected String getRequestName() {
        return "PostCommentUrl";
    }

    @Override
    protected String[] getRequiredParams() {
        return REQUIRED;
    }

    @Override
    protected String getPathSegment() {
        return "/comment/post";
    }
}
