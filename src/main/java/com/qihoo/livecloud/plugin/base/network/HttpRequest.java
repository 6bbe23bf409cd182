/*
 * Holds the changeable URL, the headers and the listener of one request. buildRequest turns the
 * current URL and headers into an OkHttp Request, and each subclass supplies parseResponse to make
 * the result type.
 */
package com.qihoo.livecloud.plugin.base.network;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 一个 GET 请求: 地址、请求头，以及把响应转成 T 交给监听器的方式。
 */
public abstract class HttpRequest<T> {

    private String mUrl;
    /**
     * Keyed by name, so adding a header twice keeps only the last value.
     */
    private final Map<String, String> mHeaders = new HashMap<>();
    private final HttpListener<T> mListener;

    protected HttpRequest(String url, HttpListener<T> listener) {
        mUrl = url;
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    HttpListener<T> getListener() {
        return mListener;
    }

    Request buildRequest() {
        Request.Builder builder = new Request.Builder().url(mUrl);
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return builder.build();
    }

    protected abstract T parseResponse(HttpResponse response) throws Exception;
}
