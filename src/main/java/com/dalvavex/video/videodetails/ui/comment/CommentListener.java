package com.dalvavex.video.videodetails.ui.comment;

import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;

/**
 * Told by the reply list: an empty key closes it, and its scroll state is handed on.
 */
public interface CommentListener {
    void onReplyClick(String key, CommentsDecodeBean.Comment comment, boolean focus);

    void setScrollState(int scrollState);
}
