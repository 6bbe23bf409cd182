/*
 * Carries a complete request URL in overrideUrl, with an empty path segment and no required params
 * of its own.
 */
package com.dalvavex.video.videodetails.request;

import com.dalvavex.video.base.dataloader.UrlBuilder;

/**
 * 已拼好的接口 url (专题, 作者页, 搜索, 详情等) 直接作为请求 url
 */
public class TopicRequest extends UrlBuilder {

    /**
     * Any prebuilt endpoint URL can be passed; it is stored unchanged.
     */
    public TopicRequest(String url) {
        overrideUrl = url;
    }

    @Override
    protected String getRequestName() {
        return "TopicRequest";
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
