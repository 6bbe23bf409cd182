package com.dalvavex.video.base.network.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies are kept per host; each implementation decides how a new list merges with the cookies
 * already stored.
 */
public interface CookieStore {
    /**
     * 保存本地请求返回的 cookie 列表
     *
     * @param url     请求域名
     * @param cookies 该域名下需要保存的 cookie 列表
     */
    public void saveFromResponse(final HttpUrl url, final List<Cookie> cookies);

    /**
     * 获取该url来源下的 cookies
     *
     * @param url url host
     * @return 返回一个该域下的 cookie 链表
     */
    public List<Cookie> loadForRequest(final HttpUrl url);

    /**
     * 清除本地保存的 cookie 列表
     *
     * @return 是否已清除
     */
    public boolean clear();
}
