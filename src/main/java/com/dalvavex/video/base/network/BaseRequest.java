/*
 * Holds one HTTP request's url, headers, params and flags, and hands its outcome to a listener on
 * the main thread. A subclass such as HttpRequest parses the reply in onResponse, reading the text
 * with readBody. On a non-2xx reply, readBody may resend this same object once through HttpClient2
 * and then throws RetryException. isRetrying then tells the subclass to stay silent, because the
 * resent request will report. deliverSuccess and deliverError post to a shared main-looper
 * Handler, so listener callbacks never run on the network thread.
 */
package com.dalvavex.video.base.network;

import android.os.Handler;
import android.os.Looper;

import com.dalvavex.video.base.network.exception.RetryException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 请求基类: method 0 为 GET, 1 为 POST(参数以表单提交).
 * 结果由子类在 onResponse 中解析, 经 deliverSuccess/deliverError 在主线程交给 listener.
 */
public abstract class BaseRequest<T> {
    /**
     * One main-looper Handler shared by every request, so callbacks from all requests run in the
     * order they were posted.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    int method;
    private String url;
    private Object tag;
    protected ResponseListener<T> responseListener;
    private final Headers.Builder headers = new Headers.Builder();
    /**
     * LinkedHashMap keeps insertion order, so both bodies list params in the order they were
     * added; re-adding a key replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private int retryCount;
    private String des;
    private boolean cacheEnabled;
    private boolean shouldCache;
    private boolean gzipEnabled;
    private boolean ignoreCookie;
    private boolean silent;
    private boolean retryOnFailure;
    /**
     * Set when the request is resent and never cleared, so one request object is resent at most
     * once.
     */
    private boolean retried;
    /**
     * True while the latest failure has handed reporting to a resent request; a successful
     * readBody clears it.
     */
    private volatile boolean retrying;

    public BaseRequest(int method, String url, Object tag, ResponseListener<T> listener) {
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.responseListener = listener;
    }

    public abstract void onResponse(Call call, Response response);

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object getTag() {
        return tag;
    }

    public void addHeader(String name, String value) {
        // set replaces any earlier value for the same name instead of adding a second header.
        headers.set(name, value);
    }

    public Headers getHeaders() {
        // Builds a fresh immutable Headers each call, so later addHeader calls don't change a
        // value already returned.
        return headers.build();
    }

    public void addParam(String key, String value) {
        // Null keys or values are dropped silently rather than sent.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public boolean isMultipart() {
        return false;
    }

    public RequestBody getMultipartBody() {
        // Each param becomes a form-data part, in insertion order.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addFormDataPart(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    public RequestBody getFormBody() {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.add(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getDes() {
        return des;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public void setGzipEnabled(boolean gzipEnabled) {
        this.gzipEnabled = gzipEnabled;
    }

    public void setIgnoreCookie(boolean ignoreCookie) {
        this.ignoreCookie = ignoreCookie;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * 响应不可用时, 整个请求再发送一次
     */
    public void setRetryOnFailure(boolean retryOnFailure) {
        this.retryOnFailure = retryOnFailure;
    }

    /**
     * 本次失败的响应已触发重发, 结果留给重发的请求报告
     */
    protected boolean isRetrying() {
        return retrying;
    }

    /**
     * 读出响应体; 非2xx的响应抛出 RetryException, 若允许且尚未重发则重发一次.
     */
    protected String readBody(Response response) throws IOException, RetryException {
        // isSuccessful means a status from 200 to 299.
        if (!response.isSuccessful()) {
            // Example: a first 503 with retryOnFailure set marks retrying and resends. A 503 on
            // the resend finds retried already true, so retrying is false and the error gets
            // reported.
            retrying = retryOnFailure && !retried;
            if (retrying) {
                retried = true;
                // The same object is sent again, so the resend shares its listener, params and
                // retried flag; the exception below is still thrown for this response.
                HttpClient2.send(this);
            }
            throw new RetryException("http " + response.code() + " " + getUrl());
        }
        // Cleared so that a later success is not taken for a pending resend.
        retrying = false;
        ResponseBody body = response.body();
        // A missing body reads as empty text; string() consumes the body, so it can be read only
        // once.
        return body == null ? "" : body.string();
    }

    /**
     * 非2xx的响应以 HTTP 状态码为错误码, 否则用给定的错误码
     */
    protected int resolveErrorCode(Response response, int defaultCode) {
        // Example: a 404 gives 404. A 200 whose text then fails to parse gives defaultCode, and so
        // does a null response.
        if (response != null && !response.isSuccessful()) {
            return response.code();
        }
        return defaultCode;
    }

    protected void postToMain(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    protected void deliverSuccess(final Call call, final T result) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // The listener is checked when the runnable runs on the main thread, not when it
                // is posted.
                if (responseListener != null) {
                    responseListener.onResponse(result);
                }
            }
        });
    }

    protected void deliverError(final Call call, final HttpError error) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (responseListener != null) {
                    responseListener.onError(error);
                }
            }
        });
    }
}
