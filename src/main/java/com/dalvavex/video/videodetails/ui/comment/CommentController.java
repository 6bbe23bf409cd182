package com.dalvavex.video.videodetails.ui.comment;

import android.content.Context;

import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.videodetails.CommentApi;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;

/**
 * Posts comments on a video and likes its comments, which are keyed by the video's page URL
 * (wapUrl).
 */
public class CommentController {
    private final String key;
    private final VideoResInfo video;

    public CommentController(String key, VideoResInfo video) {
        this.key = key;
        this.video = video;
    }

    /**
     * A null replyTo posts a top-level comment; otherwise a reply to it.
     */
    public void postComment(CommentsDecodeBean.Comment replyTo, String message, CommentApi.CommentCallback callback) {
        CommentApi.postComment(video.videoId, replyTo == null ? null : replyTo.commentId,
                replyTo == null ? null : replyTo.userId, message, callback, video.title);
    }

    /**
     * Likes a comment. The local count is kept under key + commentId, where the comment parser
     * merges it.
     */
    public void vote(Context context, CommentsDecodeBean.Comment comment, Runnable callback) {
        CommentApi.submitVote(context, key, comment.commentId, comment.likes, callback);
    }
}
