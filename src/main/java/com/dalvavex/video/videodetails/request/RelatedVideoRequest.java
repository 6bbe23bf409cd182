/*
 * Carries a ready-made related-videos URL in overrideUrl, with an empty path segment and no
 * required params of its own.
 */
package com.dalvavex.video.videodetails.request;

import com.dalvavex.video.base.dataloader.UrlBuilder;

/**
 * 相关视频请求, url 由 api.UrlBuilder.getRelatedVideosUrl 拼好
 */
public class RelatedVideoRequest extends UrlBuilder {

    /**
     * The URL is stored as given; nothing here adds or checks parameters.
     */
    public RelatedVideoRequest(String url) {
        overrideUrl = url;
    }

    @Override
    protected String getRequestName() {
        return "RelatedVideoRequest";
    }

    @Override
    protected String[] getRequiredParams() {
        return null;
    }

    @Override
    protected String getPathSegment() {
        return "";
    }
}
