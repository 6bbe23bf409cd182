/*
 * Builds the vote address from the three strings passed in, each stored under its public key, and
 * declares all three required. Like the comment request, it switches to the base class's fallback
 * scheme. The values go through as given, so the caller decides what the type and vote strings
 * mean.
 */
package com.dalvavex.video.videodetails.url;

import com.dalvavex.video.base.dataloader.UrlBuilder;

/**
 * 点赞: /comment/vote?type=对象类型&id=对象id&vote=1. 评论接口走 http.
 */
public class VoteUrl extends UrlBuilder {
    public static final String KEY_TYPE = "type";
    public static final String KEY_ID = "id";
    public static final String KEY_VOTE = "vote";
    private static final String[] REQUIRED = {KEY_TYPE, KEY_ID, KEY_VOTE};

    public VoteUrl(String type, String id, String vote) {
        setCustomScheme(fallbackScheme);
        addParam(KEY_TYPE, type);
        addParam(KEY_ID, id);
        addParam(KEY_VOTE, vote);
    }

    @Override
    protected String getRequestName() {
        return "VoteUrl";
    }

    @Override
    protected String[] getRequiredParams() {
        return REQUIRED;
    }

    @Override
    protected String getPathSegment() {
        return "/comment/vote";
    }
}
