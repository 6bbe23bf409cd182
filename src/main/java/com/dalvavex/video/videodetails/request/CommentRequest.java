/*
 * Builds the URL for one page of a video's comments, or of one comment's replies when pid is
 * given, through the base UrlBuilder's parameter methods.
 */
package com.dalvavex.video.videodetails.request;

import android.net.Uri;
import android.text.TextUtils;

import com.dalvavex.video.base.dataloader.UrlBuilder;

/**
 * 评论列表: /comment/list?url=视频wap地址&page=页号&version=已加载的最后一条评论的时间(首次为"0"),
 * pid 非空时取该评论的回复. 评论接口走 http.
 */
public class CommentRequest extends UrlBuilder {
    public static final String KEY_URL = "url";
    public static final String KEY_PAGE = "page";
    public static final String KEY_VERSION = "version";
    /**
     * All three are required by the base builder; pid is added as an extra param, so it is
     * optional.
     */
    private static final String[] REQUIRED = {KEY_URL, KEY_PAGE, KEY_VERSION};

    public CommentRequest(String wapUrl, int page, String version, String pid) {
        setCustomScheme(fallbackScheme);
        // The page URL is encoded so that its own reserved characters stay inside the url value.
        addParam(KEY_URL, Uri.encode(wapUrl));
        addIntParam(KEY_PAGE, page);
        addParam(KEY_VERSION, version);
        if (!TextUtils.isEmpty(pid)) {
            addExtraParam("pid", pid);
        }
    }

    @Override
    protected String getRequestName() {
        return "CommentRequest";
    }

    @Override
    protected String[] getRequiredParams() {
        return REQUIRED;
    }

    @Override
    protected String getPathSegment() {
        return "/comment/list";
    }
}
