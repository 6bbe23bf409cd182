/*
 * Serves as OkHttp's callback for one enqueued call. Each outcome goes first to the optional
 * NetworkCallback, then to the request. setRequest must be called before enqueue, because both
 * paths dereference request.
 */
package com.dalvavex.video.base.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 异步执行一次调用, 结果先交给 {@link NetworkCallback}, 再交给请求自身.
 * 网络失败报 -500001, 被取消的调用报 -500008.
 */
public class CallTask implements Callback {
    private BaseRequest request;
    private NetworkCallback callback;

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    public void setCallback(NetworkCallback callback) {
        this.callback = callback;
    }

    public void enqueue(Call call) {
        call.enqueue(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (callback != null) {
            callback.onRequestFailure(request, call, e);
        }
        // A canceled call reports -500008 and any other I/O failure reports -500001; both reach
        // the listener on the main thread.
        request.deliverError(call, new HttpError(e, call.isCanceled() ? -500008 : -500001));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (callback != null) {
                callback.onResponse(request, call, response);
            }
            request.onResponse(call, response);
        } finally {
            // Closing in finally releases the connection even when the callback or the parser
            // throws.
            response.close();
        }
    }
}
