/*
 * Wraps one shared OkHttpClient for the request types of this package. addRequestSync blocks and
 * returns a wrapped response, or null on any failure. addRequest enqueues the call and reports the
 * parsed result or an HttpError to the request's listener, returning an HttpTask around the Call.
 * Both first turn the HttpRequest into an OkHttp request with buildRequest.
 */
package com.qihoo.livecloud.plugin.base.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 用 OkHttp 执行请求。非 2xx 的响应与网络错误都算失败。
 */
public class HttpClientNative {

    /**
     * Created eagerly, so every caller shares one client and its connection pool.
     */
    private static final HttpClientNative sInstance = new HttpClientNative();

    private final OkHttpClient mClient = new OkHttpClient();

    public static HttpClientNative getInstance() {
        return sInstance;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * @return 请求为 null 或失败时为 null
     */
    public static HttpResponse addRequestSync(HttpRequest request) {
        if (request == null) {
            return null;
        }
        try {
            // execute blocks the calling thread until the response headers arrive, so this cannot
            // run on Android's main thread, where network calls throw.
            Response response = sInstance.mClient.newCall(request.buildRequest()).execute();
            if (!response.isSuccessful()) {
                // Closes the unsuccessful response before dropping it; on success the open
                // response passes to HttpResponse.
                response.close();
                return null;
            }
            return new HttpResponse(response);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 结果在 OkHttp 的线程上交给请求的监听器。
     *
     * @return 请求为 null 时为 null
     */
    public static HttpTask addRequest(final HttpRequest request) {
        if (request == null) {
            return null;
        }
        Call call = sInstance.mClient.newCall(request.buildRequest());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (request.getListener() != null) {
                    request.getListener().onFailure(new HttpError(e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // With no listener, nobody reads the body, so the response is closed here.
                if (request.getListener() == null) {
                    response.close();
                    return;
                }
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx code, for example 404, becomes an IOException with the message
                        // "HTTP 404", so it takes the same failure path as a parse error.
                        throw new IOException("HTTP " + response.code());
                    }
                    request.getListener().onResponse(request.parseResponse(new HttpResponse(response)));
                } catch (Exception e) {
                    // Closes the response on every error path before reporting the HttpError.
                    response.close();
                    request.getListener().onFailure(new HttpError(e));
                }
            }
        });
        return new HttpTask(call);
    }
}
