/*
 * Implements OkHttp's CookieJar by forwarding saves and loads to one CookieStore. saveCookies lets
 * callers store cookies the same way a response would. The class also keeps a copy-on-write list
 * of listeners, without nulls or duplicates.
 */
package com.dalvavex.video.base.network.cookie;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 把 OkHttp 的 cookie 读写交给一个 {@link CookieStore}
 */
public class CookieManager implements CookieJar {
    private final CookieStore store;
    /**
     * Copy-on-write, so listeners can be added or removed while another thread iterates the list.
     */
    private final List<RequestListener> listeners = new CopyOnWriteArrayList<>();

    public CookieManager(CookieStore store) {
        this.store = store;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        store.saveFromResponse(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return store.loadForRequest(url);
    }

    public void saveCookies(HttpUrl url, List<Cookie> cookies) {
        saveFromResponse(url, cookies);
    }

    public void addListener(RequestListener listener) {
        // Null listeners and listeners already registered are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RequestListener listener) {
        listeners.remove(listener);
    }
}
