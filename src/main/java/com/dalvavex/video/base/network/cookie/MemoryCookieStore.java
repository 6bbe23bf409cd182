/*
 * Keeps cookies in memory, keyed by request host, as the CookieStore used by the HTTP client, so
 * nothing survives process exit. Saving merges new cookies into the host's list by name, and
 * loading hands out a copy of that list. All three methods are synchronized on the store, so a
 * merge and a read never interleave.
 */
package com.dalvavex.video.base.network.cookie;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore implements CookieStore {
    /**
     * The key is url.host() alone, so the path, port and scheme of a URL do not get separate
     * cookie lists.
     */
    private final Map<String, List<Cookie>> cookieMap = new ConcurrentHashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (url == null || cookies == null) {
            return;
        }

        List<Cookie> oldCookies = cookieMap.get(url.host());
        if (oldCookies != null) {
            // Replacement is by name only: if the stored list holds a and b and the response sets
            // b, the old b is dropped and the new b appended, leaving a and the new b.
            Set<String> cookieNameSet = new HashSet<>();
            for (Cookie cookie : cookies) {
                if (cookie == null) {
                    continue;
                }
                cookieNameSet.add(cookie.name());
            }

            Iterator it = oldCookies.iterator();
            while (it.hasNext()) {
                Cookie cookie = (Cookie) it.next();
                if (cookie == null) {
                    continue;
                }
                String name = cookie.name();
                if (cookieNameSet.contains(name)) {
                    it.remove(); // 移除与新 cookie 同名的旧 cookie
                }
            }

            oldCookies.addAll(cookies);
        } else {
            cookieMap.put(url.host(), cookies);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = null;
        if (url != null) {
            cookies = cookieMap.get(url.host());
        }
        if (cookies == null) {
            cookies = new ArrayList<Cookie>();
            if (url != null) {
                cookieMap.put(url.host(), cookies); // 为该域名保存一个空列表
            }
        }
        return new ArrayList<Cookie>(cookies); // 返回一份拷贝
    }

    @Override
    public synchronized boolean clear() {
        cookieMap.clear();
        return true;
    }
}
